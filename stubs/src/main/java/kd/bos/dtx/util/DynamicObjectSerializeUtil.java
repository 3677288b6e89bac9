// Stand-in for the host's data object serializer: data objects read back from JSON, as SerializationUtils.toJsonString writes them.
package kd.bos.dtx.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Store;

public class DynamicObjectSerializeUtil {

    /** A JSON array of objects as data objects of the type, read as the store reads its data. */
    public static Object[] deserialize(String json, DynamicObjectType type) {
        try {
            List<Object> objects = new ArrayList<>();
            new ObjectMapper().readTree(json).forEach(item -> objects.add(Store.fromJson(item, type.getName())));
            return objects.toArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
