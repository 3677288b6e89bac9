// Stand-in for the host's operation message: an error or validation message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
