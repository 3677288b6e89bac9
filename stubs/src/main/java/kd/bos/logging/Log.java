// Stand-in for the host's logger: messages with {} placeholders filled by the arguments in order.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void error(String format, Object... args);

    void error(String message, Throwable cause);

    void error(Throwable cause);
}
