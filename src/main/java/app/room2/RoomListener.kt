package app.room2

interface RoomListener {
    /**
     * Default does nothing, so listeners only have to implement updates.
     */
    fun onRoomAdded(room: Room) {
    }

    fun onRoomUpdated(room: Room)

    /**
     * Told when the participants of the room's conference change; default does nothing.
     */
    fun onConferenceParticipantsChanged(room: Room) {
    }
}
