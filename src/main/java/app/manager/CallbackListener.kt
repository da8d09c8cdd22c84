/*
 * Callback contract that receives a WebSocketConnection on update and a bare signal on close.
 */
package app.manager

import app.xmpp.WebSocketConnection

interface CallbackListener {
    fun onUpdate(connection: WebSocketConnection)
    fun onClose()
}
