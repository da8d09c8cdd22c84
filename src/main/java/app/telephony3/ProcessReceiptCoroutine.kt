/*
 * Converts the receipt extension to a key and passes it to keyStore.loadHistory.
 */
package app.telephony3

import com.torvitec.infra.xmpp.packetextension.managementreceipt.GalnoLioExtension

suspend fun GalnoLioManager.processReceiptCoroutine(extension: GalnoLioExtension) {
    keyStore.loadHistory(extension.toKey())
}
