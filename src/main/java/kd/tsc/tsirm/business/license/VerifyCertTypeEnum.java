package kd.tsc.tsirm.business.license;

/**
 * The kinds of answer a licence check gives: refused, close to the purchased number, above it.
 */
public enum VerifyCertTypeEnum {

    FORBIDDEN("FORBIDDEN"),
    WARNING("WARNING"),
    EXCEED("EXCEED");

    private final String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
