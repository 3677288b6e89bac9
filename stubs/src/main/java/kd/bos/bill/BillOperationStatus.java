// Stand-in for the host's bill status.
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT, VIEW
}
