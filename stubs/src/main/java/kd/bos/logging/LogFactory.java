// Stand-in for the host's log factory: errors go to standard error, the rest is dropped.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message) {
            }

            @Override
            public void error(String message) {
                System.err.println(type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message, Throwable cause) {
                error(message + ": " + cause);
            }
        };
    }
}
