/*
 * Reads the voice message counters and passes the unread count to every counter listener. The
 * total is only logged, and nothing happens on failure.
 */
package app.handlers

import logging.Logger
import app.network.api.RetrofitBuilder

suspend fun fetchVoicemailCounter(voicemailMgr: VoicemailMgr) {
	val response = RetrofitBuilder.profileService.getVoiceMessageCounters()
	if (response.isSuccess) {
		val voicemessages = response.value!!
		val total = voicemessages.voicemessages.counters.total
		val unread = voicemessages.voicemessages.counters.unread
		Logger.info("VoicemailMgr", "fetchVoicemailNumber total: $total unread:$unread")

		for (listener in voicemailMgr.counterListeners) {
			listener.onVoicemailCounterUpdated(voicemessages.voicemessages.counters.unread)
		}
	}
}
