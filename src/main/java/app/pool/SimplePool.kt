/*
 * Fixed-capacity stack pool backed by an array of up to maxPoolSize slots. Instances are taken
 * from and released to the top, so the most recently released instance is reused first.
 */
package app.pool

open class SimplePool<T : Any>(maxPoolSize: Int) : ObjectPool<T> {
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
    }

    val items: Array<Any?> = arrayOfNulls(maxPoolSize)
    var size: Int = 0

    /**
     * Clears the taken slot so the pool keeps no reference to an instance it has handed out.
     */
    override fun take(): T? = if (size > 0) {
        val lastIndex = size - 1
        val pool = items
        val instance = pool[lastIndex] as T
        pool[lastIndex] = null
        size--
        instance
    } else {
        null
    }

    override fun release(instance: T): Boolean {
        // Identity check over the filled slots; releasing the same object twice throws
        // IllegalStateException.
        check(!(0 until size).any { items[it] === instance }) { "Already in the pool!" }
        // When the pool is full the instance is not stored, and the caller gets false.
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            false
        }
    }
}
