/*
 * Contract for a pool that hands out and takes back reusable instances.
 */
package app.pool

interface ObjectPool<T : Any> {
    fun take(): T?
    fun release(instance: T): Boolean
}
