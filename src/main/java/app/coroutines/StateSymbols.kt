/*
 * Marker objects for AtomicStateHolder's registered, completed and cancelled states.
 */
package app.coroutines

import internal.Symbol

object StateSymbols {
    val REGISTERED = Symbol("STATE_REG")
    val COMPLETED = Symbol("STATE_COMPLETED")
    val CANCELLED = Symbol("STATE_CANCELLED")
}
