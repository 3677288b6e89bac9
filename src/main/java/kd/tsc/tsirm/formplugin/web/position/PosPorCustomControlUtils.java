/*
 * Fills custom controls with label data for a few known section titles. The constructor registers
 * one loader per title, each calling setTaskList with its own query field, and init runs the
 * loader for the title it receives. setTaskList asks PositionLabelServiceHelper for the labels and
 * sets them on the control as a one-entry map under setTaskList.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.position.service.PositionLabelServiceHelper;

public class PosPorCustomControlUtils {
    private static final Log logger = LogFactory.getLog(PosPorCustomControlUtils.class);

    /**
     * Each instance fills its own five entries in the constructor.
     */
    private final Map<String, BiConsumer<CustomControl, String>> CUSTOM_CONTROL_INIT_MAP = new HashMap<>(16);

    /**
     * Five titles are registered: school_title and school_type query with an empty field, and the
     * others use second_class, third_class or fourth_class. Every loader passes "" as the fallback
     * list.
     */
    public PosPorCustomControlUtils() {
        CUSTOM_CONTROL_INIT_MAP.put("school_title", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "", "");
        });
        CUSTOM_CONTROL_INIT_MAP.put("school_type", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "", "");
        });
        CUSTOM_CONTROL_INIT_MAP.put("work_address", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "second_class", "");
        });
        CUSTOM_CONTROL_INIT_MAP.put("major", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "third_class", "");
        });
        CUSTOM_CONTROL_INIT_MAP.put("industry", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "fourth_class", "");
        });
    }

    public void init(CustomControl customcontrol, String secTitle) {
        // An unregistered title leaves the control's data untouched.
        BiConsumer biConsumer = CUSTOM_CONTROL_INIT_MAP.get(secTitle);
        if (null == biConsumer) {
            return;
        } else {
            biConsumer.accept(customcontrol, secTitle);
        }
    }

    /**
     * taskList holds the fallback value, which is sent as is when the lookup throws.
     */
    private void setTaskList(CustomControl customcontrol, String secTitle, String queryField, String taskList) {
        Map<String, String> data = Maps.newHashMapWithExpectedSize(1);

        try {
            JSONArray jsonArray = PositionLabelServiceHelper.getInstance().getLabelByPCode(secTitle, "", queryField, null, null, null);
            // A null result from the lookup throws here as well, and the catch below handles it,
            // leaving the fallback.
            taskList = jsonArray.toJSONString();
        } catch (Exception ex) {
            logger.error("PosPorCustomControlUtils.setTaskList.getLabelByPCode.secTitle:{} exception:{}", new Object[]{secTitle, ex.getMessage()});
        }

        // The control receives a single key, setTaskList, holding the JSON text or the fallback.
        data.put("setTaskList", taskList);
        customcontrol.setData(data);
    }
}
