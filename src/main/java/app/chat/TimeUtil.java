/*
 * Returns the current wall-clock time in epoch milliseconds, read from a fresh Date.
 */
package app.chat;

import java.util.Date;

public final class TimeUtil {
    public static long currentTimeMillis() {
        return new Date().getTime();
    }
}
