package kd.tsc.tsirm.common.entity;

import kd.bos.dataentity.resource.ResManager;

/**
 * An enum's caption kept as its text, resource id and resource project, loaded in the user's
 * language when it is read.
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
