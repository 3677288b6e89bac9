/*
 * Cancels interviews for application-file tasks, either for several rows picked in a list
 * (operation "bar_cancelintv") or for one task passed to the form as the custom parameter
 * "key_appFileTask" (operation "cancelIntv"). beforeDoOperation runs the checks and calls
 * cancelIntvHandle, which asks the user to confirm and stores the task ids, joined with "、", in
 * the distributed cache under the page id. confirmCallBack runs after the user answers. It
 * rebuilds the id list, checks again, cancels through IntvDetailUtil.cancelIntv, and refreshHandle
 * reports the result. The batch path needs cancelIntvHandle to run first, or the cache is empty
 * and the callback stops without a message.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.common.constants.intv.TssrmIntvFormConstants;
import kd.tsc.tsrbs.common.utils.CacheUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * @desc 批量取消面试
 */
public class CancelAppFileIntvPlugin extends HRCoreBaseBillEdit {

    /**
     * Registers item clicks on the "toolbarap" toolbar so its buttons reach this plugin.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners(
                "toolbarap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operate key picks the path: "bar_cancelintv" for the list, "cancelIntv" for a single
        // task.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if ("bar_cancelintv".equals(operate.getOperateKey())) {
            // If IntvOperateUtils.invokeOperate returns false for "cancel_intv", the operation is
            // cancelled before any other check runs.
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                args.setCancel(true);
                return;
            }
            // The batch path needs the view to be a list view, because the ids come from its
            // selected rows.
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
            // An empty selection shows a tip asking for at least one person and cancels the
            // operation.
            if (CollectionUtils.isEmpty(selectedRowList)) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最少操作1人", "CancelAppFileIntvPlugin_2", "tsc-tsirm-formplugin"));
                args.setCancel(true);
                return;
            }
            // The upper limit comes from MAX_INTV_CANCEL_PEOPLE_NUMBER; a larger selection is
            // rejected as a whole.
            if (selectedRowList.size() > TssrmIntvFormConstants.CancelAppFileIntv.MAX_INTV_CANCEL_PEOPLE_NUMBER) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最多操作100人", "CancelAppFileIntvPlugin_6", "tsc-tsirm-formplugin"));
                args.setCancel(true);
                return;
            }
            // Each primary key is cast to Long, so the list's keys must be Long values.
            List<Long> appFileTaskIdList = selectedRowList.stream().map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue()).collect(Collectors.toList());
            // The first task without interview data permission stops the whole batch: an OK dialog
            // asks the user to reopen the page, and no task is cancelled.
            for (Long appFileTaskId : appFileTaskIdList) {
                if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                    this.getView().showConfirm(ResManager.loadKDString("对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面", "CancelAppFileIntvPlugin_3", "tsc-tsirm-formplugin"),
                            MessageBoxOptions.OK);
                    args.setCancel(true);
                    return;
                }
            }
            // Nothing is cancelled here; the actual cancel waits for the confirmation handled in
            // confirmCallBack.
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(appFileTaskIdList);
            cancelIntvHandle(entity, operate.getOperateKey(), appFileTaskIdList);
        } else if ("cancelIntv".equals(operate.getOperateKey())) {
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                args.setCancel(true);
                return;
            }
            // On the single path the task id comes from the form's show parameter, not from a
            // selection.
            Long appFileTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
            if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面", "CancelAppFileIntvPlugin_5", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
                args.setCancel(true);
                return;
            }
            // The single id is wrapped in a list so both paths use the same check and handler.
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(appFileTaskId));
            cancelIntvHandle(entity, operate.getOperateKey(), Collections.singletonList(appFileTaskId));
        }
    }

    /**
     * itemKey becomes the callback id of the confirm dialog, which lets confirmCallBack tell the
     * two paths apart. A false check result shows a tip saying the interview has already ended,
     * and nothing is cached.
     */
    public void cancelIntvHandle(CancelIntvResultEntity entity, String itemKey, List<Long> appFileTaskIdList) {
        if (entity.getResult()) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(itemKey, this);
            this.getView().showConfirm(ResManager.loadKDString("是否确认取消面试",
                    "CancelAppFileIntvPlugin_1", "tsc-tsirm-formplugin"), MessageBoxOptions.OKCancel,
                    confirmCallBackListener);
            // For tasks 101 and 102 the cached value is "101、102". It is written on both paths,
            // but only the batch path reads it back.
            String appFileTaskIdStr = Joiner.on("、").join(appFileTaskIdList);
            CacheUtils.getDistributeSessionlessCache().put(this.getView().getPageId(), appFileTaskIdStr);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("取消失败，面试已结束。",
                    "CancelAppFileIntvPlugin_4", "tsc-tsirm-formplugin"));
        }
    }

    /**
     * Acts only on a Yes answer to one of the two dialogs this plugin opens. Any other answer or
     * callback id is ignored.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) && ("bar_cancelintv".equals(messageBoxClosedEvent.getCallBackId()) || "cancelIntv".equals(messageBoxClosedEvent.getCallBackId()))) {
            // The operate check runs again because time has passed since the dialog opened.
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                return;
            }
            CancelIntvResultEntity entity;
            if ("bar_cancelintv".equals(messageBoxClosedEvent.getCallBackId())) {
                String appFileTaskIdStr = (String) CacheUtils.getDistributeSessionlessCache().get(this.getView().getPageId());
                // A missing or empty cache entry ends the callback without a message.
                if (StringUtils.isEmpty(appFileTaskIdStr)) {
                    return;
                }
                // Splitting on "、" undoes the join in cancelIntvHandle: "101、102" gives [101,
                // 102].
                List<Long> appFileTaskIdList = Arrays.stream(appFileTaskIdStr.split("、")).map(Long::valueOf).collect(Collectors.toList());
                // The tasks are checked again because their state may have changed while the
                // dialog was open. A false result shows a tip asking the user to refresh and
                // retry.
                entity = IntvCheckHelper.checkAppFileIntv(appFileTaskIdList);
            } else {
                Long appFileTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
                entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(appFileTaskId));
            }
            if (!entity.getResult()) {
                this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                        "CancelAppFileIntvPlugin_7", "tsc-tsirm-formplugin"));
                return;
            }
            // Only the DynamicObjects returned by this fresh check are passed on to be cancelled.
            Boolean cancelStatus = IntvDetailUtil.cancelIntv(null, (entity.getDynamicObjectList()), true);
            //页面刷新逻辑
            refreshHandle(cancelStatus);
        }
    }

    /**
     * The success message says the cancel worked and that candidates whose interview had ended
     * were skipped. The view refreshes on success and on failure.
     */
    public void refreshHandle(Boolean cancelStatus) {
        if (cancelStatus) {
            this.getView().showSuccessNotification(ResManager.loadKDString("取消成功，自动跳过面试已结束的候选人",
                    "CancelAppFileIntvPlugin_8", "tsc-tsirm-formplugin"));
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("取消失败，面试已结束",
                    "CancelAppFileIntvPlugin_9", "tsc-tsirm-formplugin"));
        }
        this.getView().invokeOperation("refresh");
    }
}
