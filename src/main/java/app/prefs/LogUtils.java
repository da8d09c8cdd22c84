/*
 * Joins prefix and suffix into one message and logs it under the given tag.
 */
package app.prefs;

import logging.Logger;

public final class LogUtils {

    public static void logWithTag(String prefix, String suffix, String tag) {
        Logger.log(tag, new StringBuilder(prefix).append(suffix).toString());
    }
}
