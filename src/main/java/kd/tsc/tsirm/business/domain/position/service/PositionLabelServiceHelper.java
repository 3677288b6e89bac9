/*
 * Reads position profile labels as JSON. getLabelByPCode queries tsirm_positionlabel rows whose
 * pcode equals the given parent code, in id order. Each row becomes an ordered object of id and
 * name, plus one optional extra column. The helper is used as a singleton through getInstance.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 职位画像标签：按上级标签编码读取标签
 */
public class PositionLabelServiceHelper {

    private static final PositionLabelServiceHelper INSTANCE = new PositionLabelServiceHelper();

    private PositionLabelServiceHelper() {
    }

    public static PositionLabelServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The labels under the parent code pCode, as [{id, name[, queryField: value]}]: with a query field,
     * its value too.
     */
    public JSONArray getLabelByPCode(String pCode, String keyword, String queryField, Long parentId, Long orgId, Integer limit) {
        QFilter filter = new QFilter("pcode", "=", pCode);
        // The extra column is selected only when queryField is non-blank, and the same test
        // decides below whether it is copied into each object.
        String fields = StringUtils.isBlank(queryField) ? "id,name" : "id,name," + queryField;
        JSONArray labels = new JSONArray();
        // Ordered by id, so the array order is stable between calls; no match yields an empty
        // array.
        for (DynamicObject row : QueryServiceHelper.query("tsirm_positionlabel", fields, filter.toArray(), "id")) {
            // The ordered JSONObject keeps the keys in insertion order (id, name, then the extra
            // field).
            JSONObject label = new JSONObject(true);
            label.put("id", row.getLong("id"));
            label.put("name", row.getString("name"));
            if (StringUtils.isNotBlank(queryField)) {
                label.put(queryField, row.get(queryField));
            }
            labels.add(label);
        }
        return labels;
    }
}
