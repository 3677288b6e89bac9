// Stand-in for the host's field tip: a message shown at a field, or a success mark that clears it.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {

    public enum FieldTipsLevel {
        Info, Warning
    }

    public enum FieldTipsTypes {
        others, backCard
    }

    private final FieldTipsLevel level;
    private final String fieldKey;
    private final String tip;
    private boolean success;
    private DeleteRule deleteRule;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }

    @Override
    public String toString() {
        return fieldKey + (success ? " cleared" : " " + level + ": " + tip) + (deleteRule == null ? "" : " (" + deleteRule + ")");
    }
}
