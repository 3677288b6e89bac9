// Stand-in for the host's entity metadata cache: an entity's type from metadata/<entity>.json, with no fields where there is none.
package kd.bos.entity;

import java.util.List;

import kd.bos.standin.FormMeta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        FormMeta meta = FormMeta.find(entity);
        return new MainEntityType(entity, meta == null ? List.of() : meta.fields.keySet());
    }
}
