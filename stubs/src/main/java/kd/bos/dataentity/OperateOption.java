// Stand-in for the host's operation options: named values handed to an operation.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
