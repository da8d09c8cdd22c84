/*
 * Coroutine body run with a voicemail manager: it requests the greetings over REST and, on
 * success, calls onGreetingsChanged on every registered voicemail listener. The greetings
 * themselves are only counted in the log, not stored here, and a failed request notifies nobody.
 */
package app.handlers

import app.network.api.RetrofitBuilder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import logging.Logger

/**
 * Fetches the user's announces (the greetings of the voice service) over REST and, on success,
 * tells voicemail listeners they changed.
 */
class RetrieveAnnouncesCoroutine(private val manager: VoicemailMgr, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val result = RetrofitBuilder.groupService.getGreetings()
        if (result.isSuccess) {
            Logger.e(_TAG, "retrieveAnnounces: " + result.value?.greetings?.size)
            for (listener in manager.voicemailListeners) {
                listener.onGreetingsChanged()
            }
        }
    }
}
