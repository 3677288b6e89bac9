// Stand-in for the host's join types of data sets.
package kd.bos.algo;

public enum JoinType {
    INNER,
    LEFT
}
