// Stand-in for the recruitment base data's message channels: the id of each channel's base data row and its name.
package kd.tsc.tsrbd.common.enums;

import java.util.Arrays;

public enum CfmMsgChannel {

    SMS(475773159430184960L, "短信"),
    EMAIL(475773782250774528L, "邮件");

    private final long channelId;
    private final String name;

    CfmMsgChannel(long channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }

    public long getChannelId() {
        return channelId;
    }

    /** The name of the channel with this id, or null. */
    public static String getNameByChannelId(Long channelId) {
        return Arrays.stream(values()).filter(channel -> channelId != null && channel.channelId == channelId)
            .map(channel -> channel.name).findFirst().orElse(null);
    }
}
