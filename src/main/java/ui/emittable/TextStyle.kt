/*
 * Wraps a single color: equality and hashing use only that color, so two styles with equal colors
 * compare equal and hash alike, and toString reports every other attribute as null.
 */
package ui.emittable

import l2.d_2

class TextStyle(
    val color: d_2
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextStyle) return false
        return color == other.color
    }

    // the other style attributes are always null
    override fun hashCode(): Int = color.hashCode() * 887503681

    override fun toString(): String =
        "TextStyle(color=$color, fontSize=null, fontWeight=null, fontStyle=null, textDecoration=null, textAlign=null, fontFamily=null)"
}
