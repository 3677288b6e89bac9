/*
 * Backs a page that shows the screening-feedback records of one application file, identified by
 * the appFileId form parameter, as rows of a card entry, and lets the user urge a handler or
 * arrange an interview from a row. When data is created, screening tasks are queried, left-joined
 * with their recommendation times and written row by row through setRows, which formats times,
 * derives status texts and decides which row buttons stay visible. Clicking urge checks
 * permission, file status and lock, then emails the handler an HTML notice built by
 * getContentHtml, sends a message-center notice, writes a same-day marker into a shared
 * distributed cache and refreshes. setRows reads that marker on the next build, so the pressed
 * state lasts until the end of the day.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 负责反馈详情页面
 */
public class FilterFeedbackDetailPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(FilterFeedbackDetailPlugin.class);
	/**
	 * Header label key; setFullName hides it together with LABELAPONE when the résumé has no full
	 * name.
	 */
	private static final String KEY_NAME = "lblname";
	private static final String KEY_POSNAME = "lblposname";
	/**
	 * Keys of the entryentity card fields; each is registered on the TableValueSetter in
	 * afterCreateNewData before any row sets a value for it, and DATE_FEEDBACKTIME also names the
	 * query column read in setRows.
	 */
	private static final String KEY_FILTERTIME = "filtertime";
	private static final String KEY_LINKNAME = "linkname";
	private static final String KEY_FILTERHANDLER = "filterhandler";
	private static final String KEY_EVALTIME = "evaltime";
	private static final String KEY_FEEDBACKSTATUS = "feedbackstatus";
	private static final String DATE_FEEDBACKTIME = "filterfeedbackcontime";
	private static final String KEY_FILTERIDEA = "filteridea";
	private static final String KEY_FILTERSTATUS = "filterstatus";
	/**
	 * Button keys inside each card row; clicks are bound only for KEY_PRESSFILTER and
	 * KEY_INTERVIEW, while KEY_PRESSFILTERED is only shown or hidden by setCardVisible.
	 */
	private static final String KEY_PRESSFILTER = "pressfilter";
	private static final String KEY_PRESSFILTERED = "pressfiltered";
	private static final String KEY_INTERVIEW = "interview";
	private static final String KEY_FILETIME = "filetime";

	/**
	 * Returns the same localized text, under the same resource key, that translateStatus uses as
	 * its fallback; setCardVisible relies on that equality to choose a row's buttons.
	 */
	public static String getNoFeedBack() {
		return ResManager.loadKDString("未反馈", "FilterFeedbackDetailPlugin_0", "tsc-tsirm-formplugin",
				new Object[0]);
	}

	/**
	 * Localized text that setFullName writes into the name label when a full name exists.
	 */
	public static String getLabelText() {
		return ResManager.loadKDString("反馈记录", "FilterFeedbackDetailPlugin_8", "tsc-tsirm-formplugin",
				new Object[0]);
	}

	/**
	 * Same resource key as translateStatus's conclusion "1", so setCardVisible can recognise that
	 * status by string equality.
	 */
	public static String getApproPriate() {
		return ResManager.loadKDString("合适", "FilterFeedbackDetailPlugin_1", "tsc-tsirm-formplugin",
				new Object[0]);
	}

	/**
	 * Same resource key as translateStatus's status "2" text, compared in setCardVisible.
	 */
	public static String getNotimefeedBack() {
		return ResManager.loadKDString("超期未反馈", "FilterFeedbackDetailPlugin_7", "tsc-tsirm-formplugin",
				new Object[0]);
	}

	/**
	 * Shared helper over the user entity; the urge action reads the screening handler's name and
	 * email through it using SELECT_PROPS.
	 */
	public static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");
	/**
	 * Permission item id passed to AppFileRightHelper.hasRight; click refuses both buttons when
	 * the check fails.
	 */
	public static final String MODIFY_PERM = "4715a0df000000ac";
	private static final String SELECT_PROPS = "id,name,email,phone";
	/**
	 * Appended to a yyyy-MM-dd string in recordTime to get the last second of the current day,
	 * which bounds the cache entry's lifetime.
	 */
	private static final String TIMESTR = " 23:59:59";
	/**
	 * Action id attached to the CloseCallBack of the interview-time page.
	 */
	private static final String SET_INTV_TIME_CALLBACK = "aaa";
	private static final String URL = "/?formId=tsirm_resumefilterir&type=list&list_formId=bos_list";
	/**
	 * Region name of the distributed cache shared by recordTime, which writes markers, and
	 * setRows, which reads them.
	 */
	private static final String CUSTOM_REGION = "customRegion";


	private static final String LABELAPONE = "labelap1";
	/**
	 * Placeholders in CONTENTHTML; getContentHtml replaces each with String.replace, so every
	 * occurrence is substituted, and a marker absent from the template leaves the text unchanged.
	 */
	private static final String FILENAME = "${fileName}";
	private static final String RECOMMENDMSG = "${recommendMsg}";
	private static final String NAMEMSG = "${name}";
	private static final String POSITION = "${position}";
	private static final String GROUPNAME = "${groupName}";
	private static final String SEX = "${sex}";
	private static final String YEARS = "${years}";
	/**
	 * Unit suffixes joined to the day, hour and minute counts in setFileTime.
	 */
	private static final String DTEXT = "d";
	private static final String HTEXT = "h";
	private static final String MINTEXT = "min";
	private static final String EDUCATION = "${education}";
	private static final String UNIVERSITY = "${university}";
	private static final String MAJOR = "${major}";
	private static final String CURTIME = "${curTime}";
	private static final String URLTEXT = "${url}";
	private static final String URLIVP = "${urlivp}";
	/**
	 * Columns read from tsirm_resumefilter; resscr is the join key to tsirm_filterrecommend and is
	 * not carried into the joined output.
	 */
	private static final String SELECT_PROPSONE = "id,recruitmentstage,filterhandlepeople,"
			+ "filterfeedbackcontime,filterfeedbackstatus,filterfeedbackconclusion,filteropinion,resscr,createtime";
	/**
	 * Newest screening records first, so the card entry lists rows in descending creation time.
	 */
	private static final String SELECTORDER = "createtime desc";
	private static final String CARDENTRYFLEXPANELAP = "cardentryflexpanelap1";
	private static final String LABELAP = "labelap4";
	/**
	 * Email body template for the urge action; the ${...} markers are filled by getContentHtml,
	 * with the feedback link placed in the table's action column.
	 */
	private static final String CONTENTHTML = "<!doctype html><html>" +
			"  <head>" +
			"   <title></title>" +
			"   <style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style>" +
			"  </head>" +
			"  <body>" +
			"   <div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\">" +
			"    <div id=\"business_type\" style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\">" +
			"     筛选催促通知" +
			"    </div>" +
			"    <div style=\"padding: 20px 30px;background: #fff\">" +
			"     <div id=\"header\"> <span id=\"intv_name_sender\">${fileName}，您好</span>" +
			"    </div>" +
			"     <div id=\"main_content\">" +
			"      <p></p>" +
			"      <p>请您尽快反馈如下简历，若觉得合适，我们将安排面试，谢谢！" +
			" </p>" +
			"      <p>${recommendMsg}</p>" +
			"      <div class=\"interview_table\">" +
			"       <div class=\"interview_table_onetable\">" +
			"        <div>" +
			"        <div>" +
			"          <table class=\"tbl_candidate\" cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">" +
			"           <tbody>" +
			"            <tr style=\"background: #F3F3F5;height: 34px\">" +
			"             <td class=\"intv_user_name\">姓名</td>" +
			"             <td class=\"intv_position_name\">应聘职位</td>" +
			"             <td class=\"intv_sex\">性别</td>" +
			"             <td class=\"intv_education\">学历</td>" +
			"             <td class=\"intv_university\">毕业院校</td>" +
			"             <td class=\"intv_major\">专业</td>" +
			"             <td class=\"intv_work_years\">工作年限</td><td class=\"intv_work_years\">操作</td>" +
			"            </tr>" +
			"            <tr>" +
			"             <td>${name}<br></td>" +
			"             <td>${position}<br></td>" +
			"             <td>${sex}<br></td>" +
			"             <td>${education}<br></td>" +
			"             <td>${university} <br></td>" +
			"             <td>${major}<br></td>" +
			"             <td>${years}<br></td><td><a href=\"${url}\"  id=\"replay_a\">反馈</a><br></td>" +
			"             </tr>" +
			"          </tbody>" +
			"          </table>" +
			"         </div>" +
			"        </div>" +
			"       </div>" +
			"       <p></p>" +
			"       <p style=\"text-align: right;\">${groupName}</p>" +
			"       <p style=\"text-align: right;\">${curTime}</p>" +
			"      </div>" +
			"     </div>" +
			"     <div id=\"footer\"></div>" +
			"    </div>" +
			"   </div>" +
			"   </body>" +
			"</html>";

	/**
	 * Default gender text in the email when the résumé or its gender is absent.
	 */
	public static String getUnKnowSex() {
		return ResManager.loadKDString("未知", "FilterFeedbackDetailPlugin_9", "tsc-tsirm-formplugin",
				new Object[0]);
	}

	@Override
	public void registerListener(EventObject evt) {
		// These keys match KEY_PRESSFILTER and KEY_INTERVIEW, which setCardVisible shows or hides
		// per row.
		super.registerListener(evt);
		this.addClickListeners(new String[]{"pressfilter"});
		this.addClickListeners(new String[]{"interview"});

	}

	/**
	 * Handles both row buttons. The permission check, app file load and lock validation run for
	 * either key before branching, so a refused permission stops everything with only a
	 * notification.
	 */
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The app file id arrives as a custom parameter of the form; the same parameter drives
		// afterCreateNewData.
		Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
		//判断是否有权限
		boolean hasRight = AppFileRightHelper.hasRight(appFileId, "tsirm", TSCRequestContext.getUserId(),
				FilterFeedbackDetailPlugin.MODIFY_PERM);
		if (!hasRight){
			this.getView().showErrorNotification(ResManager.loadKDString("您只能对有权限的应聘档案进行操作",
					"FilterFeedbackDetailPlugin_24", "tsc-tsirm-formplugin", new Object[0]));
			return;
		}
		DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
		String filestatus = appFile.getString("filestatus");
		//校验主记录是否被流程中或者被锁定
		List<Long> appFileIds = new ArrayList<>(1);
		appFileIds.add(appFileId);
		// The validation result holds errors when the file is in a workflow or locked; any error
		// blocks both actions, but it is checked only after the status test.
		ValidateResult validateResult = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds);
		List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
		if ("pressfilter".equals(key)) {
			// Any file status other than "A" is refused before the lock check.
			if (!"A".equals(filestatus)) {
				this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行催促反馈",
						"FilterFeedbackDetailPlugin_27", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			if (!allErrorInfo.isEmpty()) {
				this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行催促反馈",
						"FilterFeedbackDetailPlugin_28", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			int index = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity", index);
			// The row's filterhandler reference supplies the user id that receives both the email
			// and the platform notice.
			long interviewid = ((DynamicObject) intvEvl.get(KEY_FILTERHANDLER)).getLong("id");


			String title = ResManager.loadKDString("简历筛选催促-来自{0}",
					"FilterFeedbackDetailPlugin_21", "tsc-tsirm-formplugin",
					new Object[]{RequestContext.get().getUserName()});
			// Loads name and email of the handler; the email goes out as a one-element recipient
			// list.
			DynamicObject userDynamicObject = USER_HELPER.queryOne(FilterFeedbackDetailPlugin.SELECT_PROPS,
					new QFilter[]{new QFilter("id", "=", interviewid)});

			Object emailobj = userDynamicObject.get("email");
			// The task id stored per row by setRows feeds the email's detail link and the cache
			// key for this record.
			String resscrtaskid = intvEvl.get("resscrtaskid").toString();
			if (emailobj != null) {
				String email = emailobj.toString();
				List<String> emails = new ArrayList<>();
				emails.add(email);
				String fileName = userDynamicObject.getString("name");
				Object recommendMsg = intvEvl.get("txtfilterremarks");
				String contentHtml = getContentHtml(fileName, recommendMsg, appFile, resscrtaskid);
				sendMail(title, contentHtml, emails);
			} else {
				// Without an email only this error is shown; the platform notice and the cache
				// marker below are still produced.
				this.getView().showErrorNotification(
						ResManager.loadKDString("请设置面试官的邮箱地址。",
								"FilterFeedbackDetailPlugin_29", "tsc-tsirm-formplugin", new Object[0]));
			}
			// Sent in both branches, so the handler gets a message-center notice even when no
			// email went out.
			sendMessage(interviewid, title);
			// Writing the marker before refresh matters: the refresh rebuilds the rows, and
			// setRows reads this marker to swap the urge button for its pressed state. A
			// ParseException is only logged, and the refresh is then skipped.
			try {
				// 存入缓存
				recordTime(Long.parseLong(resscrtaskid), interviewid);
				this.getView().invokeOperation("refresh");
			} catch (ParseException e) {
				logger.error("pressfilter set pressErr", e);
			}
		} else if ("interview".equals(key)) {
			if (!"A".equals(filestatus)){
				this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行安排面试",
						"FilterFeedbackDetailPlugin_25", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			if (!allErrorInfo.isEmpty()) {
				this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行安排面试",
						"FilterFeedbackDetailPlugin_26", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			int index = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity", index);
			// The interview page receives this handler and the app file id; its close returns
			// through closedCallBack tagged with SET_INTV_TIME_CALLBACK.
			long interviewid = ((DynamicObject) intvEvl.get(KEY_FILTERHANDLER)).getLong("id");
			//通知简历筛选安排面试流程的面试信息设置页面
			SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(this.getView(), "tsirm_intvcalendar",
					InterviewTimeWayEnum.ENTRANCE_IRM, interviewid, appFile.getLong("id"),
					new CloseCallBack(this, FilterFeedbackDetailPlugin.SET_INTV_TIME_CALLBACK));
		}
	}

	/**
	 * Marks today's urge in the distributed cache. The key is the task id followed directly by the
	 * handler id as text, e.g. 123 and 45 give "12345"; the TTL is the whole seconds until
	 * 23:59:59 today, e.g. called at 22:00:00 it is 7199, so the marker expires at day's end.
	 */
	private void recordTime(
			Long resscrtaskid, long interviewid)
			throws ParseException {
		long curTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curTimeStr = sdf.format(new Date());
		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Reparsing the day string with TIMESTR yields the end-of-day instant in the default time
		// zone, the same zone used to format the date.
		Date todayDate = sdfToday.parse(curTimeStr + FilterFeedbackDetailPlugin.TIMESTR);
		DistributeSessionlessCache cache = getDistributeSessionlessCache();
		cache.put(resscrtaskid + "" + interviewid, ResManager.loadKDString("今日已反馈",
				"FilterFeedbackDetailPlugin_30", "tsc-tsirm-formplugin", new Object[0]),
				(int) (todayDate.getTime() / 1000 - curTime / 1000));
	}

	/**
	 * Builds a notice-type platform message to one user; the tag carries the full title with the
	 * sender's name, while the title itself is the short fixed text. The content link opens the
	 * screening list form.
	 */
	private void sendMessage(long interviewid, String title) {
		String Msgtitle = ResManager.loadKDString("简历筛选催促",
				"FilterFeedbackDetailPlugin_31", "tsc-tsirm-formplugin", new Object[0]);
		MessageInfo message = new MessageInfo();
		message.setType("notice");
		message.setTitle(Msgtitle);
		List<Long> interviewids = new ArrayList<>();
		interviewids.add(interviewid);
		message.setUserIds(interviewids);
		message.setSenderId(RequestContext.get().getCurrUserId());
		message.setSenderName(RequestContext.get().getUserName());
		message.setTag(title);
		// {0} is the current user's name and {1} a <br> break inserted into the localized text.
		String contextString = ResManager.loadKDString("申请人：{0}{1}请" +
						"你尽快反馈简历筛选结果，若觉得合适，我们将安排面试，谢谢。",
				"FilterFeedbackDetailPlugin_22", "tsc-tsirm-formplugin",
				new Object[]{RequestContext.get().getUserName(), "<br>"});
		message.setContent(contextString);
		String contentUrl = UrlService.getDomainContextUrl()
				+ "/?formId=tsirm_resumefilterir&type=list&list_formId=bos_list";
		message.setContentUrl(contentUrl);
		MessageCenterServiceHelper.sendMessage(message);
	}


	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}

	/**
	 * Each call asks the common cache factory for the CUSTOM_REGION region, so writer and reader
	 * address the same entries.
	 */
	public static DistributeSessionlessCache getDistributeSessionlessCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(FilterFeedbackDetailPlugin.CUSTOM_REGION);
	}

	/**
	 * Fills the template by successive replacement. Text from the app file, résumé and handler is
	 * HTML-escaped first; the date and the two URLs are inserted as produced.
	 */
	private String getContentHtml(String fileName, Object recommendMsg,
								  DynamicObject appFile, String resscrtaskid) {
		String contentHtml = FilterFeedbackDetailPlugin.CONTENTHTML;
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.FILENAME, escapeHtml(fileName));
		String recommendMsgStr = "";
		// The prefix is added only for a non-null, non-empty remark; otherwise the placeholder
		// becomes an empty string.
		if (recommendMsg != null && !recommendMsg.equals("")) {
			recommendMsgStr = ResManager.loadKDString("推荐留言:{0}",
					"FilterFeedbackDetailPlugin_23", "tsc-tsirm-formplugin",
					new Object[]{recommendMsg});
		}
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.RECOMMENDMSG, escapeHtml(recommendMsgStr));
		String name = appFile.getString("name");
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.NAMEMSG, escapeHtml(name));
		// This step requires the app file to carry a position reference; only its name may be
		// null.
		Object position = ((DynamicObject) appFile.get("position")).get("name");
		String positionStr = "";
		if (position != null) {
			positionStr = position.toString();
		}
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.POSITION, escapeHtml(positionStr));
		String groupName = "";
		// The group name falls back to empty when the position has no creating org.
		if (appFile.getDynamicObject("position").getDynamicObject("createorg") != null) {
			groupName = appFile.getDynamicObject("position").getDynamicObject("createorg")
					.get("name").toString();
		}
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.GROUPNAME, escapeHtml(groupName));
		String sexStr = getUnKnowSex();
		String workingyearsStr = "";
		String highesteducationStr = "";
		String highesteduschoolStr = "";
		String highestspecialtyStr = "";
		//cach中简历可能不存在，故需要判断空
		if (appFile.get("appres") != null) {
			if (appFile.getDynamicObject("appres").getDynamicObject("gender") != null) {
				sexStr = appFile.getDynamicObject("appres").getDynamicObject("gender")
						.getString("name");
			}
			// Work years are read as an int and turned into display text by ResumeAnalysisHelper.
			int workingyears = ((DynamicObject) appFile.get("appres")).getInt("workingyears");
			workingyearsStr = ResumeAnalysisHelper.getWorkYearShow(workingyears);
			Object highesteducation = null;
			// Education and school are references whose name is taken, each guarded against null;
			// the major below is a plain field converted with toString.
			DynamicObject highesteducationObj =((DynamicObject) appFile.get("appres")).getDynamicObject("highesteducation");
			if(highesteducationObj != null) {
				highesteducation = highesteducationObj.get("name");
			}
			if (highesteducation != null) {
				highesteducationStr = highesteducation.toString();
			}
			Object highesteduschool = null;
			DynamicObject highesteduschoolObj =((DynamicObject) appFile.get("appres")).getDynamicObject("highesteduschool");
			if(highesteduschoolObj != null) {
				highesteduschool = highesteduschoolObj.get("name");
			}
			if (highesteduschool != null) {
				highesteduschoolStr = highesteduschool.toString();
			}
			Object highestspecialty = ((DynamicObject) appFile.get("appres")).get("highestspecialty");
			if (highestspecialty != null) {
				highestspecialtyStr = highestspecialty.toString();
			}
		}
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.SEX, escapeHtml(sexStr));
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.YEARS, escapeHtml(workingyearsStr));
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.EDUCATION, escapeHtml(highesteducationStr));
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.UNIVERSITY, escapeHtml(highesteduschoolStr));
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.MAJOR, escapeHtml(highestspecialtyStr));
		// The current date from DateUtils fills the signature line, unescaped.
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.CURTIME, DateUtils.getDate());
		// The detail link targets this screening task, the list link the screening list.
		String url = IntvMailUtils.getFormDetailUrl("tsirm_resumefilterir", resscrtaskid);
		String allUrl = IntvMailUtils.getListUrl("tsirm_resumefilterir");
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.URLTEXT, url);
		contentHtml = contentHtml.replace(FilterFeedbackDetailPlugin.URLIVP, allUrl);
		return contentHtml;
	}

	/**
	 * Guava's HTML escaper replaces &, <, >, double quotes and apostrophes with entities.
	 */
	private static String escapeHtml(String text) {
		return HtmlEscapers.htmlEscaper().escape(text);
	}

	/**
	 * Sends content as an email through the message center: the notify type selects the email
	 * channel and the recipient list goes under the "email" parameter.
	 */
	public void sendMail(String title, String content, List<String> receiver) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setMessageTitle(new LocaleString(title));
		messageInfo.setMessageContent(new LocaleString(content));
		//设置通知类型
		messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber());
		//params 中，设置相应参数－邮箱地址、短信接收号码等
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
		//设置email参数
		map.put("email", receiver);
		messageInfo.setParams(map);
		MessageCenterServiceHelper.sendMessage(messageInfo);
	}

	/**
	 * Builds the card rows once when the form's data is created. The app file id from the show
	 * parameter selects screening records; nothing is filled when the file is not found.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
		DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
		if (appFile != null) {
			DynamicObject position = appFile.getDynamicObject("position");
			if (position != null) {
				Label lblPosName = (Label) this.getControl("lblposname");
				lblPosName.setText(position.getString("name"));
			}
			DynamicObject appRes = appFile.getDynamicObject("appres");
			setFullName(appRes);
			QFilter qFilter = new QFilter("appfile", "=", appFileId);

			// Screening rows are capped at 1000, newest first. All recommendation rows are read
			// unfiltered and left-joined on resscr = id, so a screening row without a
			// recommendation keeps a null dtfilterrecommendtime. try-with-resources closes the
			// three DataSets.
			try(DataSet rtDataSet = QueryServiceHelper.queryDataSet(
					"FilterFeedbackDetailPlugin_0",
					"tsirm_resumefilter",
					FilterFeedbackDetailPlugin.SELECT_PROPSONE,
					qFilter.toArray(),
					FilterFeedbackDetailPlugin.SELECTORDER,
					1000);
				DataSet fcDataSet = QueryServiceHelper.queryDataSet(
					"FilterFeedbackDetailPlugin_1",
					"tsirm_filterrecommend",
					"id,dtfilterrecommendtime",
					null,
					null);
				DataSet pageSet = rtDataSet.join(fcDataSet, JoinType.LEFT)
						.on( "resscr", "id").select(new String[]{"id","recruitmentstage", "filterhandlepeople",
								"filterfeedbackcontime", "filterfeedbackstatus",
								"filterfeedbackconclusion", "filteropinion", "createtime"},
						new String[]{"dtfilterrecommendtime"})
						.finish()) {
				// beginInit and endInit bracket the bulk fill; batchCreateNewEntryRow adds every
				// row collected in vs in one call.
				AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
				model.beginInit();
				// Each field must be added before rows set values for it; the index passed to
				// vs.set selects the card row.
				TableValueSetter vs = new TableValueSetter();
				vs.addField(KEY_FILTERTIME);
				vs.addField(KEY_LINKNAME);
				vs.addField(KEY_FILTERHANDLER);
				vs.addField(KEY_EVALTIME);
				vs.addField(KEY_FEEDBACKSTATUS);
				vs.addField(KEY_FILTERIDEA);
				vs.addField(KEY_FILTERSTATUS);
				vs.addField(DATE_FEEDBACKTIME);
				vs.addField(KEY_FILETIME);
				vs.addField("resscrtaskid");
				vs.addField("txtfilterremarks");
				Iterator<Row> iterator = pageSet.iterator();
				// beforeTime carries the previous row's formatted recommend time into the next
				// setRows call and starts empty, so the first row is never hidden.
				String beforeTime = "";
				int index = 0;
				while (iterator.hasNext()) {
					Row row = iterator.next();
					beforeTime = setRows(row, vs, index++, appFileId,beforeTime);
				}
				model.batchCreateNewEntryRow("entryentity", vs);
				model.endInit();
			} catch (Exception ex) {
				logger.error("FilterFeedbackListPlugin initView method error ", ex);
				throw ex;
			}
		}
	}

	/**
	 * Fills one card row and returns the recommend time text for the next row. It queries the
	 * screening task again and then its recommendation to get the remark, so each row costs up to
	 * two single-record queries.
	 */
	private String setRows(Row filterFeedBack, TableValueSetter vs,
						 int rowIndex, long appFileId,String beforeTime) {
		Date createTime = filterFeedBack.getDate("dtfilterrecommendtime");
		CardEntry cardEntry = this.getView().getControl("entryentity");
		long resscrtaskId = filterFeedBack.getLong("id");
		vs.set("resscrtaskid", resscrtaskId, rowIndex);
		QFilter[] filterCondition = new QFilter[]{new QFilter("id", "=", resscrtaskId)};
		DynamicObject dobj = QueryServiceHelper.queryOne("tsirm_resumefilter",
				"resscr", filterCondition);
		String txtfilterremarks = "";
		if (dobj != null) {
			long filterrecommendId = dobj.getLong(0);
			QFilter[] commend = new QFilter[]{new QFilter("id", "=", filterrecommendId)};
			DynamicObject commendobj = QueryServiceHelper.queryOne("tsirm_filterrecommend",
					"txtfilterremarks", commend);
			if (commendobj != null) {
				txtfilterremarks = commendobj.getString("txtfilterremarks");
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// When this row's recommend time, formatted as yyyy-MM-dd HH:mm:ss, equals the text
		// carried from the previous row, the row's recommendation panel and label are hidden.
		if (createTime != null) {
			vs.set(KEY_FILTERTIME, HRInteDateTimeUtil
					.formatDate("tsirm_filterrecommendtpl", "createtime",
							createTime), rowIndex);
			if (beforeTime.equals(sdf.format(createTime))) {
				cardEntry.setChildVisible(false,rowIndex, CARDENTRYFLEXPANELAP);
				cardEntry.setChildVisible(false,rowIndex, LABELAP);
			}
			beforeTime = HRInteDateTimeUtil
					.formatDate("tsirm_filterrecommendtpl", "createtime",
							createTime);
		} else {
			// With no recommend time the current time is shown, and no duration is computed below.
			vs.set(KEY_FILTERTIME, HRInteDateTimeUtil
					.formatDate("tsirm_filterrecommendtpl", "createtime",
							new Date()), rowIndex);
		}

		// A missing feedback time defaults to now, so an open task's duration runs from the
		// recommend time to now; setCardVisible later shows "-" for unanswered rows.
		Date filterfeedbackcontime = filterFeedBack.getDate(DATE_FEEDBACKTIME);
		if (filterfeedbackcontime == null) {
			filterfeedbackcontime = new Date();
		}
		vs.set(DATE_FEEDBACKTIME, HRInteDateTimeUtil
				.formatDate("tsirm_filterrecommendtpl", "createtime",
						filterfeedbackcontime), rowIndex);
		if (createTime != null) {
			setFileTime(vs, rowIndex, createTime, filterfeedbackcontime);
		}

		vs.set(KEY_LINKNAME, filterFeedBack.getLong("recruitmentstage"), rowIndex);
		vs.set(KEY_FILTERHANDLER, filterFeedBack
				.getLong("filterhandlepeople"), rowIndex);

		// Read again separately so the "%s 反馈" text appears only when a real feedback time exists,
		// unlike the defaulted value above.
		Date evalTime = filterFeedBack
				.getDate("filterfeedbackcontime");
		if (evalTime != null) {
			vs.set(KEY_EVALTIME, String.format(Locale.ROOT,
					ResManager.loadKDString("%s 反馈", "FilterFeedbackDetailPlugin_6",
							"tsc-tsirm-formplugin", new Object[0]), sdf.format(evalTime)), rowIndex);
		}

		String fiFbStatus = filterFeedBack.getString("filterfeedbackstatus");
		String fiFbConclusion = filterFeedBack.getString("filterfeedbackconclusion");

		String feedbackStatus = translateStatus(fiFbStatus, fiFbConclusion);
		vs.set(KEY_FEEDBACKSTATUS, feedbackStatus, rowIndex);
		vs.set(KEY_FILTERIDEA, filterFeedBack.getString("filteropinion"), rowIndex);
		vs.set(KEY_FILTERSTATUS, transferToStatus(fiFbStatus, fiFbConclusion), rowIndex);
		// A marker written by recordTime today for this task and handler makes setCardVisible show
		// the pressed state.
		DistributeSessionlessCache cache = getDistributeSessionlessCache();
		String cacheValue = (String) cache.get(resscrtaskId + ""
				+ filterFeedBack.getLong("filterhandlepeople"));
		if (!"".equals(txtfilterremarks)) {
			vs.set("txtfilterremarks", txtfilterremarks, rowIndex);
		}
		setCardVisible(vs, rowIndex, cardEntry, feedbackStatus, cacheValue);
		return beforeTime;
	}

	/**
	 * Hides per-row controls by status text: "合适" keeps only the interview button; unanswered or
	 * overdue keeps the urge button, or its pressed state if today's marker exists, and replaces
	 * the feedback time with "-"; any other status hides all three.
	 */
	private void setCardVisible(TableValueSetter vs, int rowIndex, CardEntry cardEntry, String feedbackStatus, String cacheValue) {
		if (getApproPriate().equals(feedbackStatus)) {
			cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTER);
			cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTERED);
		} else if (getNoFeedBack().equals(feedbackStatus) || getNotimefeedBack().equals(feedbackStatus)) {
			cardEntry.setChildVisible(false, rowIndex, KEY_INTERVIEW);
			vs.set(DATE_FEEDBACKTIME, "-", rowIndex);
			if (HRStringUtils.isEmpty(cacheValue)) {
				cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTERED);
			} else {
				cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTER);
			}
		} else {
			cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTER);
			cardEntry.setChildVisible(false, rowIndex, KEY_INTERVIEW);
			cardEntry.setChildVisible(false, rowIndex, KEY_PRESSFILTERED);
		}
	}

	/**
	 * Formats the recommend-to-feedback span. Whole days only when hours are a nonzero multiple of
	 * 24, e.g. exactly 48h gives "2d"; under 24h as hours and minutes, e.g. 3h25m gives "3h25min";
	 * otherwise days, hours and minutes, e.g. 26h5m gives "1d2h5min".
	 */
	private void setFileTime(TableValueSetter vs, int rowIndex, Date createTime, Date filterfeedbackcontime) {
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		long diff = filterfeedbackcontime.getTime() - createTime.getTime();
		long hour = diff / nh;
		String feedbackTime;
		if ((hour % 24 == 0) && hour != 0) {
			feedbackTime = hour / 24 + FilterFeedbackDetailPlugin.DTEXT;
		} else if (hour < 24) {
			feedbackTime = diff / nh + FilterFeedbackDetailPlugin.HTEXT + diff % nh / nm + FilterFeedbackDetailPlugin.MINTEXT;
		} else {
			feedbackTime = (diff / nd + FilterFeedbackDetailPlugin.DTEXT) + (diff % nd / nh +
					FilterFeedbackDetailPlugin.HTEXT) + (diff % nd % nh / nm + FilterFeedbackDetailPlugin.MINTEXT);
		}
		vs.set(KEY_FILETIME, feedbackTime, rowIndex);
	}

	/**
	 * Without a résumé full name both the name label and LABELAPONE are hidden; with one, the
	 * label shows the fixed text from getLabelText.
	 */
	private void setFullName(DynamicObject appRes) {
		String fullName = null;
		if (appRes != null){
			fullName = appRes.getString("fullname");
		}
		if (HRStringUtils.isNotEmpty(fullName)) {
			Label lblName = (Label) this.getControl(FilterFeedbackDetailPlugin.KEY_NAME);
			lblName.setText(getLabelText());
		} else {
			this.getView().setVisible(false,FilterFeedbackDetailPlugin.KEY_NAME,FilterFeedbackDetailPlugin.LABELAPONE);
		}
	}

	/**
	 * Maps the status to a numeric string for filterstatus: with status "3" and a single-character
	 * conclusion the character is incremented, e.g. "1" becomes "2" and "4" becomes "5";
	 * otherwise, including a null conclusion, the result is "1".
	 */
	private String transferToStatus(String fiFbStatus, String fiFbConclusion) {
		String status = "1";
		if (fiFbConclusion == null) {
			return status;
		}
		if ("3".equals(fiFbStatus) && fiFbConclusion.length() == 1) {
			return Character.toString((char) (fiFbConclusion.charAt(0) + 1));
		}
		return status;
	}

	/**
	 * Status "3" maps conclusions 1 to 4 to their texts and status "2" to the overdue text;
	 * everything else, including unknown conclusions, falls back to the unanswered text. These
	 * resource keys match the static getters compared in setCardVisible.
	 */
	private String translateStatus(String status, String conclusion) {
		String statusDesc = null;
		if ("3".equals(status)) {
			switch (conclusion) {
				case "1":
					statusDesc = ResManager.loadKDString("合适", "FilterFeedbackDetailPlugin_1",
							"tsc-tsirm-formplugin", new Object[0]);
					break;
				case "2":
					statusDesc = ResManager.loadKDString("不合适", "FilterFeedbackDetailPlugin_2",
							"tsc-tsirm-formplugin", new Object[0]);
					break;
				case "3":
					statusDesc = ResManager.loadKDString("转职位", "FilterFeedbackDetailPlugin_3",
							"tsc-tsirm-formplugin", new Object[0]);
					break;
				case "4":
					statusDesc = ResManager.loadKDString("待定", "FilterFeedbackDetailPlugin_4",
							"tsc-tsirm-formplugin", new Object[0]);
					break;
				default:
					break;
			}
		} else if ("2".equals(status)) {
			statusDesc = ResManager.loadKDString("超期未反馈", "FilterFeedbackDetailPlugin_7",
					"tsc-tsirm-formplugin", new Object[0]);
		}
		if (statusDesc == null) {
			statusDesc = ResManager.loadKDString("未反馈", "FilterFeedbackDetailPlugin_0",
					"tsc-tsirm-formplugin", new Object[0]);
		}
		return statusDesc;
	}

}
