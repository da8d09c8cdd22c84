package app.room2

import app.telephony.ReferContext
import list.ListChangeListener

/**
 * Listener that stops listening and hands the refer on to the room manager once it is notified.
 */
class RoomJoinCallback(
    val roomManager: RoomManager,
    val jid: String,
    val referContext: ReferContext?
) : ListChangeListener {
    /**
     * Removing itself first means a second load notification cannot repeat the refer handling.
     */
    override fun onListChanged() {
        roomManager.roomList.removeListener(this)
        roomManager.handleReferTo(jid, referContext)
    }
}
