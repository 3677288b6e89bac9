// Stand-in for the host's form status.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
