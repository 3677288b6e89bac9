/*
 * Drives a position bill form that can be filled from a position snapshot and that shows
 * attachments. When the form is opened with the custom parameter "positionsnap", new data copies
 * every snapshot property whose name matches a field of this form, and the attachment panel lists
 * the snapshot's attachments. Without that parameter, attachments come from the position template
 * of the parent view's "positionid", and each attachment gets a fresh "attPkId" and a uid passed
 * through encryId. The attachment list is also stored as JSON in the page cache. Outside edit and
 * add-new status, editors are swapped for read-only text fields; changes to "name" toggle the GPT
 * feature, and custom events go to PositionJdService.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.formplugin.web.position.service.PositionJdService;

import org.apache.commons.collections.CollectionUtils;

public class PositionBillViewEdit extends HRDataBaseEdit implements UploadListener {
    private static final Log LOGGER = LogFactory.getLog(PositionBillViewEdit.class);
    private static final String GPT_CONTROL_JD = "gptjd";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
        // Attaches this plugin as the upload listener of the attachment panel, whose key is also
        // used when loading and caching attachments.
        attachmentPanel.addUploadListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Runs only for forms opened with a snapshot id; a new bill without one keeps its default
        // values.
        Long positionSnapId = (Long) this.getView().getFormShowParameter().getCustomParam("positionsnap");
        if (positionSnapId == null) {
            return;
        }
        DynamicObject positionSnapDyn = PositionDataHelper.getPositionSnapDynById(positionSnapId);
        DataEntityPropertyCollection properties = positionSnapDyn.getDataEntityType().getProperties();
        IDataModel model = this.getModel();
        MainEntityType dataEntityType = model.getDataEntityType();
        Collection<IDataEntityProperty> values = dataEntityType.getFields().values();

        // Collects the field names of this form's main entity so that only properties present on
        // both entities are copied.
        List<String> keyList = Lists.newArrayListWithCapacity(values.size());
        for (IDataEntityProperty property : values) {
            String propertyName = property.getName();
            keyList.add(propertyName);
        }

        properties.forEach(snapProperty -> {
            String key = snapProperty.getName();
            // Snapshot properties with no field of the same name here are skipped, and fields with
            // no matching property keep their defaults.
            if (keyList.contains(key)) {
                this.getModel().setValue(key, positionSnapDyn.get(key));
            }
        });
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        // Every load resets "status" to "A", whatever value was stored.
        getModel().setValue("status", "A");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        //页签显示问题处理
        tabStatusHandle();
        //附件
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");

        Long positionSnapId = (Long) this.getView().getFormShowParameter().getCustomParam("positionsnap");
        List<Map<String, Object>> attachments;
        //模板
        if (positionSnapId == null) {

            // In template mode the position id comes from the parent view's custom parameters, so
            // this form must be opened from a parent that passes "positionid".
            Long positionId = (Long) this.getView().getParentView().getFormShowParameter().getCustomParam("positionid");
            attachments = AttachmentServiceHelper.getAttachments("tsirm_positiontpl", positionId, "attachmentpanelap", false);
            attachments.forEach(attachment -> {
                // A new attPkId is generated on every bind, so the ids differ each time the form
                // is shown.
                attachment.put("attPkId", ID.genLongId());
                attachment.put("uid", PositionBillService.getInstance().encryId(String.valueOf(attachment.get("uid"))));
            });
        } else {
            // Snapshot attachments are bound as loaded, without new ids or uid changes.
            attachments = AttachmentServiceHelper.getAttachments("tsirm_positionsnaptpl", positionSnapId, "attachmentpanelap", false);
            LOGGER.info("positionSnapId:{}", positionSnapId);
        }

        // The list is cached before it is bound to the panel, under a key that includes this
        // page's id.
        setAttPageCache(attachments);
        attachmentPanel.bindData(attachments);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only a change to "name" is handled. GPT is enabled when at least one locale entry is
        // non-null and has a non-empty "name". For example, entries with the names "" and
        // "Engineer" enable it, while all-empty entries disable it.
        Optional.of(propertyName)
                .filter(propertyKey -> "name".equals(propertyKey))
                .ifPresent(key -> {
                    ChangeData changeData = e.getChangeSet()[0];
                    List<DynamicObject> list = ((LocaleDynamicObjectCollection) changeData.getNewValue()).stream()
                            .filter(dynamicObject ->
                                    null != dynamicObject && HRStringUtils.isNotEmpty(dynamicObject.getString("name"))).collect(Collectors.toList());
                    PositionJdService.getInstance().setGptEnable(this.getView(), CollectionUtils.isNotEmpty(list));
                });
    }


    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        PositionJdService.getInstance().customEvent(e, this.getView());
    }


    /**
     * Merges into any map already cached under "TampAttCache" plus the page id. Only the
     * "attachmentpanelap" entry is replaced, and other keys are kept.
     */
    private void setAttPageCache(List<Map<String, Object>> tempAtts) {
        IPageCache cache = this.getView().getService(IPageCache.class);
        String cacheJsonString = cache.get("TampAttCache" + this.getView().getPageId());
        Map<String, Object> attachmentInfo = new HashMap<>(11);
        if (!StringUtils.isEmpty(cacheJsonString)) {
            attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        }
        attachmentInfo.put("attachmentpanelap", tempAtts);
        cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
        cache.put("TampAttCache" + this.getView().getPageId(), cacheJsonString);
    }

    private void tabStatusHandle() {
        // Any status other than EDIT or ADDNEW, such as view, hides the range editors and shows
        // the text fields that the code below fills.
        if (!OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus()) && !OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap132", "flexpanelap14", "ageflex", "flexpanelap13111"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap24", "edu_text", "age_text", "workexp_text"});
            //招聘人数
            BigDecimal recruitnum = (BigDecimal) this.getModel().getValue("recruitnum");
            boolean isLimit = (boolean) this.getModel().getValue("isrecnumlimit");
            // The recruit count is cut to a long before formatting, so any fraction is dropped;
            // the limit flag is passed along with it.
            this.getModel().setValue("recruitnum_text", PositionDataHelper.recruitnumTras(recruitnum.longValue(), isLimit));
            //学历
            DynamicObject eduDyn = this.getModel().getDataEntity().getDynamicObject("education");
            boolean eduLimit = (boolean) this.getModel().getValue("isedulimit");
            this.getModel().setValue("edu_text", PositionDataHelper.eduTras(eduDyn, eduLimit));

            //年龄
            long ageDown = this.getModel().getDataEntity().getLong("agedown");
            long ageUp = this.getModel().getDataEntity().getLong("ageup");
            boolean ageLimit = (boolean) this.getModel().getValue("isagelimit");
            this.getModel().setValue("age_text", PositionDataHelper.ageTras(ageDown, ageUp, ageLimit));

            //工作经验
            long workExpDown = this.getModel().getDataEntity().getLong("workexpdown");
            long workExpUp = this.getModel().getDataEntity().getLong("workexpup");
            boolean workexpLimit = (boolean) this.getModel().getValue("isworkexplimit");
            this.getModel().setValue("workexp_text", PositionDataHelper.workexpTras(workExpDown, workExpUp, workexpLimit));
        } else {
            // In edit and add-new status the editors are shown and the text fields hidden, and the
            // text values are not recomputed.
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap132", "flexpanelap14", "ageflex", "flexpanelap13111"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap24", "edu_text", "age_text", "workexp_text"});
        }

    }

}
