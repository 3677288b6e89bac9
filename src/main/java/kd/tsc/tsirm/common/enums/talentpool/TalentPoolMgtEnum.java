/*
 * Talent pool management messages, each turned into text in the current language when it is read.
 */
package kd.tsc.tsirm.common.enums.talentpool;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 人才库管理提示
 */
public enum TalentPoolMgtEnum {
    TPM_6(new MultiLangEnumBridge("新增失败！人才库节点层级已经达到上限", "TalentPoolMgtEnum_6", "tsc-tsirm-common")),
    TPM_23(new MultiLangEnumBridge("人才库已禁用或者删除，不能执行此操作", "TalentPoolMgtEnum_23", "tsc-tsirm-common"));

    private final MultiLangEnumBridge bridge;

    TalentPoolMgtEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Loads the text through the bridge on every call instead of holding a loaded string.
     */
    public String getValue() {
        return bridge.loadKDString();
    }
}
