/*
 * Shows audit-record lists for a position when the "audtirecord" tab of "tabap" is selected. It
 * chooses the bill form from this view's entity id and checks the current user's permission on
 * that form. It then opens the list form "tsirm_positionbilllistform" in two containers: the
 * position's most recent bill in one, and the position's other bills, newest first, in the other.
 * A placeholder panel is shown for whichever list has no data. A separate helper refreshes child
 * list pages whose ids are cached as a JSON array.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

public class PositionAuditRecordViewEdit  extends HRDataBaseEdit implements TabSelectListener {
    /**
     * Container that receives the list holding only the most recent bill.
     */
    private static final String RECENTAUDITPANEL ="recentauditpanel";
    /**
     * Container that receives the list of the position's other bills.
     */
    private static final String HISTORYAUDITPANEL ="historyauditpanel";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Tab appTabs = this.getView().getControl("tabap");
        appTabs.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();

        // The lists are built each time the tab is selected, not when data is bound.
        if (HRStringUtils.equals(tabKey, "audtirecord")) {
            auditRecordListInit();
        }
    }

    /**
     * Uses "tsirm_positionbill" when this view is "tsirm_position_view" and
     * "tsirm_positionbill_del" otherwise. Without permission on that form, neither list nor
     * placeholder is changed.
     */
    private void auditRecordListInit(){
        String billPageId="tsirm_position_view".equals(getView().getEntityId())?"tsirm_positionbill":"tsirm_positionbill_del";
        //判断是否有权限查看
        Long currUserId = RequestContext.get().getCurrUserId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", billPageId, "47150e89000000ac");
        if(hasPerm){
            Long positionId = (Long) this.getModel().getValue("id");
            DynamicObject billDyn = PositionDataHelper.getPositionBill(PositionDataHelper.getPositionObjByPositionId(positionId));
            // Stays 0 when there is no recent bill, and the history lookup and filter below then
            // exclude id 0.
            Long recentBillId =0L;
            if (null == billDyn) {
                this.getView().setVisible(true, new String[]{"advnodataflex"});
            } else {
                this.getView().setVisible(false, new String[]{"advnodataflex"});
                recentBillId=billDyn.getLong("id");
                ListShowParameter recentBillShowParameter=new ListShowParameter();
                recentBillShowParameter.setBillFormId(billPageId);
                recentBillShowParameter.setFormId("tsirm_positionbilllistform");
                recentBillShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                recentBillShowParameter.getOpenStyle().setTargetKey(RECENTAUDITPANEL);
                // Filters the list to exactly one bill, the most recent one.
                recentBillShowParameter.getListFilterParameter().setFilter(new QFilter("id", "=", recentBillId));
                this.getView().showForm(recentBillShowParameter);
            }
            DynamicObject[] his =PositionDataHelper.getHisPositionBills(PositionDataHelper.getPositionObjByPositionId(positionId),recentBillId);
            // The helper result only decides whether the history list is shown; the list itself is
            // filtered again by position and by excluding the recent bill id.
            if (null != his && his.length > 0) {
                ListShowParameter historyBillShowParameter=new ListShowParameter();
                historyBillShowParameter.setBillFormId(billPageId);
                historyBillShowParameter.setFormId("tsirm_positionbilllistform");
                historyBillShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                historyBillShowParameter.getOpenStyle().setTargetKey(HISTORYAUDITPANEL);
                historyBillShowParameter.getListFilterParameter().setFilter(new QFilter("id", "!=",recentBillId).and(new QFilter("position", "=",positionId)));
                // Newest bills appear first in the history list.
                historyBillShowParameter.getListFilterParameter().setOrderBy("createtime DESC");//排序
                this.getView().showForm(historyBillShowParameter);
                this.getView().setVisible(false, new String[]{"advnodataflexhis"});
            } else {
                this.getView().setVisible(true,new String[]{"advnodataflexhis"});
            }
        }
    }


    /**
     * Reads the JSON list of page ids cached under "positionBillList" and clears that cache entry,
     * so a second call finds nothing. It then runs "refresh" on each child page and pushes the
     * result to the client. It returns true only when ids were cached.
     */
    private boolean refreshTabChild() {
        String positionBillListPageId = this.getView().getPageCache().get("positionBillList");
        if (HRStringUtils.isNotEmpty(positionBillListPageId)) {
            List<String> pageIds = JSONObject.parseObject(positionBillListPageId, List.class);
            this.getView().getPageCache().put("positionBillList", null);

            for (String pageId : pageIds) {
                IFormView childrenView = this.getView().getView(pageId);
                childrenView.invokeOperation("refresh");
                this.getView().sendFormAction(childrenView);
            }
            return true;
        }
        return false;
    }
}
