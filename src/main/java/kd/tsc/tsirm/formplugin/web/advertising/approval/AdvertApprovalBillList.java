/*
 * Drives the advertising approval bill list. It narrows rows to positions the user may see, and
 * opens the detail page in view mode from a bill-number link or a row double-click. It adds an
 * extra option to the createtime quick filter and fills in filter defaults from the page's custom
 * parameters. When the detail page closes with a message, or after a list delete, it refreshes the
 * list. The detail-page callback id "close_approval_detail" is shared by the open calls and by
 * closedCallBack.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.formplugin.web.advertising.AdvertFormHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/**
 * @Description : 广告审批单列表插件
 */
public class AdvertApprovalBillList extends HRCoreBaseBillList {
    /**
     * 默认的日期控件映射
     */
    private static final Map<String, String> DATE_ENUM_MAP = Maps.newHashMap();

    static {
        // Maps a DatePeriodEnum code, passed in the "createtime" custom parameter, to the option
        // value the createtime quick filter uses as its default; any code not listed here gives no
        // default.
        DATE_ENUM_MAP.put(DatePeriodEnum.TODAY.getCode(), "13");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_WEEK.getCode(), "10");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_MONTH.getCode(), "63");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_THREE_MONTH.getCode(), "24");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_ONE_YEAR.getCode(), "68");
    }

    /**
     * Same value as the PAST_ONE_YEAR entry above; changeCommonFilterItem adds it as a createtime
     * option so that default can be selected.
     */
    public static final String PAST_ONE_YEAR_VALUE = "68";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 内外招基础数据权限
        PositionPermService positionPermService = PositionPermService.getInstance(null);
        // A null filter adds no position restriction, so the list then shows every position's
        // bills.
        QFilter qFilter = positionPermService.getHavePermPositionQFilter();
        if (qFilter != null) {
            List<Long> hasPermPositionIds = positionPermService.listHavePermPosition(qFilter);
            setFilterEvent.addCustomQFilter(new QFilter("position.id", "in", hasPermPositionIds));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default hyperlink action is cancelled for every field, so links other than billno do
        // nothing here.
        args.setCancel(true);

        String fieldName = args.getFieldName();
        Long primaryKeyValue = (Long) getFocusRowPkId();
        // 点击审批单号时打开审批单详情
        if ("billno".equals(fieldName)) {
            // The same callback id lets closedCallBack react when this detail page closes.
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_approval_detail");
            AdvertFormHelper.getInstance()
                    .openAdvertApprovalDetailPage(this.getView(), primaryKeyValue, OperationStatus.VIEW, closeCallBack);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Needs at least two columns; the column at index 1 is the one pinned.
        List<IListColumn> listColumns = args.getListColumns();
        // 设置审批单号固定
        listColumns.get(1).setFixed(true);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 自定义快捷过滤项
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Combo items are added before defaults are set, so PAST_ONE_YEAR_VALUE already exists among
        // the options when it is picked as the createtime default.
        this.changeCommonFilterItem(commonFilterColumns);

        // 设置默认值
        this.setCommonFilterColumnsDefaultValue(commonFilterColumns);
    }

    /**
     * 设置默认值
     *
     * @param commonFilterColumns 过滤列表
     */
    private void setCommonFilterColumnsDefaultValue(List<FilterColumn> commonFilterColumns) {
        // Defaults are applied only when the page was opened with a non-empty "createtime" custom
        // parameter; without it, neither createtime nor billstatus gets a default.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String createTime = (String) formShowParameter.getCustomParam("createtime");
        if (HRStringUtils.isNotEmpty(createTime)) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                if ("createtime".equals(fieldName)) {
                    // For example, passing PAST_ONE_YEAR's code yields "68", the option added in
                    // changeCommonFilterItem; an unknown code yields null and createtime keeps no
                    // default, while billstatus is still set.
                    String defaultCreateTime = DATE_ENUM_MAP.get(createTime);
                    if (HRStringUtils.isNotEmpty(defaultCreateTime)) {
                        filterColumn.setDefaultValues(new Object[]{DATE_ENUM_MAP.get(createTime)});
                    }
                } else if ("billstatus".equals(fieldName)) {
                    // Preselects the bill statuses "B", "G" and "D" whenever the createtime
                    // parameter is present.
                    filterColumn.setDefaultValues(new Object[]{"B", "G", "D"});
                }
            }
        }

    }

    /**
     * 自定义快捷过滤项
     *
     * @param commonFilterColumns 过滤列表
     */
    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Casts every quick-filter column to CommonFilterColumn, so each column passed in must
            // be of that type.
            List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
            switch (fieldName) {
                case "createtime":
                    // Appends the extra option with a null caption to the createtime column's
                    // list.
                    comboItems.add(new ComboItem(null, PAST_ONE_YEAR_VALUE));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // The default open is cancelled so the row opens through the helper in view mode, with the
        // shared close callback.
        evt.setCancel(true);
        // 获取选中行信息
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), primaryKeyValue, OperationStatus.VIEW,
                new CloseCallBack(this, "close_approval_detail"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        // Only a non-empty return message triggers the refresh; the detail page sends one after a
        // delete or a submit that closes it, and a plain close sends none.
        if (HRStringUtils.equals(actionId, "close_approval_detail") && HRStringUtils.isNotEmpty(returnData)) {
            // 刷新页面
            this.getView().invokeOperation("refresh");
            this.getView().activate();
            this.getView().showSuccessNotification(returnData);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Reloads the list after the list-level delete so removed rows disappear.
        if (HRStringUtils.equals(operateKey, "advertlistdelete")) {
            // 刷新页面
            this.getView().invokeOperation("refresh");
        }
    }
}
