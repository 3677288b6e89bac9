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
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;

public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    public final String id;
    /** bill, base, dynamic, list, treelist or mobile. */
    public final String type;
    public final String entity;
    /** The entity whose stored rows the form reads: "table" in its metadata (a view entity over another's rows), else its entity. */
    public final String table;
    public final List<String> plugins = new ArrayList<>();
    public final Map<String, JsonNode> fields = new LinkedHashMap<>();
    public final Map<String, String> controls = new HashMap<>();
    public final Map<String, String> operations = new HashMap<>();
    /** Operation key to the permission item a user must hold on the entity to run it ("permitems"). */
    public final Map<String, String> permItems = new HashMap<>();
    /** Toolbar item key to the operation key it runs. */
    public final Map<String, String> items = new HashMap<>();
    /** Button key to the operation key a click on it runs. */
    public final Map<String, String> buttons = new HashMap<>();
    /** Operation key to the server-side operation plugins (class names) that run as it stores its data. */
    public final Map<String, List<String>> opPlugins = new HashMap<>();
    /** Entry key to its parent entry's key, null for an entry of the header. */
    public final Map<String, String> entries = new LinkedHashMap<>();
    /** Entry key to the number of rows a new data object gets in it (in each new row of its parent entry). */
    public final Map<String, Integer> newRows = new HashMap<>();
    /** Entry field to its entry's key, in the metadata's order (an entry's controls come in it). */
    public final Map<String, String> entryOf = new LinkedHashMap<>();
    /** A list's columns: the fields it shows. */
    public final List<String> columns = new ArrayList<>();
    /** A tab control's key to the tab it shows when the form opens. */
    public final Map<String, String> tabs = new HashMap<>();
    /** A list's filter panel: common, fast and scheme columns by field name. */
    public final Map<String, List<String>> filters = new HashMap<>();

    private FormMeta(String id, JsonNode node) {
        this.id = id;
        this.type = node.path("type").asText("dynamic");
        this.entity = node.path("entity").asText(id);
        this.table = node.path("table").asText(entity);
        node.path("plugins").forEach(plugin -> plugins.add(plugin.asText()));
        node.path("fields").fields().forEachRemaining(field -> fields.put(field.getKey(), field.getValue()));
        node.path("controls").fields().forEachRemaining(control -> controls.put(control.getKey(), control.getValue().asText()));
        node.path("operations").fields().forEachRemaining(op -> operations.put(op.getKey(), op.getValue().asText()));
        node.path("permitems").fields().forEachRemaining(op -> permItems.put(op.getKey(), op.getValue().asText()));
        node.path("items").fields().forEachRemaining(item -> items.put(item.getKey(), item.getValue().asText()));
        node.path("tabs").fields().forEachRemaining(tab -> tabs.put(tab.getKey(), tab.getValue().asText()));
        node.path("buttons").fields().forEachRemaining(button -> buttons.put(button.getKey(), button.getValue().asText()));
        node.path("opplugins").fields().forEachRemaining(op -> {
            List<String> classes = new ArrayList<>();
            op.getValue().forEach(plugin -> classes.add(plugin.asText()));
            opPlugins.put(op.getKey(), classes);
        });
        node.path("entries").fields().forEachRemaining(entry -> {
            entries.put(entry.getKey(), entry.getValue().path("parent").asText(null));
            newRows.put(entry.getKey(), entry.getValue().path("rows").asInt(0));
            entry.getValue().path("fields").fields().forEachRemaining(field -> {
                fields.put(field.getKey(), field.getValue());
                entryOf.put(field.getKey(), entry.getKey());
            });
        });
        node.path("columns").forEach(column -> columns.add(column.asText()));
        for (String kind : new String[]{"common", "fast", "scheme"}) {
            List<String> names = new ArrayList<>();
            node.path("filters").path(kind).forEach(name -> names.add(name.asText()));
            filters.put(kind, names);
        }
    }

    /** The form's metadata, or null when none is described. */
    public static synchronized FormMeta find(String formId) {
        if (CACHE.containsKey(formId)) {
            return CACHE.get(formId);
        }
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json")) {
            FormMeta meta = in == null ? null : new FormMeta(formId, new ObjectMapper().readTree(in));
            CACHE.put(formId, meta);
            return meta;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
            FormMeta meta = find(file.getName().replace(".json", ""));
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

    /** A new data object with each header field's default value, and the rows its entries start with. */
    public DynamicObject newData() {
        DynamicObject data = newRow(entity, null);
        addNewRows(data, null);
        return data;
    }

    private void addNewRows(DynamicObject owner, String parent) {
        entries.forEach((entry, entryParent) -> {
            if (Objects.equals(parent, entryParent)) {
                for (int i = 0; i < newRows.get(entry); i++) {
                    DynamicObject row = newRow(entry, entry);
                    owner.getDynamicObjectCollection(entry).add(row);
                    addNewRows(row, entry);
                }
            }
        });
    }

    /** A new row of an entry (or, for a null entry, the header) with each of its fields: its default value, or null. */
    public DynamicObject newRow(String name, String entry) {
        DynamicObject data = new DynamicObject(name);
        fields.keySet().forEach(field -> {
            if (Objects.equals(entry, entryOf.get(field))) {
                data.set(field, defaultValue(field));
            }
        });
        return data;
    }

    /** The field's "default" in its metadata, as the field's type holds it; null where none is declared. */
    public Object defaultValue(String field) {
        return convert(field, Store.fromJson(fields.get(field).get("default"), field));
    }

    public List<String> entryFields(String entry) {
        List<String> names = new ArrayList<>();
        entryOf.forEach((field, owner) -> {
            if (owner.equals(entry)) {
                names.add(field);
            }
        });
        return names;
    }

    /** The field's name a person reads: "name" in its metadata, else its key. */
    public String displayName(String field) {
        return fields.containsKey(field) ? fields.get(field).path("name").asText(field) : field;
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
                // Rows already of the field's shape stay; a collection of base data objects is wrapped.
                if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().allMatch(row -> row.containsProperty("fbasedataid"))) {
                    return value;
                }
                Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value)
                    : value instanceof Collection ? (Collection<?>) value : Arrays.asList(text.split(","));
                DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(field);
                for (Object item : items) {
                    rows.addNew().set("fbasedataid", item instanceof DynamicObject ? item : Store.find(referenced, item.toString().trim()));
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
            case "multilang":
                return value instanceof OrmLocaleValue ? value : new OrmLocaleValue(text);
            default:
                return text;
        }
    }
}
