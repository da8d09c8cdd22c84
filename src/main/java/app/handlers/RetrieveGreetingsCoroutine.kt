/*
 * Fetches the voicemail greetings from the group service and, on success, tells each registered
 * voicemail listener that greetings changed; a failed fetch notifies nobody.
 */
package app.handlers

import bribevik.Greeting
import app.network.api.RetrofitBuilder


class RetrieveGreetingsCoroutine(private val manager: VoicemailMgr) {
    suspend fun run() {
        val result = RetrofitBuilder.groupService.getVoicemailGreetings()
        if (result.isSuccess) {
            val greetingList = result.value!!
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
