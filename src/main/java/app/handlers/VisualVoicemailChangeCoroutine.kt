package app.handlers

import infrastructure.Infrastructure
import file.ServerFileDescriptor

/**
 * Applies a file change notification to the voicemail with the given id in the current list.
 */
class VisualVoicemailChangeCoroutine(
    private val fileId: String,
    private val manager: VoicemailMgr,
    private val voicemailId: String
) {
    suspend fun run() {
        val mRet = Infrastructure.InstanceHolder.getInstance().fileServerMgr.fetchFileDescriptor(fileId, null)
        if (mRet.isSuccess()) {
            val voicemailChange = mRet.data as ServerFileDescriptor?
            val voicemails = manager.voicemailList.copyItems()
            val voicemail = VoicemailMgr.findVoicemail(voicemailId, voicemails)
            // A change for a voicemail not in the list is ignored, and a failed fetch changes
            // nothing.
            if (voicemail != null) {
                val descriptor: ServerFileDescriptor = voicemailChange!!
                val current = voicemail.fileDescriptor
                if (current != null) {
                    current.update(descriptor)
                } else {
                    voicemail.fileDescriptor = descriptor
                }
                voicemail.notifyChanged()
                VoicemailMgr.requestTranscript(manager, voicemail.fileDescriptor)
            }
        }
    }
}
