/*
 * Fetches one call group's voicemails and merges them into that group's list in
 * contactVoicemailMap. Stored Voicemail objects with matching ids are updated in place and reused.
 * Stored entries missing from the reply have their files deleted before the list is replaced. The
 * success result wraps the freshly converted list, not the merged one.
 */
package app.handlers

import app.files.FileServerMgr

import list.ArrayItemList
import logging.Logger
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import rest.voicemail.Voicemail

suspend fun fetchCallGroupVoicemailList(voicemailMgr: VoicemailMgr, id: String): RainbowResult<List<Voicemail>> {
	Logger.info("VoicemailMgr", ">fetchCallGroupVoicemailList")

	val response = RetrofitBuilder.groupService.getGroupMessages(id)

	if (response.isSuccess) {
		val voicemails = response.value!!

		val vmList = VoicemailMgr.toVoicemails(voicemailMgr, voicemails)

		Logger.info("VoicemailMgr", ">getCallGroupVoicemail $id")

		// This creates an empty list the first time an id is fetched successfully.
		val list = voicemailMgr.contactVoicemailMap.getOrPut(id) { ArrayItemList() }
		// Merge example: stored ids {a,b} and server ids {b,c}. b is updated in place and c is
		// added, so the list becomes [b,c]; a's files are deleted below.
		val newItems = arrayListOf<Voicemail>()
		for (voicemail in vmList) {
			val oldVoicemail = VoicemailMgr.findVoicemail(voicemail.id, list.items)
			if (oldVoicemail != null) {
				oldVoicemail.updateFrom(voicemail)
				newItems.add(oldVoicemail)
			} else {
				newItems.add(voicemail)
			}
		}

		// drop the stored files of voicemails that are no longer on the server
		for (v in list.items) {
			if (VoicemailMgr.findVoicemail(v.id, vmList) == null) {
				FileServerMgr.deleteFiles(v.state)
			}
		}

		// This runs before replaceAll, so it logs the previous size.
		Logger.info("VoicemailMgr", "callGroup voicemail list size : " + list.items.size)
		VoicemailMgr.fillVoicemailInformation(voicemailMgr, newItems)
		list.replaceAll(newItems)
		return RainbowResult.success(vmList)
	} else {
		return RainbowResult.failure(response.error as Failure)
	}
}
