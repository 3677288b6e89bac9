// Stand-in for the host's operation error: its message.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private String message;
    private Object pkValue;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    /** The data the error is about. */
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
