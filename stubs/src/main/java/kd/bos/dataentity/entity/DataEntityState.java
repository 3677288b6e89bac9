// Stand-in for the host's data entity state: which properties (by ordinal) hold a change the user made.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {

    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }
}
