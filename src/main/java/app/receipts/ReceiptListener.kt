/*
 * Handles incoming XMPP messages for ReceiptManager. It drops resent messages and reads the
 * recording-file extension. When a release completes, it first tells the file server manager and
 * then every registered callback.
 */
package app.receipts

import infrastructure.Infrastructure
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RecordingFileExtension
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.delay.packet.DelayInformation

class ReceiptListener constructor(private val manager: ReceiptManager) : StanzaListener {

    override fun processStanza(packet: Stanza?) {
        // The cast assumes a non-null Message; ReceiptManager registers this listener with a
        // normal-message filter, and any other stanza would throw here.
        val message = packet as Message
        val delayInformation = DelayInformation.from(message)
        val delayReason = if (delayInformation != null) delayInformation.reason else null
        // Skip messages delivered again with the "Resent" delay reason
        if ("Resent" != delayReason) {
            val ext = message.getExtension(RecordingFileExtension::class.java) as RecordingFileExtension?
            if (ext != null) {
                // Delete actions are ignored, and among the remaining actions only the
                // release_complete status triggers any work.
                if ("delete" != ext.action) {
                    if ("release_complete" == ext.status) {
                        Infrastructure.InstanceHolder.getInstance().fileServerMgr.onRecordingReleased(ext.roomName, ext.roomId, ext.recordingFileId)

                        // Notify callbacks
                        for (o in manager.callbacks) {
                            // Each callback gets a bare onReceipt only after the file server
                            // manager has been told about the released recording.
                            val callback = o as ReceiptManager.Callback
                            callback.onReceipt()
                        }
                    }
                }
            }
        }
    }
}
