/*
 * Converts the receipt acknowledgement extension to a key and passes it to keyStore.loadMessages.
 */
package app.telephony3

import com.torvitec.infra.xmpp.packetextension.managementreceipt.GalnoLioExtension

suspend fun GalnoLioManager.processReceiptAckCoroutine(extension: GalnoLioExtension) {
    keyStore.loadMessages(extension.toKey())
}
