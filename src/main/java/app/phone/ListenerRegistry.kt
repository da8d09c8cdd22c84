package app.phone

/**
 * Shared set of listeners; HashSet is not synchronized and keeps each listener once.
 */
object ListenerRegistry {
    fun interface RegistryListener {
        fun onRegistryEvent()
    }

    // Listeners registered with this registry
    @JvmField
    val listeners: HashSet<RegistryListener> =
        hashSetOf()

}
