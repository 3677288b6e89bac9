// Stand-in for the host's server-side operation plugin: the host calls it as the operation stores its data.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** Before the operation's data is stored: the plugin may change it. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
