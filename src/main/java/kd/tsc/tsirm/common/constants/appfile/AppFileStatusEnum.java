package kd.tsc.tsirm.common.constants.appfile;

/**
 * The states of an application file (its filestatus).
 */
public enum AppFileStatusEnum {
    IN_PROCESS("A");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
