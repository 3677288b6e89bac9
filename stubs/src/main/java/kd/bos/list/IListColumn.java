// Stand-in for the host's list column.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);
}
