/*
 * Fields come from server JSON through kotlinx.serialization, from the add methods for numbers,
 * e-mails, addresses and tags, or from mergeWith with another copy of the same person; @Transient
 * fields stay out of the JSON and keep their defaults when decoded. Observers hear of changes only
 * through notifyUpdate, which mergeWith and updateAvatar call, and through setPresence, the one
 * writer of presence. The add methods skip null or empty input and repeats, except addAddress,
 * which appends without that check. uniqueId falls back from a value that was set, to id, then to
 * jid.
 */
package contact

import android.graphics.Bitmap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A user of the server (as its REST API describes one), a placeholder for a JID or number not yet
 * resolved, or a phone book contact; the signed-in user is one too. [listeners] hear of its
 * changes ([notifyUpdate]) and of its presence.
 */
@Serializable
open class Contact : Contact2 {
    override var id: String? = null
    var loginEmail: String? = null
    var firstName: String? = null
    var middleName: String? = null
    var lastName: String? = null
    /**
     * The JSON key is nickName; the property name differs only in case.
     */
    @SerialName("nickName") var nickname: String? = null
    var title: String? = null
    var jobTitle: String? = null
    var displayName: String? = null
    /**
     * Read from jid_im; uniqueId uses it when neither a set value nor id exists.
     */
    @SerialName("jid_im") override var jid: String? = null
    @SerialName("jid_tel") var jidTel: String? = null
    /** The password of the XMPP account, handed over at sign-in for the signed-in user only. */
    @SerialName("jid_password") var jidPassword: String? = null
    var companyId: String? = null
    var companyName: String? = null
    var companyNameOfGuest: String? = null
    var country: String? = null
    var language: String? = null
    var pbxDisplayName: String? = null
    var rainbowSupportBotAvatarId: String? = null
    var lastAvatarUpdateDate: String? = null
    /**
     * Kept free of repeats of the same number and type only when filled through addPhoneNumber.
     */
    var phoneNumbers: MutableList<PhoneNumber> = mutableListOf()
    var emails: MutableList<ContactField> = mutableListOf()
    var tags: MutableList<String> = mutableListOf()
    var isTerminated: Boolean = false
    var isInitialized: Boolean = false
    var isGuest: Boolean = false
    var isTv: Boolean = false
    var isDeleted: Boolean = false
    var isBlocked: Boolean = false
    var fileReceptionPolicy: FileReceptionPolicy = FileReceptionPolicy.ALLOWED
    var customStatus: CustomStatus? = null

    var isUserNameCustomisationAllowed: Boolean = true
    var isFileSharingAllowed: Boolean = true
    var useSpeakingTimeCustomisationAllowed: Boolean = true
    var isChangeTelephonyCustomisationAllowed: Boolean = true
    var isGifAllowed: Boolean = true
    var isChangeSettingsCustomisationAllowed: Boolean = true
    var isOverridePresenceCustomisationAllowed: Boolean = true
    var isFileStorageCustomisationAllowed: Boolean = true
    var isUserProfileCustomisationAllowed: Boolean = true
    var isInstantMessagesCustomisationAllowed: Boolean = true
    var useWebRTCAudioCustomisationAllowed: Boolean = true
    var useWebRTCVideoCustomisationAllowed: Boolean = true
    var useScreenSharingCustomisationAllowed: Boolean = true
    var useChannelCustomisationAllowed: Boolean = true
    var useRoomCustomisationAllowed: Boolean = true
    var isUseNotesCustomisationAllowed: Boolean = true

    /** The user's telephony, storage and profile features, as the server describes the signed-in user. */
    var isPbxRegistered: Boolean = false
    var hasVoicemailRestApi: Boolean = false
    var isBribeVikUser: Boolean = false
    var isFileSharingCustomized: Boolean = false
    var isPersonalStorageAvailable: Boolean = false
    var fileStorageType: String = ""
    var isWhatsNewDone: Boolean = false
    var isWhatsNewEnabled: Boolean = false
    var whatsNewItems: List<WhatsNewItem> = emptyList()
    var isInstantMessagesEnabled: Boolean = false
    var isGiphyEnabled: Boolean = false
    var readReceiptsCustomisation: Boolean = false
    var isWebrtcAudioEnabled: Boolean = false
    var isWebrtcVideoEnabled: Boolean = false
    var isFileStorageEnabled: Boolean = false
    var isFileSharingEnabled: Boolean = false
    var isRoomsEnabled: Boolean = false
    var isUsingSpeakingTimeStatistics: Boolean = false
    var isConferenceRecordingEnabled: Boolean = false
    var isChannelsEnabled: Boolean = false
    var isModifyProfileEnabled: Boolean = false
    var isChangeUserTitleNameEnabled: Boolean = false
    var isChangeSettingsEnabled: Boolean = false
    var isChangeTelephonySettingsEnabled: Boolean = false
    var isChangePresenceEnabled: Boolean = false
    var pbxServicesEnabled: Boolean = false
    var isMediaPillarRegistrationReady: Boolean = false
    var isPartialVisibilityActivated: Boolean = false
    var isTelephonyEnabled: Boolean = false
    var isGsmIntegrationEnabled: Boolean = false
    var callBusyEnabled: Boolean = false
    var mediapillarDeclineEnabled: Boolean = false
    var isForwardingEnabled: Boolean = false
    var voicemailNumber: String? = null
    /**
     * Transient, so it is never read from nor written to the JSON.
     */
    @Transient var profiles: MutableList<WhatsNewItem> = mutableListOf()

    /**
     * Not in the JSON, so a decoded contact is USER until code such as DirectoryInfo.normalize
     * changes it; isMergeable depends on it.
     */
    @Transient var contactType: ContactType = ContactType.USER
    /** In the user's network (roster). */
    var isRoster: Boolean = false
    /** Invited to the user's network, not yet accepted. */
    var isPending: Boolean = false
    @Transient var isSubscribed: Boolean = false
    @Transient var showPresence: Boolean = false
    /** Set on a contact that the server does not know (a failed lookup); lookups skip it. */
    @Transient var invalid: Boolean = false
    /** Set while the contact waits to be placed in the sorted contact list. */
    @Transient var sortPending: Boolean = false
    @Transient var isNewContact: Boolean = false
    /** Set on a contact fetched from the directory whose cached copy must take its data. */
    @Transient var needsUpdate: Boolean = false
    /** The phone book entry a local contact comes from. */
    @Transient var lookupKey: String? = null
    @Transient var avatar: Bitmap? = null
    /**
     * Unlike emails and tags, addAddress appends here without checking for repeats.
     */
    @Transient val addresses: MutableList<String> = mutableListOf()
    @Transient val websites: MutableList<String> = mutableListOf()

    @Transient
    private var uniqueIdValue: String? = null

    /** What tells this contact from the others: as set, else its id, else its JID. */
    var uniqueId: String?
        get() = uniqueIdValue ?: id ?: jid
        set(value) {
            // Setting null brings back the fallback to id, then jid.
            uniqueIdValue = value
        }

    @Transient
    var presence: PresenceStatus = PresenceStatus.OFFLINE
        /**
         * Only setPresence writes it, so each change is seen by the listeners.
         */
        private set

    @Transient
    val listeners: MutableSet<Listener> = CopyOnWriteArraySet()

    /** The work e-mail address, else the login e-mail. */
    val email: String?
        get() = emails.firstOrNull { it.type == ContactField.ContactFieldType.WORK }?.value ?: loginEmail

    /**
     * An empty displayName counts as none. Example: displayName null, firstName "Ann", lastName
     * null gives "Ann"; with both names null the joined string is empty and default is returned.
     */
    override fun getDisplayName(default: String?): String? {
        if (!displayName.isNullOrEmpty()) return displayName
        val name = listOfNotNull(firstName, lastName).joinToString(" ").trim()
        return name.ifEmpty { default }
    }

    fun addPhoneNumber(number: String?, normalizedNumber: String?, type: PhoneNumber.PhoneNumberType) {
        // Null or empty numbers are dropped; the E.164 form may be null.
        if (number.isNullOrEmpty()) return
        addPhoneNumber(PhoneNumber(number, normalizedNumber, type))
    }

    fun addPhoneNumber(phoneNumber: PhoneNumber) {
        // A number counts as present only with the same type, so one number stored as WORK and as
        // MOBILE gives two entries.
        if (phoneNumbers.none { it.number == phoneNumber.number && it.type == phoneNumber.type }) phoneNumbers.add(phoneNumber)
    }

    fun addEmailAddress(type: ContactField.ContactFieldType, email: String?) {
        if (email.isNullOrEmpty()) return
        // Repeats are judged by the address alone, so an address already stored keeps its first
        // type.
        if (emails.none { it.value == email }) emails.add(ContactField(email, type))
    }

    fun addAddress(address: String?) {
        if (!address.isNullOrEmpty()) addresses.add(address)
    }

    fun addTag(tag: String?) {
        // Skips empty tags and tags already present.
        if (!tag.isNullOrEmpty() && tag !in tags) tags.add(tag)
    }

    /** The first number of the company's telephony system, else the first number. */
    fun getPrimaryPhone(): PhoneNumber? = getPbxInfo() ?: phoneNumbers.firstOrNull()

    /** Whether the user has a number of the company's telephony system (PBX). */
    val hasPbx: Boolean
        get() = getPbxInfo() != null

    /** The number of the company's telephony system, with its PBX and system ids. */
    fun getPbxInfo(): PhoneNumber? = phoneNumbers.firstOrNull { it.pbxId != null }

    /**
     * Matches either the number as stored or its E.164 form; null never matches.
     */
    fun hasPhoneNumber(number: String?): Boolean = number != null && phoneNumbers.any { it.number == number || it.normalizedNumber == number }

    /** A contact the server knows: it has an id. */
    fun isResolved(): Boolean = !id.isNullOrEmpty()

    /** Only server users take data from other copies of themselves. */
    fun isMergeable(): Boolean = contactType == ContactType.USER

    /** Sets the presence that [resource] announced and tells the listeners when it changed. */
    fun setPresence(resource: String?, status: PresenceStatus) {
        // Returns without telling anyone when the status did not change; resource is not used.
        if (presence == status) return
        presence = status
        for (listener in listeners) listener.onPresenceChanged(this, status)
    }

    /** Takes from [other] each value it has, then tells the listeners. */
    fun mergeWith(other: Contact) {
        // A null field of other leaves this contact's value in place, so a partial copy does not
        // blank the data.
        other.id?.let { id = it }
        other.loginEmail?.let { loginEmail = it }
        other.firstName?.let { firstName = it }
        other.middleName?.let { middleName = it }
        other.lastName?.let { lastName = it }
        other.nickname?.let { nickname = it }
        other.title?.let { title = it }
        other.jobTitle?.let { jobTitle = it }
        other.displayName?.let { displayName = it }
        other.jid?.let { jid = it }
        other.jidTel?.let { jidTel = it }
        other.companyId?.let { companyId = it }
        other.companyName?.let { companyName = it }
        other.country?.let { country = it }
        other.language?.let { language = it }
        other.lastAvatarUpdateDate?.let { lastAvatarUpdateDate = it }
        other.avatar?.let { avatar = it }
        // The lists go through the add methods, so their null, empty and repeat rules apply;
        // e-mails of other with a null value are dropped.
        other.addresses.forEach { addAddress(it) }
        other.phoneNumbers.forEach { addPhoneNumber(it) }
        other.emails.forEach { addEmailAddress(it.type, it.value) }
        other.tags.forEach { addTag(it) }
        // These two flags are copied even when false, unlike the fields above.
        isTerminated = other.isTerminated
        isGuest = other.isGuest
        // Listeners are told once, after every field is set, whether or not anything changed.
        notifyUpdate()
    }

    fun notifyUpdate() {
        // Each listener receives this same contact object.
        for (listener in listeners) listener.onContactUpdated(this)
    }

    /** Tells the listeners that [avatar] changed. */
    fun updateAvatar() = notifyUpdate()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun toString(): String = "Contact(id=$id, jid=$jid)"

    /** Told when a contact changes and when its presence changes. */
    interface Listener {
        fun onContactUpdated(contact: Contact)
        /**
         * Has an empty default, so a listener need only implement onContactUpdated.
         */
        fun onPresenceChanged(contact: Contact, presence: PresenceStatus) {}
    }
}
