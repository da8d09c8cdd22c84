/*
 * Coroutine body that asks the voicemail manager's session to read the user again from the server,
 * and does nothing else.
 */
package app.handlers

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Without the voicemail REST API, reads the user again from the server once the PBX allows
 * voicemail.
 */
class ContactRefreshCoroutine(private val manager: VoicemailMgr, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        manager.session.fetchUser()
    }
}
