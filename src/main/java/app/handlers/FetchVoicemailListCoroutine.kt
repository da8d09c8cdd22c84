package app.handlers

import logging.Logger
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import rest.voicemail.Voicemail

/**
 * Refreshes the user's voicemail cache from the backend chosen by configuration.
 */
suspend fun fetchVoicemailList(voicemailMgr: VoicemailMgr) {
	val list = voicemailMgr.voicemailList

	val result: RainbowResult<List<Voicemail>>

	// The BribeVik setup reads messages from the group service and converts them; others use the
	// voice message service.
	if (!voicemailMgr.session.config.isBribeVik) {
		val response = RetrofitBuilder.getVoiceMessageService().getVoiceMessages()
		if (response.isSuccess) {
			result = RainbowResult.success(response.value.voicemessages.voicemails)
		} else {
			result = RainbowResult.failure(response.error as Failure)
		}
	} else {
		// sip wise
		val response = RetrofitBuilder.getGroupService().getMessages()
		if (response.isSuccess) {
			val voicemails = response.value
			result = RainbowResult.success(voicemailMgr.toVoicemailList(voicemails))
		} else {
			result = RainbowResult.failure(response.error as Failure)
		}
	}

	// Failures from either backend leave the cached list untouched.
	if (result.isSuccess) {
		val vmList = result.value
		val tempList = ArrayList<Voicemail>()

		for (voicemail in vmList) {
			val oldVoicemail: Voicemail?
			oldVoicemail = voicemailMgr.findVoicemailById(voicemail.id, list.items)
			if (oldVoicemail != null) {
				oldVoicemail.updateFrom(voicemail)
				tempList.add(oldVoicemail)
			} else {
				tempList.add(voicemail)
			}
		}

		// drop the stored files of voicemails that are no longer on the server
		for (v in list.items) {
			// Compared against the server list, not tempList, so only messages gone from the
			// server lose their files.
			if (voicemailMgr.findVoicemailById(v.id, vmList) == null) {
				Infrastructure.InstanceHolder.getInstance().fileServerMgr.deleteFile(v.state)
			}
		}
		Logger.info("VoicemailMgr", "fetchVoicemailList voicemail size:" + tempList.size)
		voicemailMgr.fillVoicemailInformation(tempList)
		// Assigned last, after stale files were found from the old items.
		list.items = tempList
	}
}
