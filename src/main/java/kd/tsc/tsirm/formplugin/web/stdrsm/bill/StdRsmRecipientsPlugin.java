/*
 * Shows the recipients of a send-message page and keeps the count caption and the delete button in
 * step with the rows. On creation the recipients JSON is read from the page cache, or from the
 * "recipients" show parameter when nothing is cached yet. It is loaded into the model and written
 * back to the cache together with its size. The message scene comes from the parent view's
 * "cfgMsgScene" parameter and is cached as text so later handlers can rebuild the enum. Clicking
 * the label opens a non-modal popup titled by that scene, deleting a row refreshes the count, and
 * changing "addposition" pushes the chosen position's name into the message integration view's
 * parameters.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMsgServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历收件人插件.
 */
public class StdRsmRecipientsPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject evt) {
        //添加点击事件
        this.addClickListeners("labelap");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        //获取候选人信息
        Object recipientsJson = this.getView().getPageCache().get("recipients");
        if (recipientsJson == null) {
            //pageCache中不存在时，从页面参数获取
            recipientsJson = this.getView().getFormShowParameter().getCustomParam("recipients");
        }
        List<Recipient> recipientList = JSON.parseArray(recipientsJson.toString(), Recipient.class);
        //赋值候选人
        CandidateDetailPageHelper.setRecipientInfo(recipientList, (AbstractFormDataModel) this.getModel());
        //获取当前的使用场景
        MsgSceneEnum msgSceneEnum =
            MsgSceneEnum.valueOf((String) this.getView().getParentView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        // Stored as text because openRecipientsPopupPage and afterDeleteRow rebuild the enum from
        // this cache entry with valueOf.
        this.getPageCache().put("msgSceneEnum", msgSceneEnum.toString());
        // 显示候选人个数
        ViewUtils.modifyFlexCaption(this.getView(), "flexpanelap", String.format(Locale.ROOT, msgSceneEnum.getCandidateFlexName().loadKDString(),recipientList.size()));

        // The list is written back to the cache, and its size is stored as a string so that
        // afterBindData can compare it with "1" without parsing.
        this.getView().getPageCache().put("recipients", JSON.toJSONString(recipientList));
        this.getView().getPageCache().put("recipientsSize", String.valueOf(recipientList.size()));

    }

    /**
     * 页面绑定完数据后执行
     *
     * @param evt 事件资源对象
     */
    @Override
    public void afterBindData(EventObject evt) {
        String size = this.getView().getPageCache().get("recipientsSize");
        // With a single recipient the delete button is hidden, so the last remaining recipient
        // cannot be removed with it.
        if ("1".equals(size)) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }

    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("labelap", key)) {
            this.openRecipientsPopupPage();
        }
    }

    private void openRecipientsPopupPage() {
        FormShowParameter fsp = new FormShowParameter();
        // Relies on the scene that afterCreateNewData stored in the page cache.
        MsgSceneEnum msgSceneEnum =
            MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        // 重新修改弹窗的标题
        fsp.setCaption(msgSceneEnum.getPopupPageName().loadKDString());
        fsp.setFormId("tsirm_recipients_popup");
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        this.getView().showForm(fsp);
    }

    /**
     * 行删除后监听
     *
     * @param evt 行删除参数
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs evt) {
        // Only the first deleted row index is passed; the count returned by the helper drives both
        // the caption and the delete-button check.
        int size = CandidateDetailPageHelper.refreshStdRsmCache(this.getView(), evt.getRowIndexs()[0]);
        MsgSceneEnum msgSceneEnum =
            MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        ViewUtils.modifyFlexCaption(this.getView(), "flexpanelap", String.format(Locale.ROOT, msgSceneEnum.getCandidateFlexName().loadKDString(),size));
        // The same rule as in afterBindData: once one recipient remains, the delete button is
        // hidden.
        if (1 == size) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }
    }

    /**
     * 属性值修改后监听
     *
     * @param evt 事件资源对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Every property change is recorded in the page cache, not only addposition.
        String propertyName = evt.getProperty().getName();
        // 特殊处理 将用户修改的数据缓存至 PageCache
        ViewUtils.setDataChangedFieldInPageCache(getPageCache(), propertyName);
        // 附加职位时，更新消息集成配置页面的职位名称
        if (StringUtils.equals("addposition", propertyName)) {
            // 发消息页面
            IFormView sendMessageView = this.getView().getParentView();
            //消息集成配置页面
            IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
            //消息集成配置页面参数
            Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
            //岗位id
            Long positionId = (Long) this.getModel().getValue("positionid");
            DynamicObject position = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
            // If no position is found, the integration parameters are left unchanged.
            if (null != position) {
                String name = position.getString("name");
                String number = position.getString("number");
                // For example, name Engineer and number P001 give "Engineer(P001)", used for both
                // the name and the link-name parameters.
                String positionName = name + '(' + number + ')';
                // 重置参数
                customParams.put("positionname", positionName);
                customParams.put("positionurlname", positionName);
                // The changed custom parameters are cached with the integration view so they are
                // kept beyond this request.
                msgIntegrateView.cacheFormShowParameter();
            }

        }
    }

}
