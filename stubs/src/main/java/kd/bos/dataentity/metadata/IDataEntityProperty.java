// Stand-in for the host's property of an entity: its name and its place among the entity's properties.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The name a person reads; the field's name where the metadata gives none. */
    default String getDisplayName() {
        return getName();
    }

    /** A property made from a name alone has no place. */
    default int getOrdinal() {
        return -1;
    }
}
