/*
 * Models one conference participant decoded from JSON and links it lazily to a contact. Fields
 * marked Transient are skipped by serialization and so need defaults, and jidIm maps to the jid_im
 * key. resolveConversation looks the participant up in the contact cache by jid, then by phone
 * number, then by user id. If nothing is found it falls back to a locally built Contact. The
 * result is stored in conversation, so later calls, including isSelf, reuse it without new
 * lookups.
 */
package conference

import contact.Contact
import contact.PhoneNumber
import infrastructure.Infrastructure
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.torvitec.infra.manager.conference.ConferenceParticipant")
class ConferenceParticipant {

	@Transient
	var conversation: Contact? = null

	var userId: String = ""
	var phoneNumber: String = ""
	var mute: Boolean = false

	var microphone: Boolean = true
	@SerialName("jid_im")
	var jidIm: String? = null
	var participantState: String? = null
	@Transient
	var attributes: Priority? = null
	@Transient
	var presence: Priority? = null
	@Transient
	var raisedHand: Boolean = false // true if raised hand
	var talkingTime: Int = 0
	@Transient
	var speaking: Boolean = false
	var delegateCapability: Boolean = false
	@Transient
	var tag: String? = null

	fun resolveConversation() =
		conversation ?: let {
			// try to resolve the caller
			val contact = Contact().apply {
				jid = this@ConferenceParticipant.jidIm

				if(this@ConferenceParticipant.phoneNumber.isNotEmpty()){
					// add phone number information
					addPhoneNumber(this@ConferenceParticipant.phoneNumber, this@ConferenceParticipant.phoneNumber, PhoneNumber.PhoneNumberType.WORK)
				}

				if (this@ConferenceParticipant.userId.isNotEmpty()) {
					// add user id information
					this.id = this@ConferenceParticipant.userId
				}

				// An empty tag is treated the same as no tag.
				this@ConferenceParticipant.tag?.takeUnless { it.isEmpty() }?.let {
					addTag(it)
				}
			}

			conversation = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromJid(contact.jid)

			// try to resolve the caller by its phone number
			if (conversation == null && phoneNumber.isNotEmpty()) {
				conversation = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromPhoneNumber(phoneNumber)
			}

			// try to resolve the caller by its user id
			if (conversation == null && userId.isNotEmpty()) {
				conversation = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(userId)
				// The id is not in the cache, so the locally built contact is registered and the
				// cache is then asked to resolve that id.
				if (conversation==null){
					// add conversation
					conversation = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.createContactIfNotExistOrUpdate(contact)
					// reindex this user
					Infrastructure.InstanceHolder.getInstance().contactCacheMgr.resolveContactById(userId)
				}
			}

			if (conversation == null) {
				conversation = contact
			}
			conversation!!
		}

	/**
	 * The first read resolves conversation, so reading isSelf can query or fill the contact cache.
	 */
	val isSelf: Boolean
		get() = Infrastructure.InstanceHolder.getInstance().userManager.user.id == resolveConversation().id

}
