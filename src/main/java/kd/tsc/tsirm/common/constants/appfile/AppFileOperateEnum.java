package kd.tsc.tsirm.common.constants.appfile;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 投递档案操作: an operation on application files, with the permission item that grants it and its name.
 */
public enum AppFileOperateEnum {
    FILTER("filter", new MultiLangEnumBridge("推荐筛选", "AppFileOperateEnum_0", "tsc-tsirm-common"));

    private final String opRightKey;
    private final MultiLangEnumBridge opName;

    AppFileOperateEnum(String opRightKey, MultiLangEnumBridge opName) {
        this.opRightKey = opRightKey;
        this.opName = opName;
    }

    public String getOpRightKey() {
        return opRightKey;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }
}
