/*
 * The two callbacks take no arguments and keep pin changes apart from pin removal.
 */
package infrastructure

/**
 * Registered in PinManager.listeners to hear of pinned-message changes.
 */
interface PinsListener {
    fun onPinsChanged()
    fun onPinsRemoved()
}
