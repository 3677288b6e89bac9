/*
 * Assigns one chosen position to a batch of resumes from a dialog form. When the form opens, it
 * reads resume IDs from the custom parameters, builds position and address DTOs and an optional
 * assignment rule, and keeps both as JSON in the page cache. On save it re-reads the position and
 * stops, with a notification, if the position has an inactive status or any standard resume is
 * deleted. Otherwise it submits one task per resume to a shared thread pool, may store the rule,
 * and waits on each result. On full success it returns true to the parent; otherwise it shows a
 * per-resume failure summary.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsirm.common.constants.rsm.unallocate.AssignPositionResult;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.EnumUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * @Description 分配职位
 **/
public class AssignPositionEditPlugin extends HRDynamicFormBasePlugin {


    private static final Log LOGGER = LogFactory.getLog(AssignPositionEditPlugin.class);

    /**
     * Static singleton shared by every instance of this form.
     */
    private static AssignPositionHelper assignPositionHelper = AssignPositionHelper.getInstance();

    /**
     * Static cached pool shared by every open view of this form, so tasks from concurrent saves
     * run in the same pool.
     */
    private static ThreadPool assignPositionThreadPools = ThreadPools.newCachedThreadPool("assignPositionThreadPools");

    /**
     * Key of the checkbox that is shown only when a rule exists; insertAssignRule reads the same
     * field by its literal name.
     */
    private static final String KEY_CHECKBOXFIELD = "checkboxfield";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // click dispatches on these two keys: "btnsave" runs the assignment and "position" opens
        // the position picker.
        this.addClickListeners("btnsave", "position");

    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without "rsmIDList", none of the cache keys below are set and the label keeps its
        // default text.
        if (customParams.size() != 0 && customParams.get("rsmIDList") != null) {
            List<Long> rsmList = (List<Long>) customParams.get("rsmIDList");
            // 给分配职位那个列表缓存一下值
            this.getPageCache().put("rsmList", JSON.toJSONString(rsmList));
            DynamicObject[] positionNameAndAddress = assignPositionHelper.getPositionNameAndAddress(rsmList);
            List<PositionAndAddressDto> assignLists = assignPositionHelper.assignPosition(positionNameAndAddress);
            // The page cache holds only strings, so the DTO list is stored as JSON;
            // getPositionAndAddressDtos re-parses it on every call and is the source of the resume
            // list on save.
            this.getPageCache().put("assignLists", JSON.toJSONString(assignLists));
            // 查询规则
            RsmAssignRuleDto rsmAssignRule = assignPositionHelper.getRsmAssignRule(assignLists);
            setLabelValue(rsmAssignRule);
        }
    }

    private void setLabelValue(RsmAssignRuleDto rsmAssignRule) {
        // 设置文本，有规则的话要显示规则
        if (rsmAssignRule != null) {
            // 规则信息维护缓存中
            this.getPageCache().put("rule", JSON.toJSONString(rsmAssignRule));
            StringBuilder labelText = new StringBuilder();
            // The distributed-mode code is mapped to its RsmAssignTypeEnum value, which fills {0};
            // the rule keyword fills {1}.
            String before = EnumUtils.getValueByCode(rsmAssignRule.getDistributedMode(), RsmAssignTypeEnum.class);
            labelText.append(ResManager.loadKDString("{0}关键词包含:{1}", "AssignPositionEditPlugin_0", "tsc-tsirm-formplugin", before, rsmAssignRule.getKeyword()));
            Label labelap = this.getView().getControl("labelap");
            labelap.setText(labelText.toString());
        }
    }

    @Override
    public void afterBindData(EventObject ee) {
        // afterCreateNewData has already run at this point, so the presence of the "rule" key
        // decides whether the checkbox is visible.
        String rule = this.getPageCache().get("rule");
        // 如果查出来有rule显示自动创建规则
        this.getView().setVisible(HRStringUtils.isNotEmpty(rule), KEY_CHECKBOXFIELD);
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 每次保存时重新查询所选职位
            long positionID = dataEntity.getLong("positionid");
            DynamicObject newPosition = RsmPositionHelper.queryOneById(positionID);
            // 查询选中得职位是否为失效状态
            String positionStatus = newPosition.getString("positionstatus");
            // Only statuses "A" and "C" pass; any other status closes this dialog with a tip on
            // the parent view.
            List<String> status = Arrays.asList("A", "C");
            if (!status.contains(positionStatus)) {
                this.getView().getParentView().showTipNotification(ResManager.loadKDString("所选职位已失效，请重新选择。", "AssignPositionEditPlugin_1", "tsc-tsirm-formplugin"));
                // Sends the pending parent notification to the client before this view closes.
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                return;
            }
            // 判断标准简历的状态是否为删除
            List<PositionAndAddressDto> positionAndAddressDtos = this.getPositionAndAddressDtos();
            // The status map is keyed by resume ID and built from the cached DTO list.
            Map<Long, String> stdRsmStatusMap = UnAllocateRsmHelper.getStdRsmStatusMap(positionAndAddressDtos.stream().map(PositionAndAddressDto::getRsmID).collect(Collectors.toList()));
            if (stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())) {
                IFormView tipView = this.getView().getMainView();
                String errorTip = TSCBaseKDString.dataChangedTip();
                IFormView parentView = this.getView().getParentView();
                // When the parent is a BaseView, the parent is closed too and the message switches
                // to the standard-resume change tip; otherwise the generic data-changed tip is
                // shown on the main view.
                if (parentView instanceof BaseView) {
                    parentView.close();
                    this.getView().sendFormAction(parentView);
                    errorTip = UnAllocateRsmHelper.getStdRsmChangeTip();
                }
                tipView.showErrorNotification(errorTip);
                this.getView().sendFormAction(tipView);
                this.getView().close();
                return;
            }
            // 提交
            List<AssignPositionResult> errorList = this.assignPosition(dataEntity, newPosition);
            if (errorList.isEmpty()) {
                // The parent receives true as the return data of this dialog's close, and only
                // when no resume failed.
                this.getView().returnDataToParent(true);
                this.getView().invokeOperation("close");
            } else {
                addErrorMessage(errorList);
            }
        } else if (HRStringUtils.equals("position", source.getKey())) {
            // 打开职位F7选择
            RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, "position"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String closeActionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("position", closeActionId)) {
            // The view and the picker's return data are handed to RsmService, which applies the
            // selection to this form.
            RsmService.selectedPositionClosedCallBack(this.getView(), returnData);
        }
    }

    /**
     * 添加异常信息
     *
     * @param errorList 异常的应聘简历和异常原因
     */
    private void addErrorMessage(List<AssignPositionResult> errorList) {
        List<PositionAndAddressDto> rsmList = this.getPositionAndAddressDtos();
        StringBuilder errorMessage = new StringBuilder();
        // Each cached resume is paired with its error by resume ID, and the resume number is
        // prefixed to that error's message.
        rsmList.forEach(rsm -> errorList.forEach(error -> {
            if (rsm.getRsmID() == error.getRsmID()) {
                errorMessage.append(rsm.getRsmNumber()).append(":").append(error.getMessage());
            }
        }));
        // The success count is the cached total minus the failures; for example, 5 resumes with 2
        // errors give "3" succeeded and "2" failed.
        String title = ResManager.loadKDString("分配职位,成功: {0}份，失败: {1}份", "AssignPositionEditPlugin_2", "tsc-tsirm-formplugin", rsmList.size() - errorList.size(), errorList.size());
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, errorMessage.toString(), true);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 分配职位
     *
     * @param newPosition 新得职位
     * @return 异常的应聘简历和异常原因
     */
    private List<AssignPositionResult> assignPosition(DynamicObject dataEntity, DynamicObject newPosition) {
        List<PositionAndAddressDto> rsmList = this.getPositionAndAddressDtos();
        // Futures are added in the same order as rsmList, so index i in the timeout handler maps
        // back to the right resume.
        List<Future<List<SaveCandidateResult>>> futureList = new ArrayList<>(rsmList.size());
        List<AssignPositionResult> errorList = new ArrayList<>(rsmList.size());
        rsmList.forEach(rsm -> {
            // The ID is set only on this freshly parsed list, not in the cached JSON.
            rsm.setPositionId(newPosition.getLong("id"));
            // 提交到线程池处理
            Future<List<SaveCandidateResult>> future = assignPositionThreadPools.submit(() -> assignPositionHelper.appFileJudgmentRepetition(rsm.getRsmID(), newPosition.getLong("id")));
            futureList.add(future);
        });
        // 插入分配规则表
        this.insertAssignRule(dataEntity, newPosition);
        for (int i = 0; i < futureList.size(); i++) {
            try {
                // Futures are awaited one after another, up to six seconds each, so the total wait
                // grows with the batch size. Only the first entry of each returned list is
                // checked, and a null entry counts as success.
                SaveCandidateResult saveCandidateResult = futureList.get(i).get(6, TimeUnit.SECONDS).get(0);
                if (saveCandidateResult != null && !saveCandidateResult.isSuccess()) {
                    AssignPositionResult result = new AssignPositionResult(saveCandidateResult.getRsmId(), saveCandidateResult.getMessage());
                    errorList.add(result);
                    LOGGER.error("分配职位调用应聘档案接口：应聘简历ID：{},错误原因：{}", result.getRsmID(), result.getMessage());
                }
            } catch (TimeoutException ex) {
                PositionAndAddressDto positionAndAddressDto = rsmList.get(i);
                // 如果调用超时
                AssignPositionResult result = new AssignPositionResult(positionAndAddressDto.getRsmID(),
                        ResManager.loadKDString("分配职位调用应聘档案接口超时", "AssignPositionEditPlugin_3", "tsc-tsirm-formplugin"));
                errorList.add(result);
                LOGGER.error("分配职位调用应聘档案接口超时", ex);
            } catch (Exception ex) {
                LOGGER.error("分配职位调用应聘档案接口异常", ex);
                throw new KDException(new ErrorCode("", ResManager.loadKDString("分配职位调用应聘档案接口异常", "AssignPositionEditPlugin_4", "tsc-tsirm-formplugin")));
            }
        }

        return errorList;
    }

    /**
     * 获取缓存中的应聘职位和判断是否重复的dto
     *
     * @return 应聘职位和判断是否重复的dto
     */
    private List<PositionAndAddressDto> getPositionAndAddressDtos() {
        String assignLists = this.getPageCache().get("assignLists");
        return JSON.parseArray(assignLists, PositionAndAddressDto.class);
    }

    /**
     * 插入分配规则表
     *
     * @param dataEntity  页面数据实体
     * @param newPosition 新选择得职位
     */
    private void insertAssignRule(DynamicObject dataEntity, DynamicObject newPosition) {
        String rule = this.getPageCache().get("rule");
        // The rule is stored only when one was cached and the user ticked the checkbox.
        if (HRStringUtils.isNotEmpty(rule) && dataEntity.getBoolean("checkboxfield")) {
            RsmAssignRuleDto rsmAssignRuleDto = JSON.parseObject(rule, RsmAssignRuleDto.class);
            // 设置新选择职位的ID
            rsmAssignRuleDto.setPositionId(newPosition.getLong("id"));
            assignPositionHelper.insertRsmAssignRule(rsmAssignRuleDto);
        }
    }
}
