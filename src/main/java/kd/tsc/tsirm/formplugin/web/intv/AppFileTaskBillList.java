/*
 * Drives the interview-task list for candidate application files: it formats two display columns,
 * hides toolbar buttons the user lacks permission for, and narrows the query. The query is limited
 * to enabled rows, an optional creation-time window passed in by the opener and, for users who are
 * not super users, their own or permitted-position rows. Filter defaults are seeded from the
 * opener's custom parameters before the filter container is built. Clicking a hyperlink re-checks
 * interview jurisdiction for the clicked row, then opens either the candidate view or the
 * interview detail in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvPermUtil;
import kd.tsc.tsrbs.common.enums.DateEnum;
import kd.tsc.tsrbs.common.enums.InterviewEnum;
import kd.tsc.tsrbs.common.enums.QueryDateEnum;
import kd.tsc.tsrbs.common.utils.ComboItemUtils;
import kd.tsc.tsrbs.common.utils.EnumUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class AppFileTaskBillList extends HRDataBaseList {

	@Override
	public void packageData(PackageDataEvent evt) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		String fieldKey = columnDesc.getFieldKey();
		// An empty or null evaluation status is displayed as "-" instead of a blank cell.
		if("intvevlstatus".equals(fieldKey)){
			String intvEvlStatus=evt.getRowData(). getString("intvevlstatus");
			evt.setFormatValue(StringUtils.isEmpty(intvEvlStatus) ? "-" : intvEvlStatus);
		}
		// Only the time of day of intvtime is shown, for example 09:30:00. A null time shows as
		// 00:00:00, and rows without that property keep their default format.
		if("intvstarttime".equals(fieldKey) && evt.getRowData().containsProperty("intvtime")){
			Date intvStartDate=evt.getRowData().getDate("intvtime");
			evt.setFormatValue(intvStartDate == null ? "00:00:00" :IntvDateUtil.getIntvDate(intvStartDate,"HH:mm:ss"));
		}
	}

	/**
	 * Each of the three buttons is checked on its own against the list entity and the current
	 * organization, so any subset of them can end up hidden.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		// 无权限时隐藏工具栏按钮
		// 催评价
		if (!IntvPermUtil.verifyHasPerm(this.getView().getEntityId(),"bar_list_urgeevl",RequestContext.get().getOrgId())) {
			this.getView().setVisible(Boolean.FALSE,new String[]{"bar_list_urgeevl"});
		}
		// 催回复
		if (!IntvPermUtil.verifyHasPerm(this.getView().getEntityId(),"bar_list_urgereply",RequestContext.get().getOrgId())) {
			this.getView().setVisible(Boolean.FALSE,new String[]{"bar_list_urgereply"});
		}
		// 取消面试
		if (!IntvPermUtil.verifyHasPerm(this.getView().getEntityId(),"bar_cancelintv",RequestContext.get().getOrgId())) {
			this.getView().setVisible(Boolean.FALSE,new String[]{"bar_cancelintv"});
		}
	}

	@Override
	public void setFilter(SetFilterEvent evt) {
		// Both bounds are optional strings in yyyy-MM-dd HH:mm:ss form; with only a start given,
		// the window is open-ended, e.g. createtime >= 2020-01-01 00:00:00.
		String startCreateTime =
			(String) this.getView().getFormShowParameter().getCustomParam("start_createtime");
		String endCreateTime =
			(String) this.getView().getFormShowParameter().getCustomParam("end_createtime");
		List<QFilter> qFilterList = new ArrayList<>();
		Optional.ofNullable(startCreateTime).ifPresent(startTime ->
			qFilterList.add(new QFilter("argintv.createtime", ">=",
				IntvDateUtil.parseDateTimeStr(startTime, "yyyy-MM-dd HH:mm:ss"))));
		Optional.ofNullable(endCreateTime).ifPresent(endTime ->
			qFilterList.add(new QFilter("argintv.createtime", "<=",
				IntvDateUtil.parseDateTimeStr(endTime, "yyyy-MM-dd HH:mm:ss"))));
		// Only enabled task rows are ever listed, whatever the caller passes.
		qFilterList.add(new QFilter("enable", "=", "1"));

		// 获取当前登录用户
		long currUserId = RequestContext.get().getCurrUserId();
		// 判断是否是超管
		boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
		// 如果不是超管，只查询安排人是自己的或有权限职位下的
		if (!superUser) {
			// Built as a single QFilter so that the arranger match and the position match stay one
			// OR group: a row is kept if the user arranged it or its position is one they have
			// permission on.
			QFilter qFilter = new QFilter("interviewarranger.id", "=", RequestContext.get().getCurrUserId());
			qFilter.or(new QFilter("application.position", "in", PositionDataHelper.getHashPermPositionIds()));
			qFilterList.add(qFilter);
		}

		evt.setCustomQFilters(qFilterList);
		// Latest interview time comes first; id breaks ties so rows with equal times keep a stable
		// order.
		evt.setOrderBy("intvtime desc,id desc");
		super.setFilter(evt);
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// The common columns are adjusted before the parent builds the container, so the defaults
		// and the extra date column are in place when it renders.
		args = setCommonFilterColumn(args);
		super.filterContainerInit(args);
	}

	/**
	 * 当前用户是否在列表中
	 * @Param [useridList]
	 * @return Boolean
	 **/
	private Boolean isSelfExists(List<Long> useridList){
		// A null or empty list means the user cannot be in it.
		if (CollectionUtils.isEmpty(useridList)) {
			return Boolean.FALSE;
		}
		// The result is true when at least one id in the list equals the current user id.
		long count = useridList.stream().filter(userid ->
			UserServiceHelper.getCurrentUserId() == userid).count();
		return count == 0 ? Boolean.FALSE: Boolean.TRUE;
	}

	/**
	 * 获取用户信息
	 * @Param [userIdList]
	 * @return List<Map<String, Object>>
	 **/
	private List<Map<String, Object>> getAllUserInfoList(List<Long> userIdList) {
		return UserServiceHelper.get(userIdList);
	}

	/**
	 * 创建过滤器所需ComboItem
	 * @param userInfoList
	 * @return List<ComboItem>
	 **/
	private List<ComboItem> getComboItemList(List<Map<String, Object>> userInfoList) {
		// A null user list yields an empty combo list; each entry uses the user id as text for its
		// value and the localized name for its caption, and the name is expected to be an
		// OrmLocaleValue.
		List<ComboItem> comboItemList = new ArrayList<>();
		Optional.ofNullable(userInfoList).ifPresent(userList -> userList.forEach(userInfo -> {
			ComboItem comboItem = new ComboItem();
			comboItem.setValue(String.valueOf(userInfo.get("id")));
			comboItem.setCaption(new LocaleString(((OrmLocaleValue)
				userInfo.get("name")).getLocaleValue()));
			comboItemList.add(comboItem);
		}));
		return comboItemList;
	}

	/**
	 * 设置面试安排人
	 * @param commonFilterColumn
	 * @param userIdList
	 */
	private void setIntvArranger(CommonFilterColumn commonFilterColumn,List<Long> userIdList){
		// The default is preselected only when the current user is in the list; the options are
		// built from all listed users either way.
		if (isSelfExists(userIdList)) {
			commonFilterColumn.setDefaultValue(String.valueOf(UserServiceHelper.getCurrentUserId()));
		}
		commonFilterColumn.setComboItems(getComboItemList(getAllUserInfoList(userIdList)));
	}

	/**
	 * 设置公共字段
	 * @Param [args]
	 * @return FilterContainerInitArgs
	 **/
	private FilterContainerInitArgs setCommonFilterColumn(FilterContainerInitArgs args) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// createtime is a date-range code for the filter, and task_status is the status to
		// preselect; either may be absent.
		String createTimeCode = (String) customParams.get("createtime");
		String taskStatus = (String) customParams.get("task_status");
		long currUserId = RequestContext.get().getCurrUserId();
		// 默认值为进入列表时的面试状态
		List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
		commonFilterColumnList.forEach(
			commonFilterColumn -> {
			if ("taskstatus".equals(commonFilterColumn.getFieldName())) {
				commonFilterColumn.setDefaultValue(taskStatus);
				// 面试安排人设置过滤值为当前用户
			} else if ("interviewarranger.name".equals(commonFilterColumn.getFieldName())) {
				// The arranger options hold only the current user, so the filter offers and, when
				// found, defaults to that one person.
				List<Long> userIdList = Lists.newArrayList(currUserId);
				setIntvArranger((CommonFilterColumn) commonFilterColumn,userIdList);
			}
		});

		//添加面试创建日期
		if (StringUtils.isNotEmpty(createTimeCode)) {
			CommonFilterColumn intvDateColumn = new CommonFilterColumn("argintv.createtime");
			intvDateColumn.setCaption(new LocaleString(InterviewEnum.INTERVIEW_CREATE_TIME.getValue()));
			intvDateColumn.setCustom(true);
			intvDateColumn.setDefaultValue(createTimeCode);
			// Options start from every QueryDateEnum value and are combined by ComboItemUtils with
			// the DateEnum matching the passed code.
			List<ComboItem> comboItemList = ComboItemUtils.setComboItem(QueryDateEnum.values());
			intvDateColumn.setComboItems(StringUtils.isEmpty(createTimeCode) ? comboItemList
				: ComboItemUtils.setComboItem(EnumUtils.getEnumByCode(createTimeCode, DateEnum.class), comboItemList));
			args.addFilterColumn(intvDateColumn);
		}

		return args;
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// The default hyperlink handling is cancelled so that showForm decides which form, if any,
		// opens.
		args.setCancel(true);
		this.showForm(args.getFieldName(), this.getPrimaryKey());
	}

	private Long getPrimaryKey() {
		// Assumes the view is a list view with a current selection; the selected row's primary key
		// is the task id.
		IListView listView = (IListView) this.getView();
		ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
		return (Long)baseDataListRow.getPrimaryKeyValue();
	}

	private void showForm(String column, Long primaryKey) {
		// Jurisdiction is checked again on every click, since permissions can change after the
		// list was opened; on failure a message is shown and nothing opens.
		if (!IntvJurisdictionService.getInstance().isHasIntvJur(primaryKey,"appfiletask")) {
			this.getView().showConfirm(ResManager.loadKDString("对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面",
						"AppFileTaskBillList_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
			return;
		}
		FormShowParameter showParameter;
		// The candidate name column opens the candidate form in edit status, captioned with the
		// candidate's name and keyed by the application id.
		if ("application_name".equals(column)) {
			showParameter = new BillShowParameter();
			showParameter.setFormId("tsirm_appfile_viewm");
			// If the task row is not found, the form still opens but without a caption or primary
			// key.
			Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_appfiletask")).ifPresent(appFileTask -> {
					showParameter.setCaption(ResManager.loadKDString("候选人-{0}", "AppFileTaskBillList_1", "tsc-tsirm-formplugin",
						new Object[]{appFileTask.getString("application.name")}));
					((BillShowParameter)showParameter).setPkId(appFileTask.getLong("application.id"));
					showParameter.setStatus(OperationStatus.EDIT);
			});
		} else {
			// Columns other than the candidate name and the interview title do nothing on click.
			if (!"argintv_interviewtitle".equals(column)) {
				return;
			}
			showParameter = new FormShowParameter();
			showParameter.setFormId("tsirm_argintvdetail");
			// The interview detail form receives the arranged interview's id through the
			// arg_intv_id parameter.
			Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_appfiletask")).ifPresent(appFileTask ->
				showParameter.setCustomParam("arg_intv_id", appFileTask.getLong("argintv.id")));
		}

		// Both target forms receive this list's page id under pageId.
		showParameter.setCustomParam("pageId", this.getView().getPageId());
		OpenStyle openStyle = showParameter.getOpenStyle();
		// The show type is set only when the parameter already carries an open style.
		Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));
		this.getView().showForm(showParameter);
	}

}
