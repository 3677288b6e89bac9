/*
 * Customizes an advert list page. It fixes two columns, adds query conditions before each load,
 * and sets defaults and trims choices in the filter panels from the page's custom show parameters.
 * It also narrows the F7 pick lists for organization and scene fields. setFilter combines the
 * helper's default filter, a channel exclusion for one page id and, once per page, a position
 * condition from the "positionid" param. The page cache key POSITION_FILTER_FIRST is the only
 * state kept between calls, and row double-clicks are cancelled.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘广告模板ext数据列表扩展
 * 筛选列表
 */
public class AdvertisingFilterList extends HRDataBaseList {

    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(AdvertisingFilterList.class);

    /**
     * 页面
     */
    private static final String PAGE_TSIRM_ADVERTTPLEXLISTA = "tsirm_adverttplexlista";
    private static final String PAGE_TSIRM_ADVERTTPLEXLISTB = "tsirm_adverttplexlistb";

    /**
     * 页面缓存：职位过滤是否已首次添加
     */
    private static final String POSITION_FILTER_FIRST = "position_filter_first";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // Marks the columns at positions 1 and 2 as fixed. The list must have at least three
        // columns, or get throws IndexOutOfBoundsException.
        listColumns.get(1).setFixed(true);
        listColumns.get(2).setFixed(true);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The default advert filter is added on every call, before the one-time position condition
        // below.
        this.setDefaultQFilter(setFilterEvent);

        final Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
        // After the first call the cache key is present, so later setFilter calls on the same page
        // add no position condition. The "position.name" common filter default set in
        // changeCommonFilterItem is what still shows the position.
        if (positionId != null
                && this.getView().getPageCache().get(POSITION_FILTER_FIRST) == null) {
            final QFilter positionQFilter = new QFilter("position.id", "=", positionId);
            setFilterEvent.getQFilters().add(positionQFilter);
            this.getView().getPageCache().put(POSITION_FILTER_FIRST, "1");
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // Common filter columns are adjusted first, then scheme filter columns. Both can trim
        // "position.positionstatus" choices through setRecruitPositionStatus.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        this.changeCommonFilterItem(commonFilterColumns);

        // 方案过滤设值
        this.changeSchemeFilterColumn(args);
    }

    /**
     * 方案过滤设值
     *
     * @param args
     */
    private void changeSchemeFilterColumn(FilterContainerInitArgs args) {
        final List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            final String filterColumnFieldName = schemeFilterColumn.getFieldName();
            // Only the scheme column on "position.positionstatus" is changed. The cast assumes
            // that column is a SchemeFilterColumn.
            if ("position.positionstatus".equals(filterColumnFieldName)) {
                final List<ComboItem> comboItems = ((SchemeFilterColumn) schemeFilterColumn).getComboItems();
                this.setRecruitPositionStatus(comboItems);
            }
        }
    }

    /**
     * 筛选过滤设值
     *
     * @param commonFilterColumns
     */
    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Every common column is cast to CommonFilterColumn, and its combo items are read
            // before the switch. Only the scene and position-status cases use them.
            final List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
            switch (fieldName) {
                case "advertstatus": {
                    String pubStatus = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(pubStatus)) {
                        // A comma-separated param such as "A,B" becomes two default values, "A"
                        // and "B". An empty or missing param leaves the column without defaults.
                        String[] statuses = pubStatus.split(",");
                        final List<Object> statusList = Lists.newArrayListWithExpectedSize(statuses.length);
                        statusList.addAll(Arrays.asList(statuses));
                        commonFilterColumn.setDefaultValues(statusList);
                    }
                    break;
                }
                // The admin org column gets no default here. Its pick list is limited in
                // filterContainerBeforeF7Select.
                case "adminorg.name":
                    break;
                case "advertbuorg.name": {
                    final Object createorg = this.getView().getFormShowParameter().getCustomParam("createorg");
                    // The org from the request context is the fallback. A "createorg" param
                    // replaces it only when it is an Integer (e.g. 100 becomes 100L) or a Long.
                    // Any other type keeps the context org.
                    Long orgId = TSCRequestContext.getOrgId();
                    if (!Objects.isNull(createorg)) {
                        if (createorg instanceof Integer) {
                            orgId = Long.valueOf(String.valueOf(createorg));
                        } else if (createorg instanceof Long) {
                            orgId = (Long) createorg;
                        }
                    }
                    List<Long> userAllPermOrgIds = AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position");
                    // The default org is set only if it is among the orgs the user may see for
                    // "tsirm_position". Otherwise the column stays empty.
                    if (userAllPermOrgIds.contains(orgId)) {
                        commonFilterColumn.setDefaultValue(String.valueOf(orgId));
                    }
                    break;
                }
                case "enddate":
                case "startdate": {
                    // Both date fields read a custom param with the same key as the field, so
                    // date holds the start or the end date.
                    String date = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(date)) {
                        commonFilterColumn.setDefaultValue(date);
                    }
                    break;
                }
                case "recruscene.number":
                    ((CommonFilterColumn) commonFilterColumn).setMulti(false);
                    this.setRecruSceneType(comboItems);
                    break;
                case "position.positionstatus":
                    this.setRecruitPositionStatus(comboItems);
                    break;
                case "position.name":
                    Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
                    if (positionId != null) {
                        // The position id is passed as its string form in a one-element array.
                        commonFilterColumn.setDefaultValues(new Object[]{positionId.toString()});
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        final String fieldName = args.getFieldName();
        switch (fieldName) {
            case "advertbuorg.name":
            case "advertbuorg.id":
                // When getAdvertOrgPerm returns true, no restriction is added, so all orgs can be
                // picked.
                boolean isSuperMan = AdvertTplExDataHelper.getAdvertOrgPerm();
                if (!isSuperMan) {
                    List<Long> allPermOrgIds = AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position");
                    args.addCustomQFilter(new QFilter("id", "in", allPermOrgIds));
                }
                break;
            case "adminorg.name":
            case "adminorg.id":
                // When the service reports permission on all orgs, the admin org list is left
                // unrestricted. Otherwise only its permitted org ids remain.
                AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
                if (!authorizedOrgResult.isHasAllOrgPerm()) {
                    args.addCustomQFilter(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
                }
                break;
            case "recruscene.number":
                // Scenes are limited to the helper's recruitment category ids and to rows whose
                // enable field is "1".
                final QFilter filterType = new QFilter("recruitmentcategory.fbasedataid", "in", AdvertBusinessHelper.RECRUIT_CATEGORY_ID).and("enable", "=", "1");
                args.addCustomQFilter(filterType);
                break;
            default:
                break;
        }
    }

    /**
     * 设置职位招聘状态的值
     *
     * @param comboItems
     */
    private void setRecruitPositionStatus(final List<ComboItem> comboItems) {
        // 只保留状态 A、C、D、G
        final Predicate<ComboItem> statusPredicate = comboItem -> !HRStringUtils.equals(comboItem.getValue(), "A")
                && !HRStringUtils.equals(comboItem.getValue(), "C")
                && !HRStringUtils.equals(comboItem.getValue(), "D")
                && !HRStringUtils.equals(comboItem.getValue(), "G");
        // Removes every item whose value is not A, C, D or G, keeping the remaining order. For
        // example, items A, B, C leave A, C.
        comboItems.removeIf(statusPredicate);
    }

    /**
     * 只保留 removeRecruSceneId 返回的招聘场景
     *
     * @param comboItems
     */
    private void setRecruSceneType(final List<ComboItem> comboItems) {
        // Each combo value must be a numeric string, or Long.parseLong throws
        // NumberFormatException.
        List<Long> recruSceneIds = comboItems.stream()
                .map(item -> Long.parseLong(item.getValue()))
                .collect(Collectors.toList());
        List<Long> idList = AdvertBusinessHelper.removeRecruSceneId(recruSceneIds);
        // Items whose id is absent from the helper's result are removed. For example, values "10"
        // and "20" with a result of [10] leave only "10".
        final Predicate<ComboItem> predicate = comboItem -> !idList.contains(Long.parseLong(comboItem.getValue()));
        comboItems.removeIf(predicate);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Double-clicking a row does nothing on this list.
        evt.setCancel(true);
    }

    /**
     * 添加默认过滤条件
     */
    private void setDefaultQFilter(SetFilterEvent setFilterEvent) {
        QFilter defaultFilter = AdvertBusinessHelper.getAdvListDefaultFilter();
        // The bill form id tells apart the page variants; only PAGE_TSIRM_ADVERTTPLEXLISTA gets
        // the extra channel condition.
        String entityId = ((ListView) this.getView()).getBillFormId();
        if (HRStringUtils.equals(entityId, PAGE_TSIRM_ADVERTTPLEXLISTA)) {
            // The channel exclusion is ANDed onto the default filter, so both must hold for a row
            // to load.
            defaultFilter = defaultFilter.and(new QFilter("channel", "not in", Lists.newArrayList(1160L, 1190L)));
        }
        setFilterEvent.addCustomQFilter(defaultFilter);
    }
}
