package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.form.IFormView;

import org.apache.commons.lang3.StringUtils;

/**
 * Values of the interview arrangement pages kept in a view's page cache: whole numbers as text, maps as JSON.
 */
public class PageCacheUtil {

    public static final PageCacheUtil INSTANCE = new PageCacheUtil();

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    public void setIntValue(String key, int value, IFormView view) {
        view.getPageCache().put(key, String.valueOf(value));
    }

    /** The number cached under key, 0 when none is. */
    public int getIntValue(String key, IFormView view) {
        String value = view.getPageCache().get(key);
        return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public void put(IFormView view, String key, Map<String, Object> value) throws JsonProcessingException {
        view.getPageCache().put(key, MAPPER.writeValueAsString(value));
    }

    /** The map cached under key, null when none is. */
    public Map<String, Object> get(IFormView view, String key) throws JsonProcessingException {
        String json = view.getPageCache().get(key);
        return StringUtils.isEmpty(json) ? null : MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }
}
