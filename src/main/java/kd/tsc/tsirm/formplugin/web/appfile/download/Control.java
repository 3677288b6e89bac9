/*
 * Lists three checkbox controls, each pairing a control key string with a multi-language label
 * built from default text, a resource id and a resource project.
 */
package kd.tsc.tsirm.formplugin.web.appfile.download;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

public enum Control {
    CHECKBOX_ALL("checkbox_all", new MultiLangEnumBridge("全选", "Control_0", "tsc-tsirm-formplugin")),
    CHECKBOX_ORIGINAL("checkbox_original", new MultiLangEnumBridge("原始简历", "Control_1", "tsc-tsirm-formplugin")),
    CHECKBOX_WEB("checkbox_web", new MultiLangEnumBridge("应聘简历", "Control_2", "tsc-tsirm-formplugin"));
    public final String KEY;
    public final MultiLangEnumBridge NAME;

    Control(String key, MultiLangEnumBridge name) {
        this.KEY = key;
        this.NAME = name;
    }
}
