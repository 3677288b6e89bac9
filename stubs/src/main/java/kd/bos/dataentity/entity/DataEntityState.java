// Stand-in for the host's data entity state: which properties, by ordinal, count as changed by the user.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {

    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        if (ordinal >= 0) {
            bizChanged.set(ordinal, changed);
        }
    }
}
