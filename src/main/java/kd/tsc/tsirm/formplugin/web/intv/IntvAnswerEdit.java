/*
 * Runs the page where a candidate answers an interview invitation, reached with the custom
 * parameters appfileTaskId and phone. Before binding, checkAuth encrypts the phone of the
 * application linked to that task and compares it with the phone parameter. A mismatch shows only
 * a no-permission message. Otherwise initVisible picks the expired, cancelled, unanswered or
 * answered layout. While the form is open, propertyChanged toggles the refusal areas,
 * beforeDoOperation blocks an incomplete submit, and afterDoOperation stores a successful answer
 * on the task, notifies the interview arranger and writes an operation record, or resets the form
 * on modify.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

/**
 * @Description: 面试应答页面插件
 */
public class IntvAnswerEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

  public static final String NONJOINFLEX = "nonjoinflex";//原因填写区域
  public static final String ANSWERFLEX = "answerflex";//是否参加面试区域
  public static final String JOINGROUP = "joingroup";//是否参加_名称
  public static final String BUTTONAP = "buttonap";//提交按钮
  public static final String JOINFLEXAP = "joinflexap";//应答信息显示区域
  public static final String JOINSTATUS = "joinstatus";//应答状态名称
  public static final String SPECIFICREASON = "refusalcause";//拒绝原因补充填写
  public static final String INTVOUTTIME = "intvouttime";//面试过期提醒区域
  public static final String LBL_SHOWOUTTIME = "outtimemsg";//过期提示文字label
  public static final String REFUSERESON = "refusereson";//拒绝原因处理
  public static final String RECRURSN = "recrursn";//申请表的拒绝原因
  public static final String MODIFYAP = "modifyap";//修改应答信息
  public static final String IMG_ANSWER = "imganswer";//面试应答图片
  public static final String INTERVIEWARRANGER = "interviewarranger";//面试安排者
  public static final String INTERVIEWTITLE = "interviewtitle"; //面试标题
  /**
   * Each selected refusal reason's base data id is compared with this value in
   * initRefusalCauseVisible; a match shows the free-text refusal cause and makes it mandatory.
   */
  public static final long OTHERNUM = 1030030l;//其他的选择值

  public static final String NOTICE = "notice";//消息提醒类型，通知
  /**
   * Field on the application task that points to the application, whose phone, name and status are
   * read by several methods.
   */
  public static final String APPLICATION = "application";//应聘人员关联字段

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    this.addClickListeners(BUTTONAP, MODIFYAP);
    MulBasedataEdit refuseresonControl = this.getView().getControl(REFUSERESON);
    if (!Objects.isNull(refuseresonControl)) {
      refuseresonControl.addBeforeF7SelectListener(this);
    }
  }

  @Override
  public void beforeBindData(final EventObject e) {
    super.beforeBindData(e);
    // A failed phone check reuses the expiry notice area for the no-permission text and hides
    // every answer control, so initVisible is never reached.
    boolean checkAuthRes = checkAuth();
    if (checkAuthRes) {
      initVisible();
    } else {
      this.getView().setVisible(true,INTVOUTTIME,LBL_SHOWOUTTIME);
      this.getView().setVisible(false,JOINSTATUS,MODIFYAP,ANSWERFLEX,IMG_ANSWER);
      Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
      label.setText(ResManager.loadKDString("暂无查看权限，请检查地址是否正确。", "IntvAnswerEdit_0", "tsc-tsirm-formplugin"));
    }
  }

  /**
   * Passes only when the encrypted form of the task's application phone equals the phone parameter
   * exactly, so the parameter must already carry the encrypted value; any other case returns
   * false.
   */
  public boolean checkAuth() {
    boolean res = false;
    String appfilePhone = getAppfilePhone();
    String appfilePhoneSec = EncryptionDecryptUtil.getEncryptStr(appfilePhone);
    String appPhoneSecParamValue = getAppPhoneSec();
    if (appfilePhoneSec.equals(appPhoneSecParamValue)) {
      return true;
    }
    return res;
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    // Only the refusal-reason selector is redirected, to the list form bos_listf7_tsc; other F7
    // fields keep their default list.
    BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
    String key = source.getKey();
    //拒绝原因过滤
    if (REFUSERESON.equals(key)) {
      ListShowParameter refuseresonControl = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
      refuseresonControl.setFormId("bos_listf7_tsc");
    }
  }

  /**
   * Returns the empty string when the task is not found or has no linked application; otherwise it
   * returns the application's phone field.
   */
  public String getAppfilePhone() {
    String appfilePhone = "";
    Long appfileTaskId = getAppfileTaskId();
    DynamicObject appFileTaskDO = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(appfileTaskId);
    if (appFileTaskDO == null) {
      return appfilePhone;
    }
    if (appFileTaskDO.getDynamicObject(APPLICATION) == null) {
      return appfilePhone;
    }
    appfilePhone = appFileTaskDO.getDynamicObject(APPLICATION).getString("phone");
    return appfilePhone;
  }

  /**
   * Loads the full task record on every call; checkIntvTime and afterDoOperation each query it
   * anew.
   */
  public DynamicObject getIntvDynamicObject() {
    Long appfileTaskId = getAppfileTaskId();
    return IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(appfileTaskId);
  }

  /**
   * The id is parsed from the parameter's string form, so both numeric and text values work; it
   * stays 0 when the parameter is absent, and a non-numeric value throws NumberFormatException.
   */
  public Long getAppfileTaskId() {
    FormShowParameter formShowParameter = getView().getFormShowParameter();
    final Map<String, Object> customParams = formShowParameter.getCustomParams();
    Long appfileTaskId = 0L;
    if (customParams.get("appfileTaskId") != null) {
      appfileTaskId = Long.parseLong(customParams.get("appfileTaskId").toString());
    }
    return appfileTaskId;
  }

  /**
   * 获取手机号码加密信息
   */
  public String getAppPhoneSec() {
    // Returns the raw phone parameter, or the empty string when it is absent; checkAuth compares
    // it with the encrypted phone.
    String appPhoneSec = "";
    FormShowParameter formShowParameter = getView().getFormShowParameter();
    final Map<String, Object> customParams = formShowParameter.getCustomParams();
    if (customParams.get("phone") != null) {
      appPhoneSec = customParams.get("phone").toString();
    }
    return appPhoneSec;
  }

  /**
   * 状态显示
   */
  public void initVisible() {
    // Only the answer, task status and application fields are loaded; if no task is found the
    // default layout stays unchanged.
    DynamicObject appfileTask = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(getAppfileTaskId(), "applicationanswer,taskstatus,application");
    if (appfileTask == null) {
      return;
    }
    Label nameLabel = (Label) this.getControl("labelap");
    // For an application named Li the label reads "Li，", and it is left blank when there is no
    // name.
    nameLabel.setText(appfileTask.getString("application.name") == null ? "" : appfileTask.getString("application.name").concat("，"));
    String answerState = appfileTask.getString("applicationanswer");
    String appfileTaskStatus = appfileTask.getString("taskstatus");//获取面试状态
    // Expiry is tested before cancellation, so an interview that has already started shows the
    // expired message even when its status is B.
    boolean checkIntvTime = checkIntvTime();
    //判断两个状态
    if (!checkIntvTime) {
      this.getView().setVisible(true,INTVOUTTIME,LBL_SHOWOUTTIME);
      this.getView().setVisible(false,JOINSTATUS,MODIFYAP,ANSWERFLEX,IMG_ANSWER);
      Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
      label.setText(ResManager.loadKDString("该面试安排已过期。", "IntvAnswerEdit_5", "tsc-tsirm-formplugin"));
      return;
    }

    // 面试已取消
    if (appfileTaskStatus.equals("B")) {
      this.getView().setVisible(true,INTVOUTTIME,LBL_SHOWOUTTIME);
      this.getView().setVisible(false,JOINSTATUS,MODIFYAP,ANSWERFLEX,IMG_ANSWER);
      Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
      label.setText(ResManager.loadKDString("面试已取消", "IntvAnswerEdit_6", "tsc-tsirm-formplugin"));
      return;
    }

    //入参是是/否时状态判断
    if (answerState.equals("A")) {
      this.getView().setVisible(false,NONJOINFLEX,JOINFLEXAP,SPECIFICREASON,INTVOUTTIME);
      this.getView().setVisible(true,ANSWERFLEX);
    } else if (answerState.equals("B")) {
      String msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_1", "tsc-tsirm-formplugin");
      Label label = (Label) this.getControl(JOINSTATUS);
      label.setText(msgStr);
      this.getView().setVisible(false,ANSWERFLEX,INTVOUTTIME);
      this.getView().setVisible(true,JOINFLEXAP);
    } else {
      String msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_2", "tsc-tsirm-formplugin");
      Label label = (Label) this.getControl(JOINSTATUS);
      label.setText(msgStr);
      this.getView().setVisible(false,ANSWERFLEX,INTVOUTTIME);
      this.getView().setVisible(true,JOINFLEXAP);
    }
  }

  /**
   * Reads the interview date and the separate start-time value from the task's interview group,
   * and lets IntvDateUtil decide whether that moment is before now. The method returns true only
   * while the interview has not yet begun.
   */
  public boolean checkIntvTime() {
    boolean inTime = false;
    final DynamicObject intvDynamicObject = getIntvDynamicObject();
    final DynamicObject group = intvDynamicObject.getDynamicObject("intvgroup");
    Date intvStartTime = group.getDate("intvdate");
    Long intvStartTimeLong = group.getLong("intvstarttime");
    boolean begun = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);
    if (!begun) {
      inTime = true;
    }
    return inTime;
  }

  @Override
  public void propertyChanged(PropertyChangedArgs evt) {
    super.propertyChanged(evt);
    // Only the first entry of the change set is read, which is enough for a single-value radio
    // field.
    String name = evt.getProperty().getName();//获取属性标识
    if (JOINGROUP.equals(name)) {
      ChangeData changeData = evt.getChangeSet()[0];
      String newValue = (String) changeData.getNewValue(); // 是否参加面试 单选 1 ：是  2：否
      // 判断现在的值是否为否
      if ("2".equals(newValue)) {
        this.getView().setVisible(true, NONJOINFLEX);
      } else {
        this.getView().setVisible(false, NONJOINFLEX);
      }
    }
    // Each change to the refusal reasons re-evaluates whether the free-text cause is shown and
    // required.
    if (REFUSERESON.equals(name)) {
      this.initRefusalCauseVisible();
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate operate = (FormOperate) args.getSource();
    final String key = operate.getOperateKey();
    // The empty-reason check for a refusal runs before the "3" check. Value "3" is the unanswered
    // state set by modify, so a submit without a new choice is cancelled.
    if ("submit".equals(key)) {
      //拒绝且未选择拒绝原因进行提示
      DynamicObject dataEntity = getModel().getDataEntity();
      String joinResult = dataEntity.getString(JOINGROUP);
      DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
      if (refusereson.isEmpty() && "2".equals(joinResult)) {
        this.getView().showErrorNotification(ResManager.loadKDString("请选择“拒绝原因”。", "IntvAnswerEdit_8", "tsc-tsirm-formplugin"));
        args.setCancel(true);
        return;
      }
      if ("3".equals(joinResult)) {
        this.getView().showErrorNotification(ResManager.loadKDString("请选择“是否参加面试”。", "IntvAnswerEdit_7", "tsc-tsirm-formplugin"));
        args.setCancel(true);
        return;
      }
    }
  }

  @Override
  public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
    final String key = afterDoOperationEventArgs.getOperateKey();
    // Runs only after a successful submit, so the validation in beforeDoOperation has already
    // passed.
    if ("submit".equals(key) && operationResult.isSuccess()) {
      //是否参加面试
      DynamicObject dataEntity = getModel().getDataEntity();
      String joinResult = dataEntity.getString(JOINGROUP);//是否参加面试 单选 1 ：是  2：否
      Label label = (Label) this.getControl(JOINSTATUS);
      final DynamicObject intvDynamicObject = getIntvDynamicObject();//移动面试信息
      final DynamicObject application = intvDynamicObject.getDynamicObject(APPLICATION);//招聘申请表
      final DynamicObject argintv = intvDynamicObject.getDynamicObject("argintv");//面试记录
      DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);//拒绝原因
      this.getView().setVisible(false,ANSWERFLEX);
      this.getView().setVisible(true,JOINFLEXAP);
      String msgStr = getShowMsg(joinResult);
      //更新申请任务面试应答结果
      DynamicObject appfileTask = IntvAppfileTaskHelper.getInstance().queryAppTaskInfo(getAppfileTaskId());
      // "1" is stored as answer B and every other choice as C, the same codes initVisible uses to
      // pick the status text.
      appfileTask.set("applicationanswer", "1".equals(joinResult) ? "B" : "C");
      //拒绝原因处理
      appfileTask.set(RECRURSN, refusereson);
      appfileTask.set(SPECIFICREASON, this.getModel().getValue(SPECIFICREASON));
      IntvAppfileTaskHelper.getInstance().updateTasks(appfileTask);
      label.setText(msgStr);
      //通知发送给面试安排者
      sendHrMessage(argintv.getDynamicObject(INTERVIEWARRANGER).getLong("id"),
              application.getString("name"), msgStr, argintv.getString(INTERVIEWTITLE));
      //操作记录-应答
      String refusalcause = this.getModel().getValue(SPECIFICREASON).toString();
      // An accept record is written for "1" and a refuse record for "2", together with the reasons
      // and free text. No other value writes a record.
      if ("1".equals(joinResult)) {
        IntvOpRecordService.getInstance().replyAcceptOR(application, argintv.getString("interviewtitle"));
      }
      if ("2".equals(joinResult)) {
        IntvOpRecordService.getInstance().replyRefuseOR(application, refusereson, refusalcause, argintv.getString("interviewtitle"), this.getView());
      }
    }
    // Modify returns the form to the unanswered state: it hides the refusal and answered areas,
    // clears the free text and reasons, and sets the choice to "3" so that submit is blocked until
    // a new answer is picked.
    if ("modify".equals(key)) {
      this.getView().setVisible(false,NONJOINFLEX,JOINFLEXAP,SPECIFICREASON);
      this.getView().setVisible(true,ANSWERFLEX);
      this.getView().setVisible(false,NONJOINFLEX);
      this.getModel().setValue(SPECIFICREASON, "");
      this.getModel().getDataEntity();
      this.getModel().setValue(REFUSERESON, null);//清除拒绝原因单据体
      this.getModel().setValue(JOINGROUP, "3");

    }
  }

  /**
   * 返回状态码对应字符串
   */
  public String getShowMsg(String joinResult) {
    String msgStr = "";
    if ("1".equals(joinResult)) {
      //该位应聘者参加面试
      msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_1", "tsc-tsirm-formplugin");
    } else {
      msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_2", "tsc-tsirm-formplugin");
    }
    return msgStr;
  }

  /**
   * 初始化拒绝原因的显示
   */
  public void initRefusalCauseVisible() {
    DynamicObject dataEntity = getModel().getDataEntity();
    DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
    //有选择其他则显示拒绝时补充填写
    boolean showRefusalCause = false;
    // Every selected reason is checked. One match with OTHERNUM is enough, and duplicates change
    // nothing.
    for (DynamicObject dynamicObject : refusereson) {
      if (dynamicObject.getDynamicObject("fbasedataid").getLong("id") == OTHERNUM) {
        showRefusalCause = true;
      }
    }
    if (showRefusalCause) {
      this.getView().setVisible(true, SPECIFICREASON);
      TextEdit textEdit = (TextEdit) this.getView().getControl(SPECIFICREASON);
      textEdit.setMustInput(true);
    } else {
      this.getView().setVisible(false, SPECIFICREASON);
      this.getModel().setValue(SPECIFICREASON, "");
      TextEdit textEdit = (TextEdit) this.getView().getControl(SPECIFICREASON);
      textEdit.setMustInput(false);
    }
  }

  /**
   * @Description: 发送消息
   */
  private Long sendHrMessage(Long hrId, String appFileName, String answerResult, String intvTitle) {
    // Builds a notice with a single recipient and sender id 0, using the same localized text for
    // title and tag. The template's {0}, {1} and {2} are filled with the candidate name, the
    // answer text and the interview title. The id returned by
    // MessageCenterServiceHelper.sendMessage is passed back.
    MessageInfo message = new MessageInfo();
    // 消息类型
    message.setType(NOTICE);
    // 消息主题
    message.setTitle(ResManager.loadKDString("答复通知", "IntvAnswerEdit_4", "tsc-tsirm-formplugin"));
    // 消息接收人
    List<Long> hrIds = Lists.newArrayList();
    hrIds.add(hrId);
    message.setUserIds(hrIds);
    // 发送者id 系统消息默认发送者为0
    message.setSenderId(0L);
    message.setTag(ResManager.loadKDString("答复通知", "IntvAnswerEdit_4", "tsc-tsirm-formplugin"));
    // 消息内容
    message.setContent(ResManager.loadKDString("{0}答复{1}您安排的{2}", "IntvAnswerEdit_3", "tsc-tsirm-formplugin",appFileName, answerResult, intvTitle));
    return MessageCenterServiceHelper.sendMessage(message);
  }
}
