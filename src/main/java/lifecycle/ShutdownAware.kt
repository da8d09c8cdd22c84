/*
 * Implementers free what they hold in shutdown, which takes no arguments.
 */
package lifecycle

/** A component that releases what it holds when the SDK shuts down. */
interface ShutdownAware {
    fun shutdown()
}
