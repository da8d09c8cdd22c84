package app.room2

interface ManagedRoomListener {
    /**
     * Default does nothing, so listeners only have to implement updates.
     */
    fun onRoomAdded(room: Room) {
    }

    fun onRoomUpdated(room: Room)
}
