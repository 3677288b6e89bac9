// Stand-in for the host's error code: a code and its message.
package kd.bos.exception;

public class ErrorCode {

    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
