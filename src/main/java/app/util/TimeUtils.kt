/*
 * Computes whole seconds elapsed since a date, with integer division truncating toward zero; a
 * future date gives a negative value.
 */
package app.util

import app.chat.TimeUtil
import java.util.Date

object TimeUtils {
    /** Whole seconds from [date] to now. */
    @JvmStatic
    fun secondsSince(date: Date): Long = (TimeUtil.currentTimeMillis() - date.time) / 1000
}
