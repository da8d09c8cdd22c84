/*
 * Keeps the known webinars and the registered WebinarListener set, and turns XMPP stanzas and push
 * messages into REST lookups of webinar details. onUpdate registers the webinar, recording-file
 * and invitation extension providers, then attaches the stanza listener for normal messages;
 * onClose removes the same three providers and that listener. Incoming events are launched on the
 * infrastructure coroutine scope and end in joinWebinarSession. A successful fetch goes through
 * resolveWebinarInvitations, which fills in contacts for organizers, speakers and guest speakers.
 * Participants are replaced with cached contacts only when the current user is an organizer.
 */
package app.webinar

import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarInvitationExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarRecordingFileExtension
import contact.Contact
import contact.ContactCacheMgr
import contact.ContactField
import lifecycle.ShutdownAware
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import infrastructure.WebinarListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager
import logging.Logger

class WebinarMgr(@JvmField val contactCacheMgr: ContactCacheMgr) : CallbackListener, ShutdownAware {
	val listeners: CopyOnWriteArraySet<WebinarListener> = CopyOnWriteArraySet()
	/**
	 * Copy-on-write, so each iteration in the lookups works on a snapshot and never fails while
	 * removeWebinar changes the list.
	 */
	internal val webinars: CopyOnWriteArrayList<Webinar> = CopyOnWriteArrayList()
	/**
	 * Null until onUpdate stores it; onClose reads it to detach the stanza listener.
	 */
	private var connection: AbstractXMPPConnection? = null
	private val stanzaListener = WebinarAndChannelListener(this, 0)

	/**
	 * Providers are registered before the listener is attached, so stanzas reaching the listener
	 * already have these extension elements parsed; ProviderManager registration is process-wide,
	 * not per connection.
	 */
	override fun onUpdate(connection: WebSocketConnection) {
		this.connection = connection
		ProviderManager.addExtensionProvider("webinar", "jabber:iq:configuration",
			ManagementExtension.Provider(WebinarExtension::class.java))
		ProviderManager.addExtensionProvider("webinarrecordingfile", "jabber:iq:configuration",
			ManagementExtension.Provider(WebinarRecordingFileExtension::class.java))
		ProviderManager.addExtensionProvider("invitation", "jabber:iq:webinar:1",
			ManagementExtension.Provider(WebinarInvitationExtension::class.java))
		connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
	}

	fun notifyListeners() {
		for (listener in listeners) {
			listener::class.java
		}
	}

	/**
	 * Matches on the webinar's id field; a null argument returns null without searching, and with
	 * duplicates the first in list order wins.
	 */
	fun findWebinarByCode(webinarId: String?): Webinar? =
		if (webinarId == null) null else webinars.firstOrNull { it.id == webinarId }

	/**
	 * Matches on roomId rather than id, with the same null and first-match rules.
	 */
	fun findWebinarById(roomId: String?): Webinar? =
		if (roomId == null) null else webinars.firstOrNull { it.roomId == roomId }

	/**
	 * On success the contacts of the fetched webinar are resolved in place before the same result
	 * object is returned; a failure is returned untouched.
	 */
	suspend fun joinWebinarSession(webinarId: String?): RainbowResult<Webinar> {
		val result = RetrofitBuilder.numberService.getWebinar(webinarId)
		if (result.isSuccess) {
			resolveWebinarInvitations(listOf(result.value as Webinar))
		}
		return result
	}

	/**
	 * The type string chooses the branch and any other type is ignored; the invitation branch only
	 * launches the fetch, so this returns before the webinar is loaded.
	 */
	fun handlePushMessage(
		type: String?,
		webinarId: String?,
		declinedWebinarId: String? = null,
		declineDetail: String? = null,
		jid: String? = null,
		email: String? = null
	) {
		Logger.debug("WebinarMgr", ">handlePushMessage")
		if ("webinar_invitation" == type && webinarId != null) {
			Infrastructure.InstanceHolder.getInstance().services.launch {
				handleWebinarInvitation(webinarId)
			}
		} else if ("webinar_invitation_declined" == type) {
			// All four decline fields are required; if any is null, a warning is logged and
			// nothing else happens.
			if (declinedWebinarId == null || declineDetail == null || jid == null || email == null) {
				Logger.warning("WebinarMgr", ">handlePushMessage a mandatory field was empty, ignored")
				return
			}
			if (Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(jid) == null) run {
				val contact = Contact()
				contact.id = jid
				contact.addEmailAddress(ContactField.ContactFieldType.WORK, email)
			}
			for (listener in listeners) {
				listener::class.java
			}
		}
	}

	/**
	 * Suspends until joinWebinarSession finishes, and visits the listeners only when the fetch
	 * succeeded.
	 */
	suspend fun handleWebinarInvitation(webinarId: String) {
		val result = joinWebinarSession(webinarId)
		if (result.isSuccess) {
			val webinar = result.value
			for (listener in listeners) {
				listener::class.java
			}
		}
	}

	/**
	 * Returns true only when at least one element was removed; a new predicate is built for each
	 * element tested.
	 */
	fun removeWebinar(webinarId: String): Boolean {
		return webinars.removeIf { KeyMatchPredicate(webinarId).invoke(it) as Boolean }
	}

	// The three below are launched on the infrastructure scope, so they finish after the stanza
	// listener returns.
	fun processWebinarInvite(extension: WebinarExtension) {
		Infrastructure.InstanceHolder.getInstance().services.launch { joinWebinarSession(extension.webinarId) }
	}

	fun processWebinarInviteDirect(extension: WebinarExtension) {
		Infrastructure.InstanceHolder.getInstance().services.launch { handleWebinarInvitation(extension.webinarId) }
	}

	fun processRecordingFile(extension: WebinarRecordingFileExtension) {
		Infrastructure.InstanceHolder.getInstance().services.launch { joinWebinarSession(extension.webinarId) }
	}

	/**
	 * Two calls: the code is first exchanged for a webinar, whose id is then fetched in full; a
	 * first-step failure is rewrapped as a new failure result.
	 */
	suspend fun joinWebinar(code: String?): RainbowResult<Webinar> {
		val inviteResult = RetrofitBuilder.numberService.joinWebinar(code)
		if (!inviteResult.isSuccess) {
			return RainbowResult.failure(inviteResult.error as Failure)
		}
		val invite = inviteResult.value as Webinar
		return joinWebinarSession(invite.id)
	}

	/**
	 * Clears only the listeners; the webinars list and the stanza registration stay until onClose.
	 */
	override fun shutdown() {
		listeners.clear()
	}

	override fun onClose() {
		ProviderManager.removeExtensionProvider("webinar", "jabber:iq:configuration")
		ProviderManager.removeExtensionProvider("webinarrecordingfile", "jabber:iq:configuration")
		ProviderManager.removeExtensionProvider("invitation", "jabber:iq:webinar:1")
		// When onUpdate never ran, the providers are still removed and listener removal is
		// skipped.
		if (connection != null) {
			connection!!.removeSyncStanzaListener(stanzaListener)
		}
	}

	/** Newest first, by the webinar start date. */
	internal fun compareDescending(): Comparator<Webinar> = ComparatorAdapter(DescendingDateComparator()) as Comparator<Webinar>

		/**
		 * A new mapper is made for each webinar. Each organizer, speaker and guest speaker gets
		 * the mapper's result as speakerSource, and the cast throws if that result is not a
		 * Contact.
		 */
		internal fun resolveWebinarInvitations(list: List<Webinar>) {
			val store = contactCacheMgr
			for (webinar in list) {
				val participantMapper = ParticipantMapper(this)
				for (organizer in webinar.organizers) {
					val mappedParticipant = participantMapper.invoke(organizer)
					organizer.speakerSource = mappedParticipant as Contact
				}
				for (speaker in webinar.speakers) {
					val mappedParticipant = participantMapper.invoke(speaker)
					speaker.speakerSource = mappedParticipant as Contact
				}
				for (guestSpeaker in webinar.guestSpeakers) {
					val mappedParticipant=  participantMapper.invoke(guestSpeaker)
					guestSpeaker.speakerSource = mappedParticipant as Contact
				}
				// The current user is read once per webinar, and organizer status is decided by
				// matching any organizer's userId to that user's id.
				val myContact = Infrastructure.InstanceHolder.getInstance().userMgr.user
				var isOrganizer = false
				for (organizer in webinar.organizers) {
					if (organizer.userId == myContact.id) {
						isOrganizer = true
						break
					}
				}
				// Only the organizer gets the participants resolved against the contact cache
				if (!isOrganizer) continue
				// The new list keeps participant order. On a cache miss the participant is created
				// or updated in the cache, and it is resolved by id only when the resulting
				// contact has one.
				val participantContacts = ArrayList<Contact>(webinar.participants.size)
				for (participant in webinar.participants) {
					var contact = store.getContactFromIdInternal(participant.id)
					if (contact == null) {
						contact = store.createContactIfNotExistOrUpdate(participant)
						contact.id?.let { store.resolveContactById(it) }
					}
					participantContacts.add(contact)
				}
				webinar.participants = participantContacts
			}
		}
}
