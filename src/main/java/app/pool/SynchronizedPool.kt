/*
 * Wraps each pool operation in one shared lock so concurrent take and release calls cannot corrupt
 * the size counter.
 */
package app.pool

class SynchronizedPool<T : Any> constructor(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    val lock = Any()

    override fun take(): T? = synchronized(lock) { super.take() }
    override fun release(instance: T): Boolean = synchronized(lock) { super.release(instance) }
}
