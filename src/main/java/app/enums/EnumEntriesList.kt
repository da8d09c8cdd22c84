/*
 * A read-only list view over an enum array. contains, indexOf and lastIndexOf work in constant
 * time: they look at the element's ordinal slot and check that it holds that same constant,
 * otherwise they return false or -1. get checks bounds and throws IndexOutOfBoundsException naming
 * the index and size.
 */
package app.enums

import java.io.Serializable

import kotlin.collections.AbstractList

class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {

    override val size: Int get() = this.entries.size

    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        return this.entries.getOrNull(ordinal) == element
    }

    override fun get(index: Int): T {
        val length = this.entries.size
        if (index < 0 || index >= length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return this.entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (this.entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (this.entries.getOrNull(ordinal) == element) ordinal else -1
    }
}
