// Stand-in for the host's operation error: its message.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
