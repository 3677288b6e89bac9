// Stand-in for the host's entity metadata cache: an entity's type from metadata/<entity>.json, with no fields where there is none.
package kd.bos.entity;

import java.util.List;

import kd.bos.standin.FormMeta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        try {
            return new MainEntityType(entity, FormMeta.get(entity).fields.keySet());
        } catch (IllegalArgumentException e) {
            return new MainEntityType(entity, List.of());
        }
    }
}
