// Stand-in for the host's log factory: the lines go to standard error, each cut to 300 characters.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                // Info lines are printed exactly as error lines are, with no level to tell them
                // apart, unlike the host's logger, which keeps the two levels separate.
                error(format, args);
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
                String line = type.getSimpleName() + ": " + message;
                System.err.println(line.length() > 300 ? line.substring(0, 300) + "..." : line);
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
