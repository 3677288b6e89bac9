// Stand-in for the host's logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message);

    void error(String message, Throwable cause);
}
