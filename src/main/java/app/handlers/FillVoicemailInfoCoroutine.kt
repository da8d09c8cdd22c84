/*
 * Fetches the file descriptor for one voicemail by its id and merges it into the voicemail's
 * state. It then notifies the voicemail's listeners and asks for a transcript; a failed fetch
 * changes nothing.
 */
package app.handlers

import app.files.FetchDescriptorCoroutine
import app.files.RainbowFileDescriptor

import infrastructure.Infrastructure
import rest.voicemail.Voicemail

class FillVoicemailInfoCoroutine(private val voicemail: Voicemail, private val manager: VoicemailMgr) {
    suspend fun run() {
        val voicemail_ = voicemail
        val result = FetchDescriptorCoroutine(voicemail_.id, Infrastructure.InstanceHolder.getInstance().fileServerMgr, FetchDirectoryContactsCoroutine(voicemail_, 0)).invoke()
        if (result.isSuccess) {
            val descriptor = result.value as RainbowFileDescriptor
            val current = voicemail_.state
            // An existing state is updated in place; only a voicemail without state takes the
            // descriptor object itself.
            if (current != null) {
                current.updateFrom(descriptor)
            } else {
                voicemail_.state = descriptor
            }
            voicemail_.notifyListeners()
            // Passes the merged state, so requestTranscript checks the transcription status after
            // the update.
            VoicemailMgr.requestTranscript(manager, voicemail_.state)
        }
    }
}
