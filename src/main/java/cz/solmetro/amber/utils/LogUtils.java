/*
 * Turns a throwable's printed stack trace, including its causes, into a single string.
 */
package cz.solmetro.amber.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtils {
    private LogUtils() {
    }

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
