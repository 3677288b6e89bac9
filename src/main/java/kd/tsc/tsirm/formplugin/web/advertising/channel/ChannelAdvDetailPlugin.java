/*
 * Runs the detail page of a channel recruitment advert: it gates opening, fills the header area,
 * and reacts to toolbar operations, tab switches, F7 lookups and field changes. preOpenForm checks
 * function and data permission for opens coming from a workflow task, forces view status and sets
 * the caption. beforeBindData and afterBindData write derived header values and apply the view
 * state, then reset the dirty flag so the close check in beforeItemClick only sees user edits.
 * Operation results are dispatched in afterDoOperation, which usually refreshes the page and
 * writes "datachange"="1" into the parent page cache. The page-cache key "tabadvertaudit" holds
 * the approval card list page id, which tabSelected and afterRefresh read.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ChannelDetailViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.formplugin.service.AdvertService;
import kd.tsc.tsirm.formplugin.web.advertising.AdvertFormHelper;
import kd.tsc.tsrbd.business.application.external.auth.BizHRCSDataPermissionService;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 表单插件-渠道招聘广告详情
 */
public class ChannelAdvDetailPlugin extends HRCoreBaseBillEdit implements TabSelectListener, BeforeF7SelectListener {

    /**
     * Used as the resource-key prefix for the "发起审批" message in afterSaveWithNoAudit, giving the
     * key "<class name>_0".
     */
    private static final String MODULE = ChannelAdvDetailPlugin.class.getName();

    @Override
    public void registerListener(EventObject evt) {
        // Registers the plugin itself as listener, so toolbar item clicks reach beforeItemClick,
        // tab switches reach tabSelected, and lookups on the two registered fields reach
        // beforeF7Select.
        super.registerListener(evt);
        Toolbar mainToolbar = this.getView().getControl("tbmain");
        mainToolbar.addItemClickListener(this);
        //标题页签
        Tab appTabs = this.getView().getControl("tabap");
        appTabs.addTabSelectListener(this);
        // f7点击条件设置
        BasedataEdit recRuscene = (BasedataEdit) this.getControl("recruscene");
        recRuscene.addBeforeF7SelectListener(this);
        BasedataEdit workaddr = (BasedataEdit) this.getControl("workaddr");
        workaddr.addBeforeF7SelectListener(this);
        // Clicks on this icon reach click(), which hides the disabled-channel banner.
        Vector control = (Vector) this.getControl("vectorap");
        control.addClickListener(this);
    }

    //打开单据详情页面 操作实现和界面设置核心方法
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter formShowParameter = (BillShowParameter) e.getFormShowParameter();
        // Only opens whose app id is "wftask" go through these checks. The order is function
        // permission, then a pkId must be present, then data permission on that record. A missing
        // pkId gets the same function-permission message.
        if ("wftask".equals(formShowParameter.getAppId())){
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),"tsirm","tsirm_advertdetailex","47150e89000000ac");
            if (!hasPerm){
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("你没有“招聘广告”的“查询”功能权限，请联系管理员。", "ChannelAdvDetailPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            Object pkId = formShowParameter.getCustomParam("pkId");
            if (null == pkId){
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("你没有“招聘广告”的“查询”功能权限，请联系管理员。", "ChannelAdvDetailPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // pkId is parsed with Long.parseLong, so a non-numeric value throws instead of
            // cancelling.
            boolean hasDataPerm = hasDataPermission(Long.parseLong(pkId.toString()));
            if (!hasDataPerm){
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("你没有“招聘广告”的“查询”数据权限，请联系管理员。", "ChannelAdvDetailPlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // Rewrites the app id and forces both bill status and page status to view, so a
            // task-launched open can never edit.
            formShowParameter.setAppId("tsirm");
            formShowParameter.setBillStatus(BillOperationStatus.VIEW);
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        Object status = formShowParameter.getCustomParam("status");

        // The caption is only replaced when the caller passes status "VIEW". A workflow open that
        // passes no status is forced to view above but keeps the default caption.
        if ("VIEW".equals(status)) {
            //查看态
            formShowParameter.setStatus(OperationStatus.VIEW);
            //详情页标题栏应该为广告名称
            String advertName = (String) formShowParameter.getCustomParam("caption");
            // With no "caption" parameter, the name is read from tsirm_advertdetailex by pkId. If
            // pkId is missing or no record is found, the method returns and the default caption
            // stays.
            if (HRStringUtils.isBlank(advertName)) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertdetailex");
                Object pkId = formShowParameter.getCustomParam("pkId");
                if (null == pkId) {
                    return;
                }
                DynamicObject dynamicObject = serviceHelper.queryOne("name", Long.parseLong(pkId.toString()));
                if (null == dynamicObject) {
                    return;
                }
                advertName = dynamicObject.getString("name");
            }
            // {0} takes the advert name, e.g. name "Java Developer" gives "广告详情-Java Developer".
            formShowParameter.setCaption(ResManager.loadKDString("广告详情-{0}", "ChannelAdvDetailPlugin_1", "tsc-tsirm-formplugin", advertName));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Everything written between beginInit and endInit is written while the model is in init
        // mode.
        super.beforeBindData(evt);
        //进入页面自动启动动态属性的初始化事件
        getModel().beginInit();
        //初始化广告标题栏
        this.renderHeadData();
        // 渲染初始化部门/单位
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        //获取自定义参数
        String customParam = (String) this.getView().getFormShowParameter().getCustomParam("from");
        // A non-empty "from" parameter is shown to the user as a tip message.
        if (HRStringUtils.isNotEmpty(customParam)){
            getView().showTipNotification(customParam);
        }
        // Clears the dirty flag after the header values are written, so the close confirmation
        // does not treat them as user changes.
        getModel().setDataChanged(false);
        AdvertPublishHelper.setPosOrgAndBu(this.getView(), position);
        //关闭动态属性的初始化事件
        getModel().endInit();
    }
    /**
     * 渲染表头标题区域数据
     */
    private void renderHeadData() {
        // Assumes the advert has a channel and a position. Either one being null makes the
        // dereferences below throw.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 设置广告名称
        OrmLocaleValue advName = (OrmLocaleValue) dataEntity.get("fullname");
        this.getModel().setValue("title_name", advName);
        // 获取渠道文本
        DynamicObject channel = dataEntity.getDynamicObject("channel");
        // 设置渠道名称
        this.getModel().setValue("channel_text", channel.get("name"));
        // 设置提示信息
        this.getModel().setValue("warntext", String.format(ResManager.loadKDString("%s渠道已禁用，请选择其他渠道或联系管理员。", "ChannelAdvDetailPlugin_0", "tsc-tsirm-formplugin", new Object[0]), channel.getString("name")));
        //获取渠道状态
        boolean channelStatus = channel.getBoolean("enable");
        // 设置渠道禁用提示隐藏或显示
        this.getView().setVisible(!channelStatus, "channeldisableflex");
        // 设置标题区域的悬赏文本
        long reward = dataEntity.getLong("reward");
        //隐藏货币符号，有悬赏时再显示
        this.getView().setVisible(false, "currencysign");
        // Reward text and currency sign are only set and shown for a positive reward.
        if (reward > 0){
            // 获取悬赏模板
            String formatVal = IntrecoPageHelper.getRewardTpl(dataEntity);
            //获取悬赏金额文本控件
            Label rewardLabel = (Label) this.getControl("title_reward");
            // String.format receives the long reward as its only argument, so the template from
            // getRewardTpl must take it.
            rewardLabel.setText(String.format(formatVal, reward));
            //设置悬赏币别的符号
             DynamicObject currency = this.getModel().getDataEntity().getDynamicObject("rewardcurrency");
             this.getView().setVisible(Boolean.TRUE,"currencysign");
             Label label = (Label) this.getControl("currencysign");
             label.setText(currency.getString("sign"));
        }
        // 设置标题区域的积分文本
        long rewardPoint = dataEntity.getLong("rewardpoint");
        // The points text is set only for a positive value. Otherwise title_rewardpoint keeps
        // whatever its control already shows.
        if (rewardPoint > 0) {
            // 获取积分模板
            String rewardPointText = IntrecoPageHelper.getRewardPointTpl(dataEntity);
            // 获取积分文本控件
            Label rewardPointLabel = (Label) this.getControl("title_rewardpoint");
            rewardPointLabel.setText(rewardPointText);
        }
        //设置岗位显示标准：xx岗位（岗位编码）
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        // Uses full-width parentheses, e.g. name "Engineer" and number "P001" give
        // "Engineer（P001）".
        String positionName = position.getString("name") + "（" + position.getString("number") + "）";
        this.getModel().setValue("position_name", positionName);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // ChannelDetailViewState decides which layout fields are shown. The context applies it to
        // this view.
        ChannelDetailViewState pageViewState = new ChannelDetailViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(pageViewState, this.getView());
        //控制布局字段显隐
        pageAdvertContext.changePageByState();
        // 确保绑定数据时不会触发数据改变事件
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 获取当前数据
        DynamicObject advert = this.getModel().getDataEntity(true);
        if ("startadvert".equals(operateKey)) {
            // 启用广告时拦截
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) { // 许可禁止时拦截操作
                    this.getView().showErrorNotification((String) verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }
        // Preview uses the id of the current record and does not cancel the operation.
        if (HRStringUtils.equals(operateKey, "advpreview")) {
            AdvertBusinessHelper.previewAdvert(this.getView(), advert.getLong("id"));
        } else if (HRStringUtils.equals(operateKey, "savewithnoaudit")){
            //校验操作人
            boolean validResult = AdvertPublishHelper.validateOperator(getView());
            if (!validResult){
                args.setCancel(true);
            }
        }
    }

    //单据详情页面操作点击
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        if ("startadvert".equals(operationKey)) {
            // 启用广告时提示
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    // 即将到期或者已经到期的提示操作
                    getView().showTipNotification((String)verifyCert.get("message"));
                }
            }
        }
        // Edit and pending-publish modify need the "modify" view lock only when the channel needs
        // no audit. Failing to take the lock cancels the click.
        if (HRStringUtils.equals(operationKey, "edit") || HRStringUtils.equals(operationKey,"waitpubmodify")) {
            // 获取当前数据
            DynamicObject advert = this.getModel().getDataEntity(true);
            if (!AdvertConfigHelper.needAuditByChannel(advert)) {
                // 渠道无需审核时，需先取得修改锁
                boolean lock = IntrecoPageHelper.isTakeViewLock(getView(), "modify");
                if (!lock) {
                    evt.setCancel(true);
                }
            }
        } else if (HRStringUtils.equals(operationKey,"close")){
            // 以下是检测数据是否被改变
            if (this.getModel().getDataChanged() && IntrecoPageHelper.getPageStatus(this.getView()).getValue() == OperationStatus.VIEW.getValue()) {
                AdvertBusinessHelper.showCustomConfirm(this.getModel().getChangeDesc(), this, this.getView());
                evt.setCancel(true);
            }
        }
    }

    /**
     * 数据改变后关闭的二次确认回调
     * @param messageBoxClosedEvent 消息框关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        int resultValue = messageBoxClosedEvent.getResult().getValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer on the prompt with callback id "datachange" closes the page. Any other
        // answer leaves it open.
        if (resultValue == MessageBoxResult.Yes.getValue()) {
            if (StringUtils.equals("datachange", callBackId)) {
                this.getView().invokeOperation("close");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // stopadvert and refreashadvert take the else branch. The other keys are dispatched to
        // their handlers, and keys not listed here get no follow-up.
        if (!HRStringUtils.equals(operateKey, "stopadvert") && !HRStringUtils.equals(operateKey, "refreashadvert")) {
            if (HRStringUtils.equals(operateKey,"savewithnoaudit")){
                this.afterSaveWithNoAudit(operationResult);
            }else if (HRStringUtils.equals(operateKey,"refresh")){
                afterRefresh();
            }else if (HRStringUtils.equals(operateKey,"startadvert")){
                afterEnable(operationResult);
            }
            //待发布广告修改
            else if (HRStringUtils.equals(operateKey,"waitpubmodify")) {
                afterModify(operationResult);
            }
            //已发布广告修改
            else if (HRStringUtils.equals(operateKey,"edit")) {
                afterApplicationModify(operationResult);
            } else {
                ArrayList<String> topOrUrgentOpKeyList = Lists.newArrayList("top", "untop", "urgent", "unurgent");
                if (topOrUrgentOpKeyList.contains(operateKey)) {
                    // 执行置顶或加急后的后续操作
                    if (operationResult.isSuccess() && CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
                        AdvertService.getInstance().afterTopOrUrgent(operateKey, getView());
                    }
                    this.getView().invokeOperation("refresh");
                }
            }
        } else {
            // 停止发布和刷新发布后刷新当前页面，成功时通知父页面刷新
            this.getView().invokeOperation("refresh");
            IFormView parentView;
            if (operationResult.isSuccess() && (parentView = this.getView().getParentView()) != null) {
                parentView.getPageCache().put("datachange", "1");
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        String cardListPageId = this.getPageCache().get("tabadvertaudit");
        //审批流程卡片列表
        if(HRStringUtils.equals(tabKey,"tabadvertaudit") && HRStringUtils.isEmpty(cardListPageId)){
            AdvertFormHelper.getInstance().openAdvApprovalCardList(this.getView(),this.getModel().getValue("id"));
        }
    }

    /**
     * 当字段值发生改变时触发
     * @param evt 属性改变参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Only the first entry of the change set is passed on.
        ChangeData changeData = evt.getChangeSet()[0];
        // 当薪资悬赏开关发生改变时
        AdvertBusinessHelper.isRewardSwitch(name, changeData, getView());
        // 当悬赏周期类型改变时的属性改变
        AdvertPublishHelper.salaryTypePropertyChange(name, getView());
        // 当悬赏金额类型发生改变时的属性改变
        AdvertPublishHelper.currencyPropertyChange(name, getView());
        // 当其他类型发生改变时的属性改变
        AdvertPublishHelper.otherPropertyChange(name, getView());
        // 当日期范围或生效日期改变时的属性改变
        AdvertPublishHelper.rangeDatePropertyChange(name, getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The lookups for recruscene and workaddr are built from the property name and the
        // advert's advertbuorg organization.
        DynamicObject createOrg = dataEntity.getDynamicObject("advertbuorg");
        AdvertPublishHelper.initAdvertF7Element(formShowParameter, property, createOrg);
    }

    /**
     * 处理发起审批回调事件
     * @param closedCallBackEvent 页面关闭回调参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Handles callbacks such as "close_approval_detail", which afterModify and
        // afterApplicationModify register when they open the approval detail page.
        AdvertApprovalHelper.solveApprovalCallBack(this.getView(), closedCallBackEvent);
    }

    /**
     * 保存不提交完成后需跳转查看态
     *
     * @param operationResult 操作结果
     */
    private void afterSaveWithNoAudit(OperationResult operationResult){
        // Runs on success and also when the sponsor is "cancel". In both cases it switches to
        // view, notifies, flags the parent and refreshes.
        if (operationResult.isSuccess() || HRStringUtils.equals(operationResult.getSponsor(),"cancel")) {
            //界面状态-查看态
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            //显示发起审批成功提示
            this.getView().showSuccessNotification(operationResult.getMessage());
            //获取父页面
            IFormView parentView;
            if ((parentView = this.getView().getParentView()) != null) {
                //标记父页面表单已做出改变
                parentView.getPageCache().put("datachange", "1");
            }
            //刷新视图
            this.getView().invokeOperation("refresh");
            // Without an interaction context there is no approval bill to open, so the method
            // stops after the refresh.
            if (null == operationResult.getInteractionContext()) return;
            //从交互上下文获取审批单ID，并打开审批详情页面
            Map<String, String> param = operationResult.getInteractionContext().getCustShowParameter();
            // The approval bill id comes from the custom show parameter "id", e.g. {"id":"123"}
            // opens approval 123 in view with a "from" tip.
            if (MapUtils.isNotEmpty(param) && HRStringUtils.isNotEmpty(param.get("id"))) {
                String billId = param.get("id");
                Map<String, Object> approvalParam = Maps.newHashMapWithExpectedSize(1);
                approvalParam.put("from", ResManager.loadKDString("发起审批。", MODULE + "_0", "tsc-tsirm-formplugin", new Object[0]));
                AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), Long.valueOf(billId), OperationStatus.VIEW, null, approvalParam);
            }
        }
    }

    /**
     * 启用广告后操作
     * @param operationResult 操作结果参数
     */
    private void afterEnable(OperationResult operationResult) {
        //如果后台已经弹出询问是否继续框，就不用触发前台再询问
        if(operationResult.isShowMessage()){
            // If the operation already showed a message to the user, the success tip, the parent
            // flag and the refresh are all skipped.
            return;
        }
        //提示用户广告启用成功，并更新相关必要信息
        AdvertBusinessHelper.showEnableAdvTip(this.getView(), operationResult);
        //标记父页面表单已做出改变
        IFormView parentView;
        if ((parentView = this.getView().getParentView()) != null) {
            parentView.getPageCache().put("datachange", "1");
        }
        //刷新当前页面
        this.getView().invokeOperation("refresh");
    }

    /**
     * 待发布广告修改
     * @param operationResult 操作结果
     */
    private void afterModify(OperationResult operationResult) {
        if(!operationResult.isSuccess()){
            return;
        }
        // On success the message carries the approval bill id as a decimal string. A non-numeric
        // message makes parseLong throw.
        long billId = Long.parseLong(operationResult.getMessage());
        //申请ID为0表示直接修改
        if(billId == 0){
            //切换为编辑页面
            AdvertPublishHelper.changePageForEdit(this.getView());
            return;
        }
        // Opens the approval detail in edit with the "waitpubmodify"="1" marker. Its close comes
        // back through closedCallBack as "close_approval_detail".
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
        param.put("waitpubmodify", "1");
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(),Long.valueOf(billId), OperationStatus.EDIT,new CloseCallBack(this, "close_approval_detail"), param);
    }

    /**
     * 刷新后的操作，用于更新关联的卡片列表
     */
    private void afterRefresh() {
        //   刷新审批流程卡片列表
        String cardListPageId = this.getPageCache().get("tabadvertaudit");
        // Nothing to refresh until the approval tab has opened the card list and its page id is
        // cached.
        if (HRStringUtils.isEmpty(cardListPageId)) {
            return;
        }
        // Refreshes the child card list view and pushes its pending actions to the client.
        IFormView cardListPageView = this.getView().getView(cardListPageId);
        cardListPageView.invokeOperation("refresh");
        getView().sendFormAction(cardListPageView);
    }

    /**
     * 已发布广告修改
     * @param operationResult 操作结果
     */
    private void afterApplicationModify(OperationResult operationResult) {
        if(!operationResult.isSuccess()){
            return;
        }
        // Same id convention as afterModify: 0 means a direct edit. Any other id opens the
        // approval detail in edit, here without the waitpubmodify marker.
        long billId = Long.parseLong(operationResult.getMessage());
        //申请ID为0表示直接修改
        if(billId == 0){
            //切换为编辑页面
            AdvertPublishHelper.changePageForEdit(this.getView());
            return;
        }
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(),Long.valueOf(billId), OperationStatus.EDIT,new CloseCallBack(this, "close_approval_detail"));
    }

    /**
     * 单击事件
     *
     * @param evt 事件参数
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 获取控件key
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Hiding the banner only changes the view. renderHeadData shows it again on the next bind
        // if the channel is still disabled.
        if ("vectorap".equals(key)) {
            //点击关闭图标后，隐藏渠道禁用提示
            this.getView().setVisible(false, "channeldisableflex");
        }
    }

    /**
     * 检索权限构建(先判断是否是超管，如果是返回true，然后构建数据权限规则，然后根据id和规则构建过滤条件查询，存在则返回true,否则返回false)
     * @param id 广告id
     * @return boolean
     */
    private boolean hasDataPermission(Long id){
        // Super users pass without a query. Other users pass only if the advert id still matches
        // under their data rule.
        long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (superUser){
            return true;
        }
        QFilter dataRuleFilter = BizHRCSDataPermissionService.getDataRule(currUserId, "tsirm", "tsirm_advertdetailex", "47150e89000000ac", null);
        QFilter idQFilter = new QFilter("id", "=", id);
        // The data rule and the id filter are both passed to the query. Any returned row grants
        // access, while null or an empty result denies it.
        DynamicObject[] advertListByFilter = AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(new QFilter[]{dataRuleFilter, idQFilter}, "");
        return advertListByFilter != null && advertListByFilter.length > 0;
    }

}
