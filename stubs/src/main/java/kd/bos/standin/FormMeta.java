// Part of the host stand-in: a form's metadata, read from metadata/<formId>.json on the class path.
package kd.bos.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    public final String id;
    /** bill, base, dynamic, list, treelist or mobile. */
    public final String type;
    public final String entity;
    public final List<String> plugins = new ArrayList<>();
    public final Map<String, JsonNode> fields = new LinkedHashMap<>();
    public final Map<String, String> controls = new HashMap<>();
    public final Map<String, String> operations = new HashMap<>();

    private FormMeta(String id, JsonNode node) {
        this.id = id;
        this.type = node.path("type").asText("dynamic");
        this.entity = node.path("entity").asText(id);
        node.path("plugins").forEach(plugin -> plugins.add(plugin.asText()));
        node.path("fields").fields().forEachRemaining(field -> fields.put(field.getKey(), field.getValue()));
        node.path("controls").fields().forEachRemaining(control -> controls.put(control.getKey(), control.getValue().asText()));
        node.path("operations").fields().forEachRemaining(op -> operations.put(op.getKey(), op.getValue().asText()));
    }

    public static synchronized FormMeta get(String formId) {
        return CACHE.computeIfAbsent(formId, id -> {
            try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for form " + id);
                }
                return new FormMeta(id, new ObjectMapper().readTree(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The list form over a bill form, as the generic bos_list shows it; a bare list where none is described. */
    public static FormMeta listOf(String billFormId) {
        URL dir = FormMeta.class.getClassLoader().getResource("metadata");
        File[] files;
        try {
            files = dir == null ? new File[0] : new File(dir.toURI()).listFiles();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (File file : files == null ? new File[0] : files) {
            FormMeta meta = get(file.getName().replace(".json", ""));
            if (meta.isList() && meta.entity.equals(billFormId)) {
                return meta;
            }
        }
        return new FormMeta(billFormId, new ObjectMapper().createObjectNode().put("type", "list"));
    }

    public boolean isList() {
        return type.endsWith("list");
    }

    public String fieldType(String field) {
        return fields.containsKey(field) ? fields.get(field).path("type").asText("text") : null;
    }

    /** The standard operation an operation key runs: save, submit, audit, delete, refresh or donothing. */
    public String operation(String key) {
        return operations.getOrDefault(key, "donothing");
    }

    /** A new data object with each field's default value. */
    public DynamicObject newData() {
        DynamicObject data = new DynamicObject(entity);
        fields.forEach((name, field) -> {
            if (field.has("default")) {
                data.set(name, convert(name, Store.fromJson(field.get("default"), name)));
            }
        });
        return data;
    }

    /** A value as the field's type holds it: an id given for a basedata field loads the referenced object. */
    public Object convert(String field, Object value) {
        String fieldType = fieldType(field);
        if (value == null || fieldType == null || "".equals(value)) {
            return "".equals(value) && fieldType != null && !"text".equals(fieldType) ? null : value;
        }
        String text = value.toString();
        String referenced = fields.get(field).path("entity").asText();
        switch (fieldType) {
            case "basedata":
                return value instanceof DynamicObject ? value : Store.find(referenced, value);
            case "mulbasedata":
                if (value instanceof DynamicObjectCollection) {
                    return value;
                }
                DynamicObjectCollection rows = new DynamicObjectCollection(field);
                for (String id : text.split(",")) {
                    rows.addNew().set("fbasedataid", Store.find(referenced, id.trim()));
                }
                return rows;
            case "integer":
                return Integer.valueOf(text);
            case "long":
                return Long.valueOf(text);
            case "decimal":
                return new BigDecimal(text);
            case "boolean":
                return Boolean.valueOf(text);
            case "date":
                return value instanceof Date ? value : Store.parseText(text);
            default:
                return text;
        }
    }
}
