/*
 * Fills a new position form from an existing position: copy reads the source id from the form's
 * copyId parameter and loads that position. It then writes onto the form model every source
 * property whose name is also a field of the form, except those in NOT_COPIED.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;

/**
 * 职位复制：把来源职位（表单参数 copyId）的基本信息复制到新职位
 */
public class PositionBaseInfoCopyService implements IDynamicObjectCopyService {

    /** Not copied: the new position's own identity, number, status and times. */
    private static final List<String> NOT_COPIED = Arrays.asList("id", "number", "positionstatus", "createtime", "modifytime");

    @Override
    public void copy(IFormView view, IDataModel model) {
        // copyId must be present and numeric text, because Long.valueOf is applied to it directly.
        String copyId = (String) view.getFormShowParameter().getCustomParam("copyId");
        DynamicObject source = PositionDataHelper.getPositionObjByPositionId(Long.valueOf(copyId));
        // An unknown source id leaves the form untouched.
        if (source == null) {
            return;
        }
        // Names of the fields the target form actually has; source properties outside this set are
        // skipped rather than set.
        Set<String> fields = model.getDataEntityType().getFields().keySet();
        source.getDataEntityType().getProperties().forEach(property -> {
            String name = property.getName();
            // Both conditions are needed: the target must own the field, and identity, number,
            // status and timestamps must stay those of the new position.
            if (fields.contains(name) && !NOT_COPIED.contains(name)) {
                model.setValue(name, source.get(name));
            }
        });
    }
}
