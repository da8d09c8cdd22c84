/*
 * Refreshes the manager's voicemailList from one of two services, chosen by isBribeVikUser, and
 * normalises both answers to a RainbowResult of Voicemail. On success, stored objects with
 * matching ids are updated and reused, new ones follow in server order, and stored entries missing
 * from the reply lose their files before replaceAll.
 */
package app.handlers

import app.files.FileServerMgr

import logging.Logger
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import rest.voicemail.Voicemail

suspend fun fetchVoicemailList(voicemailMgr: VoicemailMgr) {
	val list = voicemailMgr.voicemailList

	val result: RainbowResult<List<Voicemail>>

	// The BribeVik setup reads messages from the group service and converts them; others use the
	// voice message service.
	if (!voicemailMgr.session.user.isBribeVikUser) {
		val response = RetrofitBuilder.profileService.getVoiceMessages()
		if (response.isSuccess) {
			result = RainbowResult.success(response.value!!.voicemessages.voiceMessageList)
		} else {
			result = RainbowResult.failure(response.error as Failure)
		}
	} else {
		// sip wise
		val response = RetrofitBuilder.groupService.getMessages()
		if (response.isSuccess) {
			val voicemails = response.value!!
			result = RainbowResult.success(VoicemailMgr.toVoicemails(voicemailMgr, voicemails))
		} else {
			result = RainbowResult.failure(response.error as Failure)
		}
	}

	// A failure from either branch ends here without changing any state.
	if (result.isSuccess) {
		val vmList = result.value!!
		val tempList = ArrayList<Voicemail>()

		for (voicemail in vmList) {
			val oldVoicemail: Voicemail?
			oldVoicemail = VoicemailMgr.findVoicemail(voicemail.id, list.items)
			if (oldVoicemail != null) {
				oldVoicemail.updateFrom(voicemail)
				tempList.add(oldVoicemail)
			} else {
				tempList.add(voicemail)
			}
		}

		// drop the stored files of voicemails that are no longer on the server
		for (v in list.items) {
			if (VoicemailMgr.findVoicemail(v.id, vmList) == null) {
				FileServerMgr.deleteFiles(v.state)
			}
		}
		// Unlike the call-group fetch, this logs the new merged size.
		Logger.info("VoicemailMgr", "fetchVoicemailList voicemail size:" + tempList.size)
		// This runs before replaceAll, so the list is swapped only after the merged entries have
		// been processed.
		VoicemailMgr.fillVoicemailInformation(voicemailMgr, tempList)
		list.replaceAll(tempList)
	}
}
