// Stand-in for the host's log factory: errors go to standard error, the rest is dropped.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String format, Object... args) {
            }

            @Override
            public void error(String format, Object... args) {
                StringBuilder message = new StringBuilder(format);
                for (Object arg : args) {
                    int at = message.indexOf("{}");
                    if (at >= 0) {
                        message.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message, Throwable cause) {
                error(message + ": " + cause);
            }

            @Override
            public void error(Throwable cause) {
                error(String.valueOf(cause));
            }
        };
    }
}
