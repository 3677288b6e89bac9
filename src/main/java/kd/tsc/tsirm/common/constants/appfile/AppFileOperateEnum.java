package kd.tsc.tsirm.common.constants.appfile;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 投递档案操作: an operation on application files, with the permission item that grants it, its name and the key of
 * its button on the candidate lists (none for an operation without one).
 */
public enum AppFileOperateEnum {
    FILTER("filter", new MultiLangEnumBridge("推荐筛选", "AppFileOperateEnum_0", "tsc-tsirm-common")),
    SENDMSG("sendmsg", new MultiLangEnumBridge("发通知", "AppFileOperateEnum_1", "tsc-tsirm-common"), "barsendmsg"),
    OPENFILLRESADD("openfillresadd", new MultiLangEnumBridge("填写简历新增", "AppFileOperateEnum_2", "tsc-tsirm-common"),
        "baropenfillresadd"),
    ANALYSISRESADD("analysisresadd", new MultiLangEnumBridge("解析简历新增", "AppFileOperateEnum_3", "tsc-tsirm-common"),
        "baranalysisresadd"),
    ADDTAG("addtag", new MultiLangEnumBridge("打标签", "AppFileOperateEnum_4", "tsc-tsirm-common"), "baraddtag"),
    REMOVETAG("removetag", new MultiLangEnumBridge("移除标签", "AppFileOperateEnum_5", "tsc-tsirm-common"), "barremovetag"),
    TRANSFERPOS("transferpos", new MultiLangEnumBridge("转职位", "AppFileOperateEnum_6", "tsc-tsirm-common"),
        "bartransferpos"),
    SAVETALENT("savetalent", new MultiLangEnumBridge("存入人才库", "AppFileOperateEnum_7", "tsc-tsirm-common"),
        "barsavetalent"),
    HIRERECOMEND("hirerecomend", new MultiLangEnumBridge("录用推荐", "AppFileOperateEnum_8", "tsc-tsirm-common"),
        "barhirerecomend"),
    HIREJOBRANK("hirejobrank", new MultiLangEnumBridge("定职级", "AppFileOperateEnum_9", "tsc-tsirm-common"),
        "barhirejobrank"),
    HIRESALARY("hiresalary", new MultiLangEnumBridge("定薪", "AppFileOperateEnum_10", "tsc-tsirm-common"),
        "barhiresalary");

    private final String opRightKey;
    private final MultiLangEnumBridge opName;
    private final String ctrlKey;

    AppFileOperateEnum(String opRightKey, MultiLangEnumBridge opName) {
        this(opRightKey, opName, null);
    }

    AppFileOperateEnum(String opRightKey, MultiLangEnumBridge opName, String ctrlKey) {
        this.opRightKey = opRightKey;
        this.opName = opName;
        this.ctrlKey = ctrlKey;
    }

    public String getOpRightKey() {
        return opRightKey;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    /** The name of the operation granted by the permission item, or the item itself when no operation has it. */
    public static String getOpName(String opRightKey) {
        for (AppFileOperateEnum operate : values()) {
            if (operate.opRightKey.equals(opRightKey)) {
                return operate.opName.loadKDString();
            }
        }
        return opRightKey;
    }
}
