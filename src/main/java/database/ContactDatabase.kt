/*
 * initialize only sets the volatile flag, and the private setter means nothing outside can clear
 * it again.
 */
package database

/** The contact database of the searchers: initialised once, and kept so until the process ends. */
object ContactDatabase {
    @Volatile
    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
    }
}
