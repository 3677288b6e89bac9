// Stand-in for the host's exception: the message of its error code, filled with the arguments.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : MessageFormat.format(errorCode.getMessage(), args));
    }
}
