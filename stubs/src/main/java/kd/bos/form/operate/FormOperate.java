// Stand-in for the host's form operation: the operation key and the standard operation it runs.
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;
    private final String type;

    public FormOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }
}
