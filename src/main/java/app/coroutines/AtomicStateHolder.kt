/*
 * Holds one state word that changes only by compare-and-set. tryResume appends values to it, and
 * cancel writes a terminal marker. REGISTERED or a List accepts an append; COMPLETED or a Waiter
 * refuses with 3; CANCELLED refuses with 2. Any other state, including the initial null, makes
 * tryResume throw IllegalStateException. matches, the ValueMatcher entry point, is true only when
 * the value was stored.
 */
package app.coroutines

import internal.SelectBuilder
import jobs.Cancellable
import jobs.Incomplete
import jobs.SelectInstance
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class AtomicStateHolder<R> : Cancellable, ValueMatcher<R>, SelectInstance {
    // Accessed only through STATE_UPDATER, which looks the field up by this name.
    @Volatile
    private var `state$volatile`: Any? = null

    /**
     * Registration leaves the state unchanged.
     */
    override fun onSelectRegister(select: SelectBuilder<*>, index: Int) {
    }

    override fun matches(block: Any?, clauseObject: Any?): Boolean {
        return this.tryResume(block) == 1
    }

    /**
     * Appends [value] to the pending values. Returns 1 once stored, 2 when cancelled
     * and 3 when already completed.
     */
    fun tryResume(value: Any?): Int {
        var current: Any?

        while (true) {
            current = STATE_UPDATER.get(this)
            if (current is Incomplete) {
                // Another operation is in progress; read the state again.
                continue
            }
            if (current == StateSymbols.COMPLETED || current is AtomicStateHolder<*>.Waiter) {
                return 3
            }
            if (current == StateSymbols.CANCELLED) {
                return 2
            }
            if (current == StateSymbols.REGISTERED) {
                // The first value turns REGISTERED into a one-element list.
                val newState = listOf(value)

                // The compare-and-set is retried only while the state still equals what was read.
                // Once it has changed, the outer loop classifies it again.
                do {
                    if (STATE_UPDATER.compareAndSet(this, current, newState)) {
                        return 1
                    }
                } while (STATE_UPDATER.get(this) === current)
                continue
            }
            if (current !is List<*>) {
                break
            }
            // The published list is copied, never mutated. For example, state [a] plus b becomes a
            // new list [a, b].
            val newList = ArrayList<Any?>(current)
            newList.add(value)

            do {
                if (STATE_UPDATER.compareAndSet(this, current, newList)) {
                    return 1
                }
            } while (STATE_UPDATER.get(this) === current)
        }

        throw IllegalStateException(("Unexpected state: $current").toString())
    }

    /**
     * Replaces any state except COMPLETED, including a list of stored values, which is discarded.
     * The cause is not stored, and repeated calls leave CANCELLED in place.
     */
    override fun cancel(cause: Throwable?) {
        while (true) {
            val current = STATE_UPDATER.get(this)
            if (current === StateSymbols.COMPLETED) {
                return
            }

            do {
                if (STATE_UPDATER.compareAndSet(this, current, StateSymbols.CANCELLED)) {
                    return
                }
            } while (STATE_UPDATER.get(this) === current)
        }
    }

    inner class Waiter

    companion object {
        val STATE_UPDATER: AtomicReferenceFieldUpdater<AtomicStateHolder<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                AtomicStateHolder::class.java,
                Any::class.java,
                "state\$volatile"
            )
    }
}
