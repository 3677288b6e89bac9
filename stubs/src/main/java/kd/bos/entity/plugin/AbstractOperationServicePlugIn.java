// Stand-in for the host's server-side operation plugin: the host calls it as the operation stores its data.
package kd.bos.entity.plugin;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperationResult operationResult;

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    /** Runs after the standard operation, on the operation's data. */
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
