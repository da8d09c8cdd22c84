package app.handlers

import infrastructure.Infrastructure
import file.ServerFileDescriptor
import rest.voicemail.Voicemail

/**
 * Fetches the server file descriptor for one voicemail, attaches it and then asks for a
 * transcript.
 */
class FillVoicemailInfoCoroutine(private val voicemail: Voicemail, private val manager: VoicemailMgr) {
    suspend fun run() {
        val voicemail_ = voicemail
        val result = Infrastructure.InstanceHolder.getInstance().fileServerMgr.fetchFileDescriptor(voicemail_.id, VoicemailFileCallback(voicemail_, 0))
        if (result.isSuccess()) {
            val descriptor = result.data as ServerFileDescriptor
            val current = voicemail_.fileDescriptor
            // An existing descriptor is updated in place so holders of that object see the new
            // data; otherwise the fetched one is attached.
            if (current != null) {
                current.update(descriptor)
            } else {
                voicemail_.fileDescriptor = descriptor
            }
            voicemail_.notifyChanged()
            // Called after attaching so the transcription check sees the current state.
            VoicemailMgr.requestTranscript(manager, voicemail_.fileDescriptor)
        }
    }
}
