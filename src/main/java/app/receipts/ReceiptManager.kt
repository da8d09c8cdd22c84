/*
 * Wires ReceiptListener into the XMPP connection and holds the callbacks it notifies. onUpdate
 * registers the recording-file extension provider and the listener, and onClose removes both.
 * shutdown empties the callback and pending-request lists.
 */
package app.receipts

import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RecordingFileExtension
import app.manager.CallbackListener
import app.xmpp.WebSocketConnection
import lifecycle.ShutdownAware
import list.ArrayItemList
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class ReceiptManager : CallbackListener, ShutdownAware {
    
   var connection: AbstractXMPPConnection? = null
   val listener = ReceiptListener(this)
   val callbacks = ArrayList<Callback>()
   val pendingRequests: ArrayItemList<Any> = ArrayItemList<Any>()

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // The provider for element recordingfile in namespace jabber:iq:configuration has to be
        // registered so incoming messages carry a parsed RecordingFileExtension for the listener
        // to read.
        ProviderManager.addExtensionProvider("recordingfile", "jabber:iq:configuration", ManagementExtension.Provider(RecordingFileExtension::class.java))
        val smackConnection = this.connection
        // Only normal-type messages reach the listener, and a null connection skips registration.
        smackConnection?.addSyncStanzaListener(listener, MessageTypeFilter.NORMAL)
    }


    /**
     * shutdown leaves the stanza listener attached; detaching it happens in onClose.
     */
    override fun shutdown() {
        callbacks.clear()
        pendingRequests.clear()
    }

    interface Callback {
        fun onReceipt()
    }

    override fun onClose() {
        ProviderManager.removeExtensionProvider("recordingfile", "jabber:iq:configuration")
        val smackConnection = connection
        smackConnection?.removeSyncStanzaListener(listener)
    }
}
