/*
 * Fold step that keeps the latest span of type f0_2 and otherwise passes the accumulator through.
 */
package app.widget

import g2.f0_2

internal val StyleSpanFilter: (Any?, x1.p_2.b_2) -> Any? = { acc, span ->
    when (span) {
        is f0_2 -> span
        else -> acc
    }
}
