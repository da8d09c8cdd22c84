/*
 * Parses XMPP date-time strings, turning missing or invalid input into null or zero instead of an
 * exception.
 */
package app.util

import java.util.Date
import org.jxmpp.util.XmppDateTime

/** Reads the XMPP date-time stamps (XEP-0082) that stanzas carry. */
object DateTimeUtil {
    /** The stamp as a date; null when it is missing or badly formed. */
    @JvmStatic
    fun parseDateTime(stamp: String?): Date? =
        if (stamp.isNullOrEmpty()) null else try {
            // Accepts the XEP-0082 profiles that jxmpp's XmppDateTime understands.
            XmppDateTime.parseDate(stamp)
        } catch (e: Exception) {
            // Any parse exception becomes null, which parseTimestampMillis turns into 0.
            null
        }

    /** The stamp in milliseconds since the epoch; 0 when it is missing or badly formed. */
    @JvmStatic
    fun parseTimestampMillis(stamp: String?): Long = parseDateTime(stamp)?.time ?: 0L
}
