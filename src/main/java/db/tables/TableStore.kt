/*
 * Wraps one of two backings chosen by constructor: a ContactSyncListener whose encoders drive
 * encode, or a state flow of per-table version counters used by collect and incrementVersions.
 * Each method casts the backing to the type it needs, so a method called on the other backing
 * throws ClassCastException.
 */
package db.tables

import java.io.IOException
import java.io.StringWriter
import kotlinx.coroutines.flow.MutableStateFlow
import tracking.TableTracker

internal class TableStore {
    private val store: Any

    internal constructor (callLogFlow: ContactSyncListener) {
        store = callLogFlow
    }

    internal constructor (limit: Int) {
        // One counter per table id from 0 to limit-1, all starting at 0.
        store = MutableStateFlow(IntArray(limit))
    }

    // Collecting a state flow never completes normally
    internal suspend fun collect(collector: TableTracker.VersionCollector): Nothing {
        (store as MutableStateFlow<IntArray>).collect(collector)
    }

    internal fun encode(`object`: Any?): String {
        val stringWriter = StringWriter()
        try {
            val contactSyncListener = store as ContactSyncListener
            // Any IOException is swallowed, so the result is whatever reached the writer before
            // it, possibly empty.
            val contextualJsonWriter = ReplaceAllContainersContinuation(
                stringWriter, contactSyncListener.objectEncoders,
                contactSyncListener.valueEncoders,
                contactSyncListener.fallbackEncoder, contactSyncListener.ignoreNullValues
            )
            contextualJsonWriter.add(`object`)
            contextualJsonWriter.close()
            contextualJsonWriter.jsonWriter.flush()
        } catch (ignore: IOException) {
        }

        return stringWriter.toString()
    }

    fun incrementVersions(tableIds: Set<Int>) {
        // Skipping an empty set avoids publishing a new array, which would emit even with equal
        // contents.
        if (tableIds.isNotEmpty()) {
            val versions = store as MutableStateFlow<IntArray>
            var expect: IntArray
            var update: IntArray
            // Optimistic retry: builds a fresh array from the current value and publishes it only
            // if no other thread replaced it meanwhile. With [0,2,5] and ids {1,7} the result is
            // [0,3,5]; ids outside the range are ignored.
            do {
                expect = versions.value
                update = IntArray(expect.size)
                for (i in update.indices) {
                    update[i] = if (tableIds.contains(i)) expect[i] + 1 else expect[i]
                }
            } while (!versions.compareAndSet(expect, update))
        }
    }
}
