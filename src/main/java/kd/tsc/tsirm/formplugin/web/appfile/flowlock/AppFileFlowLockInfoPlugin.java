/*
 * Shows the details of one application-file flow lock on a form that can only be viewed. Before
 * the form opens it is forced into VIEW status. After new data is created, lock records passed as
 * serialized text in the "data" custom parameter are deserialized, and only the first one is used.
 * Its file id is used to query the position, its locker id to fetch the user's name and number,
 * and its two dates fill the lock time and remaining time fields.
 */
package kd.tsc.tsirm.formplugin.web.appfile.flowlock;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * @Description 投递简历操作锁信息
 */
public class AppFileFlowLockInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {
        // VIEW status keeps the lock details on this form from being edited.
        ee.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("data");
        if (HRStringUtils.isNotEmpty(data)) {
            // The text must hold serialized tsirm_appfileflowlock objects, and each element is
            // cast back to DynamicObject so its fields can be read by property path; an empty or
            // missing parameter leaves the form blank.
            DynamicObject[] flowLocks = Arrays
                    .stream(DynamicObjectSerializeUtil.deserialize(data, EntityMetadataCache.getDataEntityType("tsirm_appfileflowlock")))
                    .map(dyn -> (DynamicObject) dyn).toArray(DynamicObject[]::new);
            if (flowLocks.length > 0) {
                // Any lock after the first is ignored, and both ids are read as strings and parsed
                // with Long.parseLong, so a non-numeric id throws NumberFormatException.
                String appFileId = flowLocks[0].getString("appfile.id");
                Date lockTime = flowLocks[0].getDate("locktime");
                Date autoUnLockTime = flowLocks[0].getDate("autounlocktime");
                String lockerId = flowLocks[0].getString("locker.id");
                DynamicObject appFile = AppFileHelper.queryOne(Long.parseLong(appFileId));
                Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(lockerId));
                String posNumber = appFile.getString("position.number");
                String posName = appFile.getString("position.name");
                // Position is shown as name/number, e.g. name "Engineer" with number "P001" gives
                // "Engineer/P001"; the locker is shown the same way from the user's name and
                // number.
                this.getModel().setValue("posname", String.format("%s/%s", posName, posNumber));
                this.getModel().setValue("locker", String.format(Locale.ROOT, "%s/%s", userInfo.get("name"), userInfo.get("number")));
                // Formatting goes through HRInteDateTimeUtil, with the createtime field of
                // tsirm_appfile_viewm as the format reference.
                this.getModel().setValue("locktime", HRInteDateTimeUtil.formatDate("tsirm_appfile_viewm", "createtime", lockTime));
                // Remaining time is the duration from the current moment to the automatic unlock
                // time, as computed by AppFileHelper.calDuration.
                this.getModel().setValue("remaintime", AppFileHelper.calDuration(new Date(), autoUnLockTime));
            }
        }
    }
}
