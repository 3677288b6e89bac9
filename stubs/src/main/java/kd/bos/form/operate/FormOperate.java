// Stand-in for the host's form operation: the operation key, the standard operation it runs and its options.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {

    private final String type;

    public FormOperate(String operateKey, String type, OperateOption option) {
        super(operateKey, option);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
