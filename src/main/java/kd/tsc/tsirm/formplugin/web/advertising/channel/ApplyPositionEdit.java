/*
 * Shows a job advert to the logged-in user and manages its deliver and view-progress buttons.
 * After data binds, visibility depends on three things: the user's latest delivery for this advert
 * across all of their CVs, the state of that delivery's application file, and whether the advert
 * still accepts deliveries. A deliver click is vetted in beforeItemClick, which checks that the
 * advert is still open and that the account certificate check is not "FAIL". Only if it passes
 * does itemClick open the non-modal CV picker. When that picker closes reporting a delivery, the
 * form refreshes so the button visibility is worked out again.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsrbd.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

public class ApplyPositionEdit extends HRCoreBaseBillEdit {

    public static final String BAR_DELIV = "bar_deliv";

    @Override
    public void afterBindData(EventObject e) {
        handleButtonVisible();
    }

    private void handleButtonVisible() {
        //前端缺省
        getView().setVisible(true,"viewappprgs","bar_deliv");
        DynamicObject[] empCVDys = PersonalCenterService.getInstance().getEmpCVs(RequestContext.get().getCurrUserId());
        Long advertId = this.getModel().getDataEntity().getLong("id");
        // The ids of all the user's CVs are passed, so a delivery made with any of them counts for
        // this advert, whose id is the form's own entity id.
        DynamicObject latestDeliveryRecordDy = EmpDeliveryHelper.
                getLatestDeliveryRecordByAdvertId(Arrays.stream(empCVDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList()), advertId);
        if (ObjectUtils.isEmpty(latestDeliveryRecordDy)){
            //若当前登录人从未投递过该广告，显示立即投递按钮，不显示查看按钮
            getView().setVisible(false,"viewappprgs");
            // With no earlier delivery, the deliver button stays only while the advert still
            // accepts deliveries; otherwise neither button is shown.
            if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
                getView().setVisible(false,"bar_deliv");
            }
            return;
        }
        DynamicObject appFileDy = latestDeliveryRecordDy.getDynamicObject("appfile");
        // A file that allows a new delivery is treated like no delivery at all. Any other file
        // state keeps the view button and hides deliver.
        if (AppFileHelper.isCanDeliveryAppFile(appFileDy)){
            //简历在最终状态，不显示查看按钮
            getView().setVisible(false,"viewappprgs");
            if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
                getView().setVisible(false,"bar_deliv");
            }
        }else {
            //简历在非最终状态，不显示立即投递按钮
            getView().setVisible(false,"bar_deliv");
        }
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BAR_DELIV.equals(itemKey)) {
            checkAdvertState(evt);
            // checkAdvertState may already have cancelled the click; returning here avoids the
            // certificate call and a second notification.
            if (evt.isCancel()){
                return;
            }
            String state = CertService.getInstance().getVerifyCertResult(RequestContext.get().getCurrUserId());
            // Only the exact result "FAIL" blocks the click; any other value, null included, lets
            // it reach itemClick.
            if ("FAIL".equals(state)){
                getView().showErrorNotification(String.format(ResManager.loadKDString("你的账号异常，无法执行该操作，请联系管理员“%s”。","HomePageApplyPlugin_2", "tsc-tsirm-formplugin",new Object[0]), CertService.getInstance().getCertTips()));
                evt.setCancel(true);
            }
        }
    }

    private void checkAdvertState(BeforeItemClickEvent evt) {
        Long advertId = this.getModel().getDataEntity().getLong("id");
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            getView().showTipNotification(ResManager.loadKDString("职位已下线。", "ApplyPositionEdit_0", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
            // Refreshing re-runs afterBindData, so the deliver button is hidden now that the
            // advert no longer accepts deliveries.
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BAR_DELIV.equals(itemKey)) {
            openApplyPage();
        } else if ("viewappprgs".equals(itemKey)) {
            openApplyListPage();
        }
    }

    private void openApplyListPage() {
        Map<String, Object> customParams = new HashMap<>(16);
        long advertId = this.getModel().getDataEntity().getLong("id");
        customParams.put("advertId", advertId);
        customParams.put("activetab", "tabpageap1");
        // The page id is derived from the advert id and this view's root page id, so the personal
        // center opens with its application tab active for this advert.
        String pageId = PageUtils.getPageId(String.valueOf(advertId), "tsirm","tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
        FormShowUtils.showPersonalCenter("tabpageap1", pageId, customParams, this.getView());
    }

    private void openApplyPage() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_empcv_list");
        fsp.setCaption(ResManager.loadKDString("确认应聘", "ApplyPositionEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // This action id must match the one tested in closedCallBack, or the refresh after a
        // delivery never happens.
        fsp.setCloseCallBack(new CloseCallBack(this,"tsirm_empcv_list"));
        // The position id is read through the advert's position reference, and it is passed along
        // with the advert id and title to the picker.
        fsp.setCustomParam("positionId", this.getModel().getDataEntity().getLong("position.id"));
        fsp.setCustomParam("advertId", this.getModel().getDataEntity().getLong("id"));
        fsp.setCustomParam("advertName", this.getView().getModel().getDataEntity().getString("title_name"));
        this.getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        // The form refreshes only when the picker returns "deliveryCV"; closing it any other way
        // leaves the buttons as they were.
        if ("tsirm_empcv_list".equals(actionId) && "deliveryCV".equals(returnData)){
            getView().invokeOperation("refresh");
        }
    }
}
