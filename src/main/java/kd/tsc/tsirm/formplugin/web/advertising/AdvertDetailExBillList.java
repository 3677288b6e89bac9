/*
 * Backs the standard advert list. It narrows rows by a position passed in the opening parameters,
 * formats several columns per row, and turns hyperlinks, double clicks and buttons into advert
 * detail or application bill pages opened through AdvertFormHelper. When they bind data, list
 * pages register their page ids in the parent view's page cache under "advertCommonList". After an
 * advert is started or stopped, refreshTabChild reads that list, refreshes each registered page
 * and clears the entry. What happens after other operations depends on the operation key and, for
 * edits, on the bill id carried in the operation result message.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;

/**
 * 广告信息 详情(标准广告)列表页
 */
public class AdvertDetailExBillList extends HRCoreBaseBillList {

    /**
     * 广告刷新按钮标识
     */
    public static final String ADVREFRESH = "advrefresh";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Among these button keys, click below acts only on advpreview.
        this.addClickListeners("editadvert", ADVREFRESH,"startadvert", "stopadvert", "modify", "advpreview", "waitpubmodify");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Without a positionid parameter the list is not narrowed by position or state, but the
        // channel exclusion below still applies.
        Object positionId = this.getView().getFormShowParameter().getCustomParams().get("positionid");
        if (!Objects.isNull(positionId)) {
            // Going through String accepts either a Long or a numeric string; any other value
            // makes valueOf throw NumberFormatException.
            Long positionIdLong = Long.valueOf(String.valueOf(positionId));

            String publishState = (String) this.getView().getFormShowParameter().getCustomParams().get("filterState");
            QFilter qFilter = new QFilter("position.id", "=", positionIdLong);
            // isPublish keeps only status S, newest refresh first. noPublish keeps every other
            // status, newest created first. Any other or missing filterState keeps all statuses of
            // the position in the default order.
            if (null != publishState && HRStringUtils.equals("isPublish", publishState)) {
                qFilter.and(new QFilter("advertstatus", "=", "S"));
                setFilterEvent.setOrderBy("refreshtime DESC");
            }

            if (null != publishState && HRStringUtils.equals("noPublish", publishState)) {
                qFilter.and(new QFilter("advertstatus", "!=", "S"));
                setFilterEvent.setOrderBy("createtime DESC");
            }

            setFilterEvent.addCustomQFilter(qFilter);
        }
        // Rows whose channel is 1180 are excluded every time this list opens, with or without a
        // position.
        setFilterEvent.addCustomQFilter(new QFilter("channel", "!=", 1180L));
        super.setFilter(setFilterEvent);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if ("name".equals(fieldKey)) {
            // 如果未同步到平台申请单，则不显示申请单图标
            long approvalId = rowData.getLong("approvalid");
            if (0L == approvalId) {
                evt.setFormatValue(null);
            } else {
                // When a bill exists, the cell shows the advert name inserted into the localized
                // application-bill template.
                String name = String.format(Locale.ROOT, ResManager.loadKDString("%s广告申请单", "AdvertTplExCommonHelper_0", "tsc-tsirm-business"), rowData.getString("name"));
                evt.setFormatValue(name);
            }
        } else if ("reward".equals(fieldKey)) {
            int reward = rowData.getInt(fieldKey);
            // Only a positive reward is formatted, through the per-row template from
            // IntrecoPageHelper; zero or negative keeps the default cell value.
            if (reward > 0) {
                String rewardVal = String.format(Locale.ROOT, IntrecoPageHelper.getRewardTpl(rowData), reward);
                evt.setFormatValue(rewardVal);
            }
        } else if (HRStringUtils.equals(fieldKey, "rewardpoint")) {
            int point = rowData.getInt(fieldKey);
            // Positive points are replaced by the per-row text from IntrecoPageHelper; there is no
            // numeric substitution here.
            if (point > 0) {
                evt.setFormatValue(IntrecoPageHelper.getRewardPointTpl(rowData));
            }
        } else if (HRStringUtils.equals(fieldKey, "issimple")) {
            // The cell is forced to "1" only when the position simple view is active; otherwise it
            // keeps its bound value.
            if (PositionHelper.isPositionSimpleView(getView())) {
                evt.setFormatValue("1");
            }
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The primary key is read as a Long, and the audit detail is queried on every hyperlink
        // click, before the field name is checked.
        Long pkId = (Long) ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        DynamicObject bill = AdvertDetailExDataHelper.getInstance().queryAdvertAuditDetail(pkId);
        // Cancelling stops the default hyperlink handling, so the advert detail opens in its own
        // tab instead; the selection is cleared afterwards.
        if ("cardlistcolumnap6".equals(fieldName) || "fullname".equals(fieldName)) {
            args.setCancel(true);
            AdvertFormHelper.getInstance().openAdvertDetailPage(getView(), pkId);
            this.clearSelection();
        }

        // The approval column opens the application bill only when the audit detail was found. Its
        // callback key "editadvert" routes the close back to closedCallBack.
        if ("cardlistcolumnap7".equals(fieldName) && !HRObjectUtils.isEmpty(bill)) {
            args.setCancel(true);
            long billId = bill.getLong("approvalid");
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), billId, OperationStatus.VIEW, new CloseCallBack(this, "editadvert"));
            this.clearSelection();
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Button source = (Button) evt.getSource();
        String key = source.getKey();

        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // With nothing selected no button does anything; with several rows selected only the first
        // primary key is used.
        if (selectedRows.isEmpty()) {
            return;
        }
        Long id = (Long) selectedRows.getPrimaryKeyValues()[0];

        if ("advpreview".equals(key)) {
            AdvertBusinessHelper.previewAdvert(this.getView(), id);
            this.clearSelection();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every close callback, including "editadvert" and "close_approval_detail", is handed to
        // AdvertApprovalHelper after the base handling.
        AdvertApprovalHelper.solveApprovalCallBack(this.getView(), closedCallBackEvent);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //广告申请单列表和广告信息列表两个页面之间数据联动刷新 广告信息列表记录pageId前端缓存
        IFormView parentView = this.getView().getParentView();
        // A list that has no parent view registers nothing, so refreshTabChild will not reach it.
        if (parentView != null) {
            String pageIdStr = parentView.getPageCache().get("advertCommonList");
            // The cache holds a JSON array of page ids. A missing entry starts a new list, and an
            // id already present is not added again, so repeated binds of one page keep a single
            // entry.
            List<String> pageIds = pageIdStr == null ? new ArrayList(3) : JSONObject.parseObject(pageIdStr, List.class);
            if (!pageIds.contains(this.getView().getPageId())) {
                pageIds.add(this.getView().getPageId());
            }
            parentView.getPageCache().put("advertCommonList", JSONObject.toJSONString(pageIds));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Refresh and editadvert results clear the selection and reload only this list.
        if ("refreashadvert".equals(operateKey) || "editadvert".equals(operateKey)) {
            this.clearSelection();
            this.getView().updateView();
        } else if ("startadvert".equals(operateKey)) {
            // Starting clears the selection before the enable tip is shown, then refreshes the
            // parent and its registered list tabs.
            this.clearSelection();
            this.afterEnable(afterDoOperationEventArgs);
            this.refreshTabChild();
        } else if ("stopadvert".equals(operateKey)) {
            // Stopping refreshes the parent and registered tabs but keeps the current selection.
            this.refreshTabChild();
        } else {
            if (HRStringUtils.equals("waitpubmodify", operateKey) || HRStringUtils.equals("edit", operateKey)) {
                // afterModify may read the selected rows, so it must run before the selection is
                // cleared.
                this.afterModify(afterDoOperationEventArgs);
                this.clearSelection();
            }
        }

    }

    /**
     * 刷新父页面下的TAB子界面
     *
     * @return boolean
     */
    private boolean refreshTabChild() {
        // 刷新父页面，缓存的TAB 子界面，通过缓存的子界面ID,实现相关联的tab界面刷新
        IFormView parentView = getView().getParentView();
        // The registered page ids are read before the parent is refreshed.
        String advCommonListPageIds = parentView.getPageCache().get("advertCommonList");

        // 刷新父界面
        PositionDataHelper.setPubAdvNum(parentView);
        // Changes made to another view are sent through this view's sendFormAction; the parent and
        // each child are sent the same way.
        getView().sendFormAction(parentView);


        if (HRStringUtils.isNotEmpty(advCommonListPageIds)) {
            List<String> pageIds = (List<String>) JSONObject.parseObject(advCommonListPageIds, List.class);
            // 清除缓存
            parentView.getPageCache().put("advertCommonList", null);

            // The cache entry is cleared before the loop, so a later call finds no ids until a
            // list binds data again in afterBindData.
            for (String pageId : pageIds) {
                IFormView childrenView = getView().getView(pageId);
                // 刷新子tab界面
                childrenView.invokeOperation("refresh");
                getView().sendFormAction(childrenView);
            }

            // Returns true only when registered child pages were found and refreshed.
            return true;
        }
        return false;
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Cancelling the default row open replaces it with the advert detail tab in view status.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertDetailPage(getView(), primaryKeyValue);
    }

    private void afterEnable(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // When the operation result already shows its own message, the tip and the view reload are
        // skipped.
        if (operationResult.isShowMessage()) {
            return;
        }
        AdvertBusinessHelper.showEnableAdvTip(getView(), operationResult);
        this.getView().updateView();
    }

    /**
     * 操作修改之后的跳转
     *
     * @param args 操作返回
     */
    private void afterModify(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        if (!operationResult.isSuccess()) {
            return;
        }
        // On success the message carries the application bill id as a number; a non-numeric
        // message makes parseLong throw NumberFormatException.
        long billId = Long.parseLong(operationResult.getMessage());
        // 没有广告申请单时，打开所选广告的详情页
        if (billId == 0L) {
            // An id of 0 opens the first selected advert for editing, reporting back under
            // editadvert. Nothing opens if the selection is empty.
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if (selectedRows.isEmpty()) {
                return;
            }
            Long id = (Long) selectedRows.getPrimaryKeyValues()[0];
            AdvertFormHelper.getInstance().openAdvertDetailPage(getView(), id, null, OperationStatus.EDIT, new CloseCallBack(this, "editadvert"));
        } else {
            // A non-zero id opens the application bill for editing, reporting back under
            // close_approval_detail. The waitpubmodify flag is passed only for that operation key.
            Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
            if (HRStringUtils.equals(args.getOperateKey(), "waitpubmodify")) {
                param.put("waitpubmodify", "1");
            }
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), billId, OperationStatus.EDIT, new CloseCallBack(this, "close_approval_detail"), param);
        }
    }
}
