// Stand-in for the host's list view: the rows of a bill form, their selection, and the OK and cancel buttons of a selector.
package kd.bos.mvc.list;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Store;

public class ListView extends BaseView implements IListView {

    public ListView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }

    @Override
    public String getBillFormId() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId == null ? meta.entity : billFormId;
    }

    /** A list holds no bill data of its own. */
    @Override
    protected void openData(EventObject event) {
    }

    @Override
    protected String controlType(String key) {
        return "billlistap".equals(key) ? "BillList" : super.controlType(key);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return ((BillList) getControl("billlistap")).getSelectedRows();
    }

    public void select(Object... pks) {
        getSelectedRows().clear();
        for (Object pk : pks) {
            getSelectedRows().add(new ListSelectedRow(pk));
        }
        log("select " + getSelectedRows());
    }

    /** In a selector, OK returns the selected rows to the parent and closes; cancel closes. */
    @Override
    protected void afterClick(String key) {
        if ("btnok".equals(key)) {
            returnDataToParent(getSelectedRows());
            close();
        } else if ("btncancel".equals(key)) {
            close();
        }
    }

    @Override
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        if ("delete".equals(operate.getType())) {
            getSelectedRows().stream().filter(row -> Store.delete(getBillFormId(), row.getPrimaryKeyValue()))
                .forEach(row -> result.getSuccessPkIds().add(row.getPrimaryKeyValue()));
        }
        return result;
    }
}
