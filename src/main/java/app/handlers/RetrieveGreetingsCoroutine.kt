package app.handlers

import bribevik.Greeting
import rest.RestServices

/**
 * Fetches greetings over REST and, on success, tells voicemail listeners they changed, whatever
 * the list contains.
 */
class RetrieveGreetingsCoroutine(private val manager: VoicemailMgr) {
    suspend fun run() {
        val result = RestServices.voicemailService.getGreetings()
        if (result.isSuccess()) {
            val greetingList = result.data as List<Greeting>
            for (greeting in greetingList) {
                if ("busy" == greeting.type) {
                    continue
                }
                "unavailable" == greeting.type
            }
            for (listener in manager.voicemailListeners) {
                listener.onGreetingsChanged()
            }
        }
    }
}
