// Stand-in for the HR platform's licence prompt types: the kind of answer the licence service gives.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {

    /** The licence is refused: the function may not be used. */
    FORBIDDEN;

    public String getName() {
        return name();
    }
}
