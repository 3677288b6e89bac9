/*
 * Backs a card-entry list of the resume-screening tasks for one application file. Each row shows a
 * task's feedback status, the time taken to respond, the recommend remark and the opinion, and
 * offers actions to chase the handler or to arrange an interview. Before binding, initView joins
 * the file's screening tasks with their recommend records and fills one entry row per joined row
 * through setViewData, which also decides which buttons and labels each row shows. Clicking the
 * chase control emails the handler an HTML notice built by getHtmlContent and getContentHtml,
 * posts a message-center notice and caches a flag that lasts until the end of the day. The refresh
 * that follows reads that flag and shows the already-chased label in place of the chase button.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * @Description: 简历筛选 - 已反馈列表
 */
public class ResumeFilterFeedbackListIRPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(ResumeFilterFeedbackListIRPlugin.class);

    /**
     * Used only when setItemViewData receives a LocalDateTime; Date values are formatted through
     * HRInteDateTimeUtil instead.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Columns read from tsirm_resumefilter in initView; resscr is the column joined against the
     * recommend record's id.
     */
    private static String RESUME_TASK_SELECT_FIELD =
            "id,resscr,recruitmentstage,filterfeedbackconclusion,filterhandlepeople,filterfeedbackstatus,"
                    + "filterfeedbackcontime,filteropinion";

    private static final String SORT_ORDER = " desc";

    /**
     * Entry field that receives the conclusion code, while filterfeedbackstatus receives its
     * localized name.
     */
    private static final String FL_FEEBACK_STATUS = "flfeebackstatus";

    /**
     * Unit suffixes joined into the elapsed-time text built in setViewData, giving forms such as
     * 1d2h15min.
     */
    private static final String DTEXT = "d";

    private static final String HTEXT = "h";

    private static final String MINTEXT = "min";

    private static final String KEY_FILETIME = "filetime";

    private static final String KEY_INTERVIEW = "interview";

    private static final String KEY_PRESSFILTER = "pressfilter";

    /**
     * Container hidden in every row when the grandparent view's entity is tsirm_hireapprovalsg.
     */
    private static final String OP_FLEX = "cardentryflexpanelap1";

    /**
     * Control that stays visible in place of the chase button once the cache holds a flag for the
     * row's task and handler.
     */
    private static final String KEY_PRESSFILTERED = "pressfiltered";

    private static final String TXT_FILTERREMARKS = "txtfilterremarks";

    private static final int LIMIT_SIZE = 50;

    private static final String APP_FILE_ID = "appFileId";

    /**
     * Elapsed-time text kept when a row has no recommend time, because nothing can then be
     * subtracted.
     */
    private static final String TIMESTRS = "12.5h";

    /**
     * 页面提示标签
     */
    private static final String PAGE_TIPSTAG_PROPERTIES = "tipstag";

    /**
     * 创建人，面试官 查询字段
     */
    private static final String USER_SELECT_FIELD = "id,name,email,phone";
    /**
     * Path appended to the domain context URL to form the link carried by the message-center
     * notice.
     */
    private static final String MESSURL = "/?formId=tsirm_resumefilterir&type=list&list_formId=bos_list";

    private static final String BR = "<br>";

    private static final String TIMESTR = " 23:59:59";
    /**
     * Cache region shared by the writer in click and the reader in setViewData; both must use it
     * for the chased flag to be seen.
     */
    private static final String CUSTOMREGION = "customRegion";

    /**
     * Placeholder tokens embedded in getHtmlContent and substituted in getContentHtml with
     * String.replace, which replaces every occurrence of a token.
     */
    private static final String FILENAME = "${fileName}";
    private static final String RECOMMENDMSG = "${recommendMsg}";
    private static final String NAMEMSG = "${name}";
    private static final String POSITION = "${position}";
    private static final String GROUPNAME = "${groupName}";
    private static final String SEX = "${sex}";
    private static final String YEARS = "${years}";
    private static final String EDUCATION = "${education}";
    private static final String UNIVERSITY = "${university}";
    private static final String MAJOR = "${major}";
    private static final String CURTIME = "${curTime}";
    private static final String URL = "${url}";
    private static final String URLIVP = "${urlivp}";

    /**
     * Shared helper for bos_user, used in click to read the handler's name and email.
     */
    public static final HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");

    /**
     * Text stored as the chased flag; setViewData only tests whether the cached value is empty,
     * never its content.
     */
    public String getTodayReply() {
        return ResManager.loadKDString("今日已反馈","ResumeFilterFeedbackListIRPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
    }
    /**
     * These status labels are compared with each row's localized status name in setViewData, so
     * the branch chosen depends on the strings matching exactly.
     */
    public String getNotReply(){
        return ResManager.loadKDString("未反馈","ResumeFilterFeedbackListIRPlugin_1", "tsc-tsirm-formplugin", new Object[0]);
    }
    public String getSuit(){
        return ResManager.loadKDString("合适","ResumeFilterFeedbackListIRPlugin_2", "tsc-tsirm-formplugin", new Object[0]);
    }
    public String getOutReply(){
        return ResManager.loadKDString("超期未反馈","ResumeFilterFeedbackListIRPlugin_3", "tsc-tsirm-formplugin", new Object[0]);
    }
    public String getNotKnow(){
        return ResManager.loadKDString("未知","ResumeFilterFeedbackListIRPlugin_4", "tsc-tsirm-formplugin", new Object[0]);
    }

    /**
     * Builds the notice email template: a banner, a greeting with the handler's name, the optional
     * recommend message, a one-row candidate table with a feedback link, and the organisation name
     * and date at the bottom. Every ${...} token comes from the constants above and is filled in
     * by getContentHtml.
     */
    public String getHtmlContent(){
        StringBuilder htmlContent = new StringBuilder();
        htmlContent.append("<!doctype html><html>");
        htmlContent.append("  <head>");
        htmlContent.append("   <title></title>");
        htmlContent.append("   <style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style>");
        htmlContent.append("  </head>");
        htmlContent.append("  <body>");
        htmlContent.append("   <div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\">");
        htmlContent.append("    <div id=\"business_type\" style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\">");
        htmlContent.append("     筛选催促通知");
        htmlContent.append("    </div>");
        htmlContent.append("    <div style=\"padding: 20px 30px;background: #fff\">");
        htmlContent.append("     <div id=\"header\"> <span id=\"intv_name_sender\">"+FILENAME+"，您好</span>");
        htmlContent.append("    </div>");
        htmlContent.append("     <div id=\"main_content\">");
        htmlContent.append("      <p></p>");
        htmlContent.append("      <p>请您尽快反馈如下简历，若觉得合适，我们将安排面试，谢谢！ </p>");
        htmlContent.append("      <p>"+RECOMMENDMSG+"</p>");
        htmlContent.append("      <div class=\"interview_table\">");
        htmlContent.append("       <div class=\"interview_table_onetable\">");
        htmlContent.append("        <div>");
        htmlContent.append("        <div>");
        htmlContent.append("          <table class=\"tbl_candidate\" cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">");
        htmlContent.append("           <tbody>");
        htmlContent.append("            <tr style=\"background: #F3F3F5;height: 34px\">");
        htmlContent.append("             <td class=\"intv_user_name\">姓名</td>");
        htmlContent.append("             <td class=\"intv_position_name\">应聘职位</td>");
        htmlContent.append("             <td class=\"intv_sex\">性别</td>");
        htmlContent.append("             <td class=\"intv_education\">学历</td>");
        htmlContent.append("             <td class=\"intv_university\">毕业院校</td>");
        htmlContent.append("             <td class=\"intv_major\">专业</td>");
        htmlContent.append("             <td class=\"intv_work_years\">工作年限</td><td class=\"intv_work_years\">操作</td>");
        htmlContent.append("            </tr>");
        htmlContent.append("            <tr>");
        htmlContent.append("             <td>"+NAMEMSG+"<br></td>");
        htmlContent.append("             <td>"+POSITION+"<br></td>");
        htmlContent.append("             <td>"+SEX+"<br></td>");
        htmlContent.append("             <td>"+EDUCATION+"<br></td>");
        htmlContent.append("             <td>"+UNIVERSITY+" <br></td>");
        htmlContent.append("             <td>"+MAJOR+"<br></td>");
        htmlContent.append("             <td>"+YEARS+"<br></td><td><a href=\""+URL+"\"  id=\"replay_a\">反馈</a><br></td>");
        htmlContent.append("             </tr>");
        htmlContent.append("          </tbody>");
        htmlContent.append("          </table>");
        htmlContent.append("         </div>");
        htmlContent.append("        </div>");
        htmlContent.append("       </div>");
        htmlContent.append("       <p></p>");
        htmlContent.append("       <p style=\"text-align: right;\">"+GROUPNAME+"</p>");
        htmlContent.append("       <p style=\"text-align: right;\">"+CURTIME+"</p>");
        htmlContent.append("      </div>");
        htmlContent.append("     </div>");
        htmlContent.append("     <div id=\"footer\"></div>");
        htmlContent.append("    </div>");
        htmlContent.append("   </div>");
        htmlContent.append("   </body></html>");
        return htmlContent.toString();
    }

    @Override
    public  void registerListener(EventObject e) {
        // Only the chase and interview controls get click handling here; the already-chased label
        // raises no click.
        super.registerListener(e);
        this.addClickListeners(KEY_PRESSFILTER);
        this.addClickListeners(KEY_INTERVIEW);
    }

        @Override
        public void click(EventObject evt) {
            // The application file and its lock check are loaded on every click, before the key is
            // tested, so both actions share the same data and checks.
            Control control = (Control)evt.getSource();
            String key = control.getKey();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long appFileId = (Long) formShowParameter.getCustomParam(APP_FILE_ID);
            DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
            List<Long> appFileIds = new ArrayList(2);
            appFileIds.add(appFileId);
            // A non-empty error list from this check means the file is in a process or locked, and
            // either action is then refused.
            ValidateResult validateResult = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds);
            List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
            String filestatus = appFile.getString("filestatus");
            if (KEY_PRESSFILTER.equals(key)) {
                // Chasing is allowed only when filestatus equals "A"; any other value shows the
                // error and stops before anything is sent.
                if (!"A".equals(filestatus)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行催促反馈。", "ResumeFilterBillList_9", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }

                if (!allErrorInfo.isEmpty()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行催促反馈。", "ResumeFilterBillList_10", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }

            // The handler comes from the entry's current row, which must hold a filterhandlepeople
            // object, since its id is read without a null check.
            int index = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity",index);
            long interviewid =  ((DynamicObject)intvEvl.get("filterhandlepeople")).getLong("id");
                String title = ResManager.loadKDString("简历筛选催促-来自{0}", "ResumeFilterFeedbackListIRPlugin_16", "tsc-tsirm-formplugin", new Object[]{RequestContext.get().getUserName()});

                // The handler's user record supplies the name used in the greeting and the email
                // that decides whether a mail is sent.
                DynamicObject userDynamicObject = userHelper.queryOne(USER_SELECT_FIELD, new QFilter[]{(new QFilter("id", "=", interviewid))});
                String email = userDynamicObject.getString("email");
                // resscrtaskid was written into the row by setViewData and is reused here for the
                // feedback link and for the cache key.
                String resscrtaskid = intvEvl.get("resscrtaskid").toString();
                // Without an email only an error notification is shown, yet the message-center
                // notice, the cache flag and the refresh below still run.
                if(!HRStringUtils.isEmpty(email)){
                    List<String> emails = new ArrayList<>();
                    emails.add(email);
                    String fileName = userDynamicObject.getString("name");
                    Object recommendMsg = intvEvl.get(TXT_FILTERREMARKS);
                    String contentHtml = getContentHtml(fileName,recommendMsg,appFile,resscrtaskid);
                    sendMail(title,contentHtml,emails);
                }else {
                    this.getView().showErrorNotification(ResManager.loadKDString("请设置面试官的邮箱地址。", "ResumeFilterFeedbackListIRPlugin_17", "tsc-tsirm-formplugin", new Object[0]));
                }
                // The in-system notice goes to the handler alone, with the current user as sender
                // and a link built from MESSURL to the screening list.
                MessageInfo message = new MessageInfo();
                message.setType("notice");
                String titleMsg = ResManager.loadKDString("简历筛选催促", "ResumeFilterFeedbackListIRPlugin_18", "tsc-tsirm-formplugin", new Object[0]);
                message.setTitle(titleMsg);
                List<Long> interviewids = new ArrayList<>();
                interviewids.add(interviewid);
                message.setUserIds(interviewids);
                message.setSenderId(RequestContext.get().getCurrUserId());
                message.setSenderName(RequestContext.get().getUserName());
                message.setTag(title);
                message.setContent(ResManager.loadKDString("申请人：{0}</br>请你尽快反馈简历筛选结果，若觉得合适，我们将安排面试，谢谢。", "ResumeFilterFeedbackListIRPlugin_19", "tsc-tsirm-formplugin", new Object[]{RequestContext.get().getUserName()}));
                String contentUrl = UrlService.getDomainContextUrl() + MESSURL;
                message.setContentUrl(contentUrl);
                MessageCenterServiceHelper.sendMessage(message);

                // The flag expires at the end of the local day: the TTL is whole seconds from now
                // to 23:59:59.999, so a click at 23:00:00.400 gives 3599. The key joins the task
                // id and handler id as text, so task 101 with handler 7 gives 1017.
                long curTime = System.currentTimeMillis();
                LocalDateTime endOfDay = LocalDateTime.now().with(LocalTime.MAX);
                Date todayDate = Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant());
                DistributeSessionlessCache cache = getDistributeSessionlessCache();
                cache.put(resscrtaskid+""+interviewid,
                        getTodayReply(),(int)(todayDate.getTime() / 1000 - curTime / 1000));
                // Refreshing rebinds the list, so setViewData reads the new flag and swaps the
                // chase button for the already-chased label.
                this.getView().invokeOperation("refresh");


            } else if (KEY_INTERVIEW.equals(key)) {
                // Arranging an interview applies the same status and lock checks as chasing, each
                // with its own message.
                if (!"A".equals(filestatus)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行安排面试", "ResumeFilterFeedbackListIRPlugin_20", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }

                if (allErrorInfo.size() != 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行安排面试", "ResumeFilterFeedbackListIRPlugin_21", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity",index);
                // The interview page gets the same current-row handler id as the chase action.
                long interviewid =  ((DynamicObject)intvEvl.get("filterhandlepeople")).getLong("id");

                // Opens the interview calendar page for this handler and application file, with
                // the recruitment-management entrance.
                SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(this.getView(),
                        "tsirm_intvcalendar", InterviewTimeWayEnum.ENTRANCE_IRM, interviewid, appFile.getLong("id"));
            }
        }

    /**
     * Fills the template from getHtmlContent for one candidate. Every text value is HTML-escaped
     * before substitution, while the detail URL is inserted as is. Missing data falls back to
     * empty text, except sex, which defaults to the unknown label.
     */
    public String getContentHtml(String fileName,Object recommendMsg, DynamicObject appFile, String resscrtaskid){
        String contentHtml = getHtmlContent();
        contentHtml = contentHtml.replace(FILENAME,StringEscapeUtils.escapeHtml4(fileName));
        String recommendMsgStr = "";
        // A null or empty remark leaves the recommend line blank; otherwise the remark is placed
        // after a localized label.
        if(recommendMsg != null && !recommendMsg.equals("")){
            recommendMsgStr = ResManager.loadKDString("推荐留言：{0}", "ResumeFilterFeedbackListIRPlugin_22", "tsc-tsirm-formplugin", new Object[]{recommendMsg});
        }

        contentHtml = contentHtml.replace(RECOMMENDMSG,StringEscapeUtils.escapeHtml4(recommendMsgStr));
        String name = appFile.getString("name");
        contentHtml = contentHtml.replace(NAMEMSG,StringEscapeUtils.escapeHtml4(name));
        DynamicObject position = (DynamicObject)appFile.get("position");
        String positionStr = "";
        String groupName = "";
        // The group name comes from the position's creating organisation and is looked up only
        // when the file has a position.
        if(position != null){
            positionStr = position.get("name").toString();
            if(appFile.getDynamicObject("position").getDynamicObject("createorg") != null){
                groupName = appFile.getDynamicObject("position").getDynamicObject("createorg").get("name").toString();
            }

        }
        contentHtml = contentHtml.replace(POSITION,StringEscapeUtils.escapeHtml4(positionStr));
        contentHtml = contentHtml.replace(GROUPNAME,StringEscapeUtils.escapeHtml4(groupName));
        String sexStr = getNotKnow();
        String workingyearsStr = "";
        String highesteducationStr = "";
        String highesteduschoolStr = "";
        String highestspecialtyStr = "";

        // Resume fields are read only when the file links a resume; working years are formatted by
        // ResumeAnalysisHelper, and education, school and specialty fall back to empty text.
        if ( appFile.get("appres") != null){
            if(appFile.getDynamicObject("appres").getDynamicObject("gender") != null){
                sexStr =  appFile.getDynamicObject("appres").getDynamicObject("gender").getString("name");
            }


            int workingyears = ((DynamicObject)appFile.get("appres")).getInt("workingyears");
            workingyearsStr = ResumeAnalysisHelper.getWorkYearShow(workingyears);
            Object highesteducation = null;
            DynamicObject highesteducationObj = ((DynamicObject)appFile.get("appres")).getDynamicObject("highesteducation");
            if(highesteducationObj!=null) {
                 highesteducation = highesteducationObj.get("name");
            }

              if(highesteducation != null) {
                  highesteducationStr = highesteducation.toString();
              }
            Object highesteduschool = null;
            DynamicObject highesteduschoolObj = ((DynamicObject)appFile.get("appres")).getDynamicObject("highesteduschool");
            if(highesteduschoolObj != null){
                highesteduschool = highesteduschoolObj.get("name");
            }
            if(highesteduschool != null) {
                highesteduschoolStr = highesteduschool.toString();
            }

            // Specialty is read as a plain value and converted with toString, unlike education and
            // school, which are read through their referenced object's name.
            Object  highestspecialty = ((DynamicObject)appFile.get("appres")).get("highestspecialty");
            if (highestspecialty != null){
                highestspecialtyStr = highestspecialty.toString();
               }
        }
        contentHtml = contentHtml.replace(SEX,StringEscapeUtils.escapeHtml4(sexStr));
        contentHtml = contentHtml.replace(YEARS,StringEscapeUtils.escapeHtml4(workingyearsStr));
        contentHtml = contentHtml.replace(EDUCATION,StringEscapeUtils.escapeHtml4(highesteducationStr));
        contentHtml = contentHtml.replace(UNIVERSITY,StringEscapeUtils.escapeHtml4(highesteduschoolStr));
        contentHtml = contentHtml.replace(MAJOR,StringEscapeUtils.escapeHtml4(highestspecialtyStr));
        // The date at the bottom of the mail is today's date in ISO yyyy-MM-dd form.
        contentHtml = contentHtml.replace(CURTIME, LocalDate.now().toString());

      // The feedback link opens this task's detail form; the list URL is computed for the URLIVP
      // token.
      String url  = IntvMailUtils.getFormDetailUrl("tsirm_resumefilterir",resscrtaskid);
      String allUrl = IntvMailUtils.getListUrl("tsirm_resumefilterir");
      contentHtml= contentHtml.replace(URL,url);
      contentHtml= contentHtml.replace(URLIVP,allUrl);
        return contentHtml;

    }

    /**
     * Sends through the message center on the email channel only; recipients travel in the params
     * map under the email key, and the title and content are wrapped as LocaleString.
     */
    public static void sendMail(String title, String content, List<String> receiver) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageTitle(new LocaleString(title));
        messageInfo.setMessageContent(new LocaleString(content));
        messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber());
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("email", receiver);
        messageInfo.setParams(map);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 获取缓存
     */

    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        // The writer in click and the reader in setViewData both go through this method, so they
        // share the customRegion region.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CUSTOMREGION);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The form must be opened with an appFileId custom parameter, which is unboxed to a
        // primitive long before initView runs.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        long appFileId = (Long) formShowParameter.getCustomParam(APP_FILE_ID);
        initView(appFileId);
    }

    /**
     * 初始化展示
     */
    private void initView(Long appFileId) {

        // Only tasks of this application file are read, newest created first.
        QFilter[] filterCondition = new QFilter[1];
        filterCondition[0] = new QFilter("appfile", "=", appFileId);

        DataSet rtDataSet = QueryServiceHelper.queryDataSet("tsirm_resumefilter", "tsirm_resumefilter",
                RESUME_TASK_SELECT_FIELD, filterCondition,"createtime desc");

        // All recommend records are read without a filter; the left join keeps those whose id
        // matches a task's resscr, and a task without one keeps a null recommend time.
        DataSet fcDataSet =
                QueryServiceHelper.queryDataSet("tsirm_filterrecommend", "tsirm_filterrecommend", "id,dtfilterrecommendtime,txtfilterremarks",
                        null, null);

        // The joined rows carry the task columns in LEFT_FIELD plus the recommend time from
        // RIGHT_FIELD.
        DataSet pageSet =
                rtDataSet.join(fcDataSet, JoinType.LEFT).on("resscr", "id")
                        .select(LEFT_FIELD,
                                RIGHT_FIELD)
                        .finish();


        // Counting consumes a DataSet, so the count is taken on a copy and the original is kept
        // for filling the rows.
        DataSet dataSet = pageSet.copy();
        int size = Iterators.size(dataSet);
        dataSet.close();
        // 列表已经无数据
        if (size == 0) {
            // With no rows, the tip is set and the data set closed before returning, so no entry
            // rows are created.
            Label tipsLabel = (Label) getControl(PAGE_TIPSTAG_PROPERTIES);
            tipsLabel.setText(ResManager.loadKDString("暂无筛选数据", "FilterFeedbackListPlugin_2", "tsc-tsrbs-formplugin", new Object[0]));
            pageSet.close();
            return;
        }
        // Rows are created up front in one batch; rowIndex maps each position to a created row,
        // and defIndex walks through it, advanced once at the end of each setViewData call.
        int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", size);

        AtomicInteger defIndex = new AtomicInteger(0);

        CardEntry cardEntry = this.getControl("entryentity");

        // Formatted recommend time of the previous row, carried between setViewData calls to group
        // rows that share a time; it is empty before the first row.
        String beforeTime = "";

        while (pageSet.hasNext()) {
            Row row = pageSet.next();
            beforeTime = setViewData(row,rowIndex, defIndex, cardEntry,appFileId,beforeTime);
        }
        pageSet.close();
            }


    /**
     * 设置viewData
     */
    private <T> void setItemViewData(String propertiesKey, T t, int[] rowIndex, AtomicInteger defIndex,
                                     CardEntry cardEntry, Object ignore, String ext) {
        // The ignore argument is null in every call in this class, so only a null value hides the
        // control in the current row. Dates are formatted like the recommend time, LocalDateTimes
        // with DATE_PATTERN plus the ext suffix, and any other value is set as is.
        if (t == null || ignore instanceof Number && (Long) ignore == 0) {
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], propertiesKey);
        } else if (t instanceof Date) {
            this.getModel().setValue(propertiesKey, HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime",
                    (Date) t), rowIndex[defIndex.get()]);
        } else if (t instanceof LocalDateTime) {
            this.getModel().setValue(propertiesKey,
                    DateTimeFormatter.ofPattern(DATE_PATTERN).format(((LocalDateTime) t).withNano(0)) + ext,
                    rowIndex[defIndex.get()]);
        } else {
            this.getModel().setValue(propertiesKey, t, rowIndex[defIndex.get()]);
        }
    }

    /**
     * Fills the entry row at rowIndex[defIndex] from one joined row and returns that row's
     * formatted recommend time for the next call. It sets the task fields, looks up the recommend
     * remark, derives the status and elapsed time, and shows or hides the chase, already-chased
     * and interview controls according to the view mode, the status and the cache flag.
     */
    private String setViewData(Row row,int[] rowIndex, AtomicInteger defIndex, CardEntry cardEntry,long appFileId,String beforeTime){
        Date createTime = null;
        createTime = row.getDate("dtfilterrecommendtime");

        long resscrtaskId = row.getLong("id");
        setItemViewData("resscrtaskid", resscrtaskId, rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        QFilter[] filterCondition = new QFilter[1];
        filterCondition[0] = new QFilter("id", "=", resscrtaskId);
        // The remark takes two point queries per row, first the task's resscr and then that
        // recommend record's txtfilterremarks; it stays empty when either lookup finds nothing.
        DynamicObject dobj = QueryServiceHelper.queryOne("tsirm_resumefilter", "resscr", filterCondition);
        String txtfilterremarks = "";
        if (dobj != null) {
            long filterrecommendId = dobj.getLong(0);
            QFilter[] commend = new QFilter[1];
            commend[0] = new QFilter("id", "=", filterrecommendId);
            DynamicObject commendobj = QueryServiceHelper.queryOne("tsirm_filterrecommend", "txtfilterremarks", commend);
            if (commendobj != null) {
                txtfilterremarks = commendobj.getString(0);
            }

        }

        // Rows without a recommend time change no grouping controls and leave beforeTime as it
        // was.
        if (createTime != null) {

            String createStr = HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime", createTime);
            // A row with the same formatted time as the row before hides labelap41 and
            // cardentryflexpanelap8; a row that starts a new time hides cardentryflexpanelap11
            // instead.
            if (beforeTime.equals(createStr)) {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], "labelap41");
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], "cardentryflexpanelap8");
            } else {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], "cardentryflexpanelap11");
            }
            beforeTime = createStr;
        }

        // 招聘环节
        setItemViewData("recruitmentstage", row.getLong("recruitmentstage") + StringUtils.EMPTY,
                rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        // 推荐时间

        if (row.getDate("dtfilterrecommendtime") != null) {
            setItemViewData("dtfilterrecommendtime", HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime",
                    row.getDate("dtfilterrecommendtime")), rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        }
        // 筛选推荐人,面试官
        setItemViewData("filterhandlepeople", row.getLong("filterhandlepeople"),
                rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        // 已反馈简历状态
        ResumeFilterConstants.ConclusionStatus conclusionStatus;
        // Feedback status "2" takes precedence and maps to the overdue conclusion; otherwise the
        // conclusion code selects the enum value.
        if ("2".equals(row.get("filterfeedbackstatus"))) {
            // 2： 已反馈 ——超期未反馈
            conclusionStatus = ResumeFilterConstants.ConclusionStatus.CONCLUSION_OUTTIME;
        } else {
            conclusionStatus = ResumeFilterConstants.ConclusionStatus.getEnum(row.getString("filterfeedbackconclusion"));
        }
        // The status shown is the conclusion's localized name, and the same text is compared later
        // with getNotReply, getOutReply and getSuit.
        setItemViewData("filterfeedbackstatus", ResManager.loadKDString(conclusionStatus.getStatusName().loadKDString(), conclusionStatus.getTag(), "tsc-tsrbs-formplugin", new Object[0]),
                rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        //反馈状态详情
        setItemViewData(FL_FEEBACK_STATUS, conclusionStatus.getCode(), rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        // 反馈用时
        String feedbackTime = TIMESTRS;
        // Without a conclusion time, the elapsed time runs up to now, so unanswered rows show how
        // long they have waited.
        Date filterfeedbackcontime= row.getDate("filterfeedbackcontime");
        if(filterfeedbackcontime == null){
            filterfeedbackcontime = new Date();
        }
        if(row.getDate("dtfilterrecommendtime")!= null){
            long nh = 60 * 60 * 1000;// 一小时的毫秒数
            long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
            long nm = 60 * 1000;// 一分钟的毫秒数
            long diff = filterfeedbackcontime.getTime() - row.getDate("dtfilterrecommendtime").getTime();
            // Whole days are shown when the hours are a non-zero multiple of 24 (48h10min gives
            // 2d, with minutes dropped). Hours and minutes are shown under a day (5h30min gives
            // 5h30min, 25min gives 0h25min). Days, hours and minutes are shown otherwise (26h15min
            // gives 1d2h15min).
            long hour = diff / nh;
            if (hour % 24 == 0 && hour != 0) {
                feedbackTime = (hour / 24) + DTEXT;
            } else if (hour < 24) {
                feedbackTime = diff / nh + HTEXT + (diff % nh) / nm + MINTEXT;
            } else {
                feedbackTime = (diff / nd) + DTEXT + (diff % nd) / nh + HTEXT + (diff % nd % nh) / nm + MINTEXT;
            }

            }
         setItemViewData(KEY_FILETIME,feedbackTime,rowIndex,defIndex,cardEntry,null,StringUtils.EMPTY);
         // 已反馈 合适 显示反馈时间列
        String  feedbackStatus =ResManager.loadKDString(conclusionStatus.getStatusName().loadKDString(),conclusionStatus.getTag(),"tsc-tsrbs-formplugin", new Object[0]);
        // In read-only mode, or under a parent form tsirm_resumefilterir, all three actions are
        // hidden; unanswered and overdue rows show "-" as the conclusion time, and other rows show
        // the time itself.
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String formId = this.getView().getFormShowParameter().getParentFormId();
        if(OperationStatus.VIEW.equals(operationStatus) || "tsirm_resumefilterir".equals(formId)){
            if(getNotReply().equals(feedbackStatus) || getOutReply().equals(feedbackStatus)){
                setItemViewData("filterfeedbackcontime", "-", rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
            }else {
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
            }
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTER);
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTERED);
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_INTERVIEW);

        }else{
            // In edit mode, a suitable result keeps only the interview action. Unanswered or
            // overdue rows hide the interview action and show either the chase button or, when a
            // flag is cached, the already-chased label. Any other result hides all three.
            if(getSuit().equals(feedbackStatus)){
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTER);
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTERED);
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);

            }else if(getNotReply().equals(feedbackStatus) || getOutReply().equals(feedbackStatus)){

                DistributeSessionlessCache cache = getDistributeSessionlessCache();
                // The key must be built as in click, the task id followed by the handler id, or
                // the flag written there is not found.
                String cacheValue = (String) cache.get(resscrtaskId+""+ row.getLong("filterhandlepeople"));
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_INTERVIEW);
                if(HRStringUtils.isEmpty(cacheValue)){
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTERED);
                }else {
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTER);

                }
                setItemViewData("filterfeedbackcontime", "-", rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);

            }else {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTER);
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_INTERVIEW);
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], KEY_PRESSFILTERED);
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);

            }

        }
        // When the grandparent view is a tsirm_hireapprovalsg form, the OP_FLEX container is
        // hidden too; this runs after the mode checks, so it applies in both modes.
        if(null!=this.getView().getParentView()){
        IFormView parentView = this.getView().getParentView().getParentView();
            if(null != parentView){
                String entityId = parentView.getEntityId();
                if("tsirm_hireapprovalsg".equals(entityId)){
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], OP_FLEX);
                }
        }
        }

        // 反馈意见
       String  filteropinion = row.getString("filteropinion");
        // An empty opinion becomes "-"; a null one is passed through unchanged and so hides the
        // opinion control in setItemViewData.
        if("".equals(filteropinion)){
            filteropinion = "-";
        }
        // The remark is written only when one was found, so rows without one keep whatever the new
        // entry row holds.
        if(!"".equals(txtfilterremarks)){
        setItemViewData(TXT_FILTERREMARKS, txtfilterremarks, rowIndex,
                defIndex, cardEntry, null, StringUtils.EMPTY);
                }

                setItemViewData("filteropinion", filteropinion, rowIndex, defIndex, cardEntry, null, StringUtils.EMPTY);
        // Advanced last, so every setter above addresses the same row.
        defIndex.getAndIncrement();
        return beforeTime;

}

    /**
     * Declared after their use in initView; as static fields they are initialised with the class,
     * before any instance method can run.
     */
    private static final String[] LEFT_FIELD = {"id", "recruitmentstage", "filterhandlepeople",
            "filterfeedbackstatus", "filterfeedbackcontime", "filteropinion", "filterfeedbackconclusion"};
    private static final String[] RIGHT_FIELD = {"dtfilterrecommendtime"};
}
