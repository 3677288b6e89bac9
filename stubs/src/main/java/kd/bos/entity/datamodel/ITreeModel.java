// Stand-in for the host's tree model of a tree list: the node whose rows the list shows.
package kd.bos.entity.datamodel;

public interface ITreeModel {

    void setCurrentNodeId(Object nodeId);
}
