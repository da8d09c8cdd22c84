/*
 * Handles a file message by fetching the descriptor for only its first file id.
 */
package app.files

import com.torvitec.infra.xmpp.packetextension.managementreceipt.FileExtension

suspend fun FileServerMgr.processMessage(extension: FileExtension) {
    var fileId: String = extension.fileIds.get(0)
    FetchDescriptorCoroutine(fileId, this, null).invoke()
}
