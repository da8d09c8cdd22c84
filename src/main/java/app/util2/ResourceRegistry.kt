/*
 * ResourceRegistry keeps a volatile closed flag, a lock object, an insertion-ordered map of named
 * AutoCloseable entries and an insertion-ordered set of closeables. Its companion's closeOrRethrow
 * closes one resource, treats null as a no-op, and rethrows any checked or unchecked close failure
 * wrapped in a RuntimeException.
 */
package app.util2

import java.util.LinkedHashMap
import java.util.LinkedHashSet

class ResourceRegistry {
    /**
     * Volatile makes a write to this flag visible to other threads without holding the lock.
     */
    @Volatile
    private var closed = false

    private val lock = ViewStubHelper()

    private val entries = LinkedHashMap<String, AutoCloseable>()
    private val keys = LinkedHashSet<AutoCloseable>()

    companion object {
        // Closes the given resource, wrapping any failure in a RuntimeException.
        @JvmStatic
        fun closeOrRethrow(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
