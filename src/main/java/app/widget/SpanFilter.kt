/*
 * Fold step that keeps the latest span of type o_2 and otherwise returns the accumulator
 * unchanged.
 */
package app.widget

import g2.o_2

internal val SpanFilter: (Any?, x1.p_2.b_2) -> Any? = { acc, span ->
    when (span) {
        is o_2 -> span
        else -> acc
    }
}
