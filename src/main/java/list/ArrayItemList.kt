/*
 * An observable list: add, remove, removeAll, clear and replaceAll change items and then call
 * notifyChanged, which runs each listener synchronously on the caller's thread. Both collections
 * are copy-on-write, so a listener may read items or change the listener set while it is being
 * notified without breaking the loop.
 */
package list

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/** Told each time an [ArrayItemList] changes. */
fun interface ListChangeListener {
    fun onListChanged()
}

/**
 * A list that tells its [listeners] of each change made through its own methods. [items] is the
 * live list: a change made on it directly notifies nobody until [notifyChanged] is called.
 */
class ArrayItemList<T> {
    @JvmField
    val items: MutableList<T> = CopyOnWriteArrayList()

    @JvmField
    val listeners: MutableSet<ListChangeListener> = CopyOnWriteArraySet()

    /** A copy of the items, which later changes of the list do not reach. */
    fun snapshot(): List<T> = ArrayList(items)

    fun add(item: T) {
        items.add(item)
        notifyChanged()
    }

    fun remove(item: T) {
        // remove and removeAll notify only when something was actually removed, whereas add and
        // clear always notify, even when clear empties a list that was already empty.
        if (items.remove(item)) notifyChanged()
    }

    fun removeAll(toRemove: Collection<T>) {
        if (items.removeAll(toRemove)) notifyChanged()
    }

    fun clear() {
        items.clear()
        notifyChanged()
    }

    /** Replaces the whole content by [newItems], then notifies once. */
    fun replaceAll(newItems: Collection<T>) {
        // The lock only excludes other code that also synchronizes on items. Plain reads of the
        // copy-on-write list take no lock and may see the empty state between clear and addAll.
        synchronized(items) {
            items.clear()
            items.addAll(newItems)
        }
        notifyChanged()
    }

    fun removeListener(listener: ListChangeListener) {
        listeners.remove(listener)
    }

    /** Drops every listener: later changes notify nobody. */
    fun cancel() {
        listeners.clear()
    }

    fun notifyChanged() {
        // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed during
        // the loop do not change this round.
        for (listener in listeners) listener.onListChanged()
    }
}
