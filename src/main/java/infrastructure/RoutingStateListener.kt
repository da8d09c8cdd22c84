package infrastructure

/**
 * Registered in RoutingManager.listeners to follow the routing state.
 */
interface RoutingStateListener {
    /** The media pillar registration flipped. */
    fun onRoutingStateChanged()

    /** The availability of the PBX services changed. */
    fun onPbxServicesChanged()

    /** Automatic VoIP activation was turned off. */
    fun onRoutingReset()
}
