// Stand-in for the recruitment base module's GPT prompt parameters: configured per entity in tsrbd_gptparamcfg rows.
package kd.tsc.tsrbd.business.domain.gpt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GptCustomParamService {

    private static final GptCustomParamService INSTANCE = new GptCustomParamService();

    public static GptCustomParamService getInstance() {
        return INSTANCE;
    }

    /** The GPT prompt configured for the data's entity; 0 when none is. */
    public long getGptId(DynamicObject data) {
        DynamicObject config = QueryServiceHelper.queryOne("tsrbd_gptparamcfg", "gptid",
            new QFilter("entity", "=", data.getDataEntityType().getName()).toArray());
        return config == null ? 0L : config.getLong("gptid");
    }

    /** Adds the prompt's custom variables: each configured var gets the data's value at its field path. */
    public void toExtGptCustomParam(long gptId, Map<String, String> param, DynamicObject data) {
        for (DynamicObject config : QueryServiceHelper.query("tsrbd_gptparamcfg", "var,field", new QFilter("gptid", "=", gptId).toArray())) {
            Object value = data.get(config.getString("field"));
            if (value != null) {
                param.put(config.getString("var"), value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value.toString());
            }
        }
    }
}
