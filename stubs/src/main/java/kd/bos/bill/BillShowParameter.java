// Stand-in for the host's bill show parameter: a form show parameter with the bill's status and app.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    /** The bill status is the form's status. */
    public void setBillStatus(BillOperationStatus billStatus) {
        setStatus(OperationStatus.valueOf(billStatus.name()));
    }
}
