// Part of the host stand-in: the in-memory database, entities of DynamicObjects filled from JSON data files.
package kd.bos.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.id.ID;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final ObjectMapper JSON = new ObjectMapper();

    private Store() {
    }

    /** Empties the store, and the shared caches with it. */
    public static void clear() {
        ENTITIES.clear();
        CacheFactory.clear();
    }

    /**
     * The preset data the app ships under data/ beside its classes, loaded into every new session (a test's own
     * data/ folder, earlier on the class path, is not preset).
     */
    public static void loadPreset() {
        File[] files;
        try {
            URL root = Store.class.getProtectionDomain().getCodeSource().getLocation();
            files = new File(new File(root.toURI()), "data").listFiles();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (File file : files == null ? new File[0] : files) {
            try {
                load(file.getPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Loads {"entity": [{...}, ...], ...} from a file, or from the class path when no such file exists. */
    public static void load(String path) throws IOException {
        JsonNode root;
        Path file = Path.of(path);
        if (Files.exists(file)) {
            root = JSON.readTree(file.toFile());
        } else {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IOException("no data file " + path);
                }
                root = JSON.readTree(in);
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entity = it.next();
            for (JsonNode row : entity.getValue()) {
                save((DynamicObject) fromJson(row, entity.getKey()));
            }
        }
    }

    public static Object fromJson(JsonNode node, String entity) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isObject()) {
            DynamicObject object = new DynamicObject(entity);
            node.fields().forEachRemaining(field -> object.set(field.getKey(), fromJson(field.getValue(), field.getKey())));
            return object;
        }
        if (node.isArray()) {
            List<Object> items = new ArrayList<>();
            node.forEach(item -> items.add(fromJson(item, entity)));
            if (!items.isEmpty() && items.stream().allMatch(DynamicObject.class::isInstance)) {
                DynamicObjectCollection rows = newRows(entity, items.stream().allMatch(item -> ((DynamicObject) item).containsProperty("fbasedataid")));
                items.forEach(item -> rows.add((DynamicObject) item));
                return rows;
            }
            return items;
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        return parseText(node.asText());
    }

    /** Text shaped as a date or date-time is a Date, as HOST.md sets out. */
    public static Object parseText(String text) {
        String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
            : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return pattern == null ? text : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return text;
        }
    }

    private static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number || id != null && id.toString().matches("-?\\d+")) {
            return Long.valueOf(id.toString());
        }
        return id;
    }

    public static List<DynamicObject> rows(String entity) {
        return new ArrayList<>(ENTITIES.getOrDefault(entity, Map.of()).values());
    }

    public static DynamicObject find(String entity, Object id) {
        return ENTITIES.getOrDefault(entity, Map.of()).get(key(id));
    }

    /** Stores the object under its id; an object with no id gets a new one. */
    public static void save(DynamicObject object) {
        Object id = key(object.getPkValue());
        if (id == null || Long.valueOf(0L).equals(id)) {
            id = ID.genLongId();
        } else if (id instanceof Long) {
            ID.above((Long) id);
        }
        object.set("id", id);
        ENTITIES.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(id, object);
    }

    public static boolean delete(String entity, Object id) {
        return ENTITIES.getOrDefault(entity, new LinkedHashMap<>()).remove(key(id)) != null;
    }

    /** A copy of the object and its entries; references are shared, as a loaded bill's are read-only. */
    public static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getDataEntityType());
        object.values().forEach((name, value) -> copy.set(name, value instanceof DynamicObjectCollection
            ? copyRows((DynamicObjectCollection) value) : value));
        return copy;
    }

    /** Rows that all hold a referenced object under fbasedataid are a multi-basedata value. */
    private static DynamicObjectCollection newRows(String entity, boolean mulBasedata) {
        return mulBasedata ? new MulBasedataDynamicObjectCollection(entity) : new DynamicObjectCollection(entity);
    }

    private static DynamicObjectCollection copyRows(DynamicObjectCollection rows) {
        DynamicObjectCollection copy = newRows(rows.isEmpty() ? "entry" : rows.get(0).getDataEntityType().getName(),
            rows instanceof MulBasedataDynamicObjectCollection);
        rows.forEach(row -> copy.add(copy(row)));
        return copy;
    }

    /** One readable line: references show their id and name or number. */
    public static String print(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            StringBuilder out = new StringBuilder("{");
            object.values().forEach((name, field) -> out.append(out.length() > 1 ? ", " : "").append(name).append('=')
                .append(field instanceof DynamicObject ? reference((DynamicObject) field) : print(field)));
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> items.add(print(item)));
            return items.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    private static String reference(DynamicObject object) {
        Object label = object.containsProperty("name") ? object.get("name") : object.get("number");
        return object.getPkValue() + (label == null ? "" : "(" + label + ")");
    }
}
