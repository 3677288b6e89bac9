// Stand-in for the host's server-side operation plugin: the host calls it as the operation stores its data.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;
    private OperationResult operationResult;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    /** Before the operation's data is stored: the plugin may change it. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    /** Runs after the standard operation, on the operation's data. */
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
