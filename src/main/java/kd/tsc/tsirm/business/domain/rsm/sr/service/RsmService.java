/*
 * Opens a modal lookup list of positions and writes the picked one back into the calling form.
 * Call openPositionF7Click first; the caller's close callback should pass the list's return data
 * to selectedPositionClosedCallBack, which sets the model fields position and positionid.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;

/**
 * 应聘简历服务: picking the position to assign resumes to.
 */
public class RsmService {

    private RsmService() {
    }

    /** Opens the position picker: one position, recruiting (status A or C). */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_position_f7view");
        parameter.setFormId("tsirm_positionlistf7");
        parameter.setLookUp(true);
        // Single selection, so the callback reads only the first selected row.
        parameter.setMultiSelect(false);
        parameter.setShowTitle(false);
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(new QFilter("positionstatus", "in", new String[]{"A", "C"}));
        parameter.getListFilterParameter().setQFilters(filters);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** Shows the position picked (its name) and keeps its id (positionid). */
    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        // A cancelled or empty pick leaves both fields unchanged.
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        Object positionId = ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
        // The key is parsed from its text, so it may arrive as a number or a string.
        DynamicObject position = RsmPositionHelper.queryOneById(Long.parseLong(positionId.toString()));
        // A position deleted since it was picked gives null; the fields then keep their earlier
        // values.
        if (position != null) {
            view.getModel().setValue("position", position.getString("name"));
            view.getModel().setValue("positionid", position.getLong("id"));
        }
    }
}
