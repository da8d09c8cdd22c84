package app.handlers

import kotlinx.coroutines.coroutineScope
import cyvolia.CallGroup


/**
 * Refreshes the voicemail list of the call group whose counter changed; run returns only after
 * the list is fetched.
 */
class ProcessMessageCoroutine(private val manager: VoicemailMgr, private val callGroup: CallGroup) {
    suspend fun run() {
        fetchCallGroupVoicemailList(manager, callGroup.id)
    }
}
