// Stand-in for the host's standard tree list plugin: the tree list base as the host's own tree lists use it.
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
