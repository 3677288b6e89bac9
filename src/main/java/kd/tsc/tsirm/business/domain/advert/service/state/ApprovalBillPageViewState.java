package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * The approval bill page: its buttons follow the bill status (A saved, B submitted, G returned) and
 * the page status.
 */
public class ApprovalBillPageViewState implements AdvertPageViewState {

    @Override
    public void changePage(IFormView view) {
        String billStatus = (String) view.getModel().getValue("billstatus");
        boolean editable = "A".equals(billStatus) || "G".equals(billStatus);
        boolean editing = view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        view.setVisible(editable && !editing, "edit");
        view.setVisible(editable && editing, "save", "submit");
        view.setVisible("B".equals(billStatus), "unsubmit");
        view.setVisible("A".equals(billStatus), "advertdelete");
        view.setVisible("G".equals(billStatus), "abandon", "tipsflex");
    }
}
