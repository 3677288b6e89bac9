// Stand-in for the host's property of an entity: its name and its ordinal in the entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The position in the entity type's properties; -1 for a property that the type does not list. */
    default int getOrdinal() {
        return -1;
    }
}
