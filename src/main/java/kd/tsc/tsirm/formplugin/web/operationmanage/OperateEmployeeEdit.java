/*
 * Edit form for the operation team member configuration, kept in view status until the user takes
 * an edit lock. It embeds the tsirm_selectedemployee form in advconchildpanelap, passing the
 * configured employee ids as JSON, and caches that child page's id. custommodify takes a mutex on
 * the record and switches to edit status. customsave copies the child page's cached addHrEmployee
 * string into the employees field. After a successful customsave or cancel the lock is released
 * and the form returns to view status, and closing the form also releases any lock still held.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.operationmanage.OperateEmployeeService;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class OperateEmployeeEdit extends HRDataBaseEdit {

    private static final String SELECTEDEMPLOYEE = "selectedemployee";
    private static final String ADVCONCHILDPANELAP = "advconchildpanelap";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The form opens read-only, with modify shown and save and cancel hidden.
        getView().setStatus(OperationStatus.VIEW);
        getView().setVisible(Boolean.FALSE, new String[]{"save", "cancel"});
        getView().setVisible(Boolean.TRUE, new String[]{"modify"});
        showSelectEmployee();
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(), Collections.singletonList((Long) getModelVal("id")), "custommodify");
        if (ArrayUtils.isEmpty(hasMutex)) {
            getView().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 查询运营团队配置
     */
    private void showSelectEmployee() {
        DynamicObject[] members = OperateEmployeeService.query();
        // Each member contributes its employee.id, and the ids reach the child form as a JSON
        // array in addHrEmployee.
        List<Long> employeeIds = Arrays.stream(members).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
        String employees = SerializationUtils.toJsonString(employeeIds);
        if (StringUtils.isNotBlank(employees)) {
            FormShowParameter selectedEmployeeParam = getHeadShowForm(employees);
            getView().showForm(selectedEmployeeParam);
        }
    }

    /**
     * 获得对话框的formShowParameter
     */
    private FormShowParameter getHeadShowForm(String employees) {
        FormShowParameter selectedEmployeeParam = new FormShowParameter();
        selectedEmployeeParam.setFormId("tsirm_selectedemployee");
        selectedEmployeeParam.setShowTitle(false);
        selectedEmployeeParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedEmployeeParam.getOpenStyle().setTargetKey(ADVCONCHILDPANELAP);
        // The child page id is cached under selectedemployee so that customsave can reach that
        // view later through getView(pageId).
        String pageId = selectedEmployeeParam.getPageId();
        getView().getPageCache().put(SELECTEDEMPLOYEE, pageId);
        // The child form opens with this form's own show status.
        selectedEmployeeParam.setStatus(getView().getFormShowParameter().getStatus());
        selectedEmployeeParam.setCustomParam("addHrEmployee", employees);
        return selectedEmployeeParam;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operationKey = formOperate.getOperateKey();
        // An existing lock for this operation key on this record decides the branch. With no lock,
        // custommodify and customsave go ahead. A lock held by another user, or by the current
        // user, cancels the operation with a tip.
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(), Collections.singletonList((Long) getModelVal("id")), operationKey);
        if (ArrayUtils.isEmpty(hasMutex)) {
            if ("custommodify".equals(operationKey)) {
                IFormView view = getView();
                // The lock is taken before switching to edit status, so a second editor sees the
                // lock. One who lost the race for it stays out of edit status.
                StringBuilder lockMessage = new StringBuilder();
                if (!TscMutexHelper.requireMutex(getView().getEntityId(), getModelVal("id"), operationKey, lockMessage)) {
                    args.setCancel(true);
                    getView().showTipNotification(lockMessage.toString());
                    return;
                }
                getView().setStatus(OperationStatus.EDIT);
                getView().setVisible(Boolean.TRUE, new String[]{"save", "cancel"});
                getView().setVisible(Boolean.FALSE, new String[]{"modify", "tblrefresh", "bar_close"});
                view.setStatus(OperationStatus.EDIT);
                // The child form is built and shown again after the switch to edit status.
                showSelectEmployee();
            } else if ("customsave".equals(operationKey)) {
                String pageId = getView().getPageCache().get(SELECTEDEMPLOYEE);
                // Reads the selection the child page keeps in its own cache. An empty value leaves
                // the employees field unchanged.
                String employees = getView().getView(pageId).getPageCache().get("addHrEmployee");
                if (StringUtils.isNotEmpty(employees)) {
                    getModel().setValue("employees", employees);
                }
            }
        } else if (ArrayUtils.isNotEmpty(hasMutex) && hasMutex[0].getLong("user.id") != TSCRequestContext.getUserId()) {
            String name = hasMutex[0].getString("user.name");
            String tip = MessageFormat.format(ResManager.loadKDString("{0}正在PC端编辑该记录，请稍后再试或联系系统管理员。", "PosPortraitPlugin_2", "tsc-tsirm-formplugin"), name);
            args.setCancel(true);
            getView().showTipNotification(tip);
        } else if (ArrayUtils.isNotEmpty(hasMutex) && hasMutex[0].getLong("user.id") == TSCRequestContext.getUserId()) {
            String name = hasMutex[0].getString("user.name");
            String tip = String.format(Locale.ROOT, ResManager.loadKDString("您已打开运营团队成员配置，请返回继续操作。", "PosPortraitPlugin_3", "tsc-tsirm-formplugin"), name);
            args.setCancel(true);
            getView().showTipNotification(tip);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed operation leaves the lock and the status as they are. A null result counts as
        // success.
        if (null != operationResult && !operationResult.isSuccess()) {
            return;
        }
        IFormView view = getView();
        if ("customsave".equals(operateKey) || "cancel".equals(operateKey)) {
            // The lock is released under custommodify, the same key requireMutex took it with.
            TscMutexHelper.releaseMutex(getView().getEntityId(), (Long) getModelVal("id"), "custommodify");
            getView().setStatus(OperationStatus.VIEW);
            getView().setVisible(Boolean.FALSE, new String[]{"save", "cancel"});
            getView().setVisible(Boolean.TRUE, new String[]{"modify", "tblrefresh", "bar_close"});
            view.setStatus(OperationStatus.VIEW);
            // The refresh reloads the record after the form returns to view status.
            view.invokeOperation("refresh");
            getView().sendFormAction(view);
        }
        if ("customsave".equals(operateKey)) {
            getView().showSuccessNotification(ResManager.loadKDString("保存成功", "OperateEmployeeEdit_0", "tsc-tsirm-formplugin"));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent closedEvent) {
        super.beforeClosed(closedEvent);
        // The lock is released only when one exists, so a form closed in view status makes no
        // release call.
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(), Collections.singletonList((Long) getModelVal("id")), "custommodify");
        if (!ArrayUtils.isEmpty(hasMutex)) {
            TscMutexHelper.releaseMutex(getView().getEntityId(), (Long) getModelVal("id"), "custommodify");
        }
    }
}
