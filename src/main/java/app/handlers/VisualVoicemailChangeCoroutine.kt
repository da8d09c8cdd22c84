/*
 * Reacts to a change of one voicemail file by refetching its descriptor and looking up the
 * voicemail by voicemailId in a snapshot of the manager's list. It merges the descriptor into that
 * voicemail's state, notifies listeners and asks for a transcript; a failed fetch or an unknown id
 * changes nothing.
 */
package app.handlers

import app.files.FetchDescriptorCoroutine
import app.files.RainbowFileDescriptor

import infrastructure.Infrastructure

class VisualVoicemailChangeCoroutine(
    private val fileId: String,
    private val manager: VoicemailMgr,
    private val voicemailId: String
) {
    suspend fun run() {
        val mRet = FetchDescriptorCoroutine(fileId, Infrastructure.InstanceHolder.getInstance().fileServerMgr, null).invoke()
        if (mRet.isSuccess) {
            val voicemailChange = mRet.value as RainbowFileDescriptor?
            val voicemails = manager.voicemailList.snapshot()
            val voicemail = VoicemailMgr.findVoicemail(voicemailId, voicemails)
            if (voicemail != null) {
                // A successful fetch whose value is null throws here.
                val descriptor: RainbowFileDescriptor = voicemailChange!!
                val current = voicemail.state
                if (current != null) {
                    current.updateFrom(descriptor)
                } else {
                    voicemail.state = descriptor
                }
                voicemail.notifyListeners()
                VoicemailMgr.requestTranscript(manager, voicemail.state)
            }
        }
    }
}
