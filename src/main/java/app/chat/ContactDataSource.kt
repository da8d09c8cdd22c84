/*
 * Converts between the Contact domain object and a flat one-row record of it, so a contact can be
 * stored field by field and rebuilt later. from() reads a Contact and stamps it with the caller's
 * lastUpdate, keeping one number per phone type, the work e-mail and tags by position; toContact()
 * builds a fresh Contact from those fields. The two directions are not symmetric: toContact()
 * reads neither lastUpdate nor visibility, and from() always stores visibility as null. Contact
 * type travels as its enum constant name.
 */
package app.chat

import contact.Contact
import contact.ContactField
import contact.ContactType
import contact.FileReceptionPolicy
import contact.PhoneNumber
import contact.PresenceStatus

/**
 * Flat record of one contact; from() fills this constructor by position, so adding or moving a
 * field means changing that call in the same order.
 */
data class ContactDataSource(
    val id: String,

    val lastUpdate: Long,
    val isRoster: Boolean,
    val showPresence: Boolean,
    val jid: String?,
    val country: String?,
    val language: String?,
    val loginEmail: String?,
    val jidTel: String?,
    val type: String,
    val isTv: Boolean,
    val firstName: String?,
    val lastName: String?,
    val pbxDisplayName: String?,
    val companyName: String?,
    val companyNameOfGuest: String?,
    val jobTitle: String?,
    val title: String?,
    val nickname: String?,
    val personalPhoneNumber: String?,
    val mobilePhoneNumber: String?,
    val officePhoneNumber: String?,
    val workPhoneNumber: String?,
    val personalMobilePhoneNumber: String?,
    val emailAddress: String?,
    val companyId: String?,
    val lastAvatarUpdateDate: String?,
    val isGuest: Boolean,
    val isInitialized: Boolean,
    val isTerminated: Boolean,
    val visibility: String?,
    val rainbowSupportBotAvatarId: String?,
    val tag0: String?,
    val tag1: String?,
    val tag2: String?,
    val tag3: String?,
    val tag4: String?,

    val isUserNameCustomisationAllowed: Boolean,
    val isFileSharingAllowed: Boolean,
    val useSpeakingTimeCustomisationAllowed: Boolean,
    val isChangeTelephonyCustomisationAllowed: Boolean,
    val isGifAllowed: Boolean,
    val isChangeSettingsCustomisationAllowed: Boolean,
    val isOverridePresenceCustomisationAllowed: Boolean,
    val isFileStorageCustomisationAllowed: Boolean,
    val isUserProfileCustomisationAllowed: Boolean,
    val isInstantMessagesCustomisationAllowed: Boolean,
    val useWebRTCAudioCustomisationAllowed: Boolean,
    val useWebRTCVideoCustomisationAllowed: Boolean,
    val useScreenSharingCustomisationAllowed: Boolean,
    val useChannelCustomisationAllowed: Boolean,
    val useRoomCustomisationAllowed: Boolean,
    val isUseNotesCustomisationAllowed: Boolean,
    val fileReceptionPolicy: FileReceptionPolicy
)
{
    // Builds a new Contact rather than updating an existing one, so anything this record does not
    // hold starts at Contact's own defaults.
    fun toContact(): Contact {
        val c = Contact()

        c.showPresence = showPresence

        // Only roster contacts that show presence get an initial OFFLINE presence; non-roster
        // contacts, and roster contacts with showPresence false, get no setPresence call.
        if (!isRoster)
            c.isRoster = false
        else {
            c.isRoster = true
            if (showPresence)
                c.setPresence(null, PresenceStatus.OFFLINE)
        }

        c.jid = jid
        c.country = country
        c.language = language
        c.loginEmail = loginEmail
        c.jidTel = jidTel
        // valueOf throws IllegalArgumentException when type is not the exact name of a ContactType
        // constant; from() writes contactType.name, so records it produced map back.
        c.contactType = ContactType.valueOf(type)
        c.isTv = isTv
        c.firstName = firstName
        c.lastName = lastName
        c.pbxDisplayName = pbxDisplayName
        c.companyName = companyName
        c.companyNameOfGuest = companyNameOfGuest
        c.jobTitle = jobTitle
        c.title = title
        c.nickname = nickname
        // Each column is added with its fixed phone type in this order; a null column is passed to
        // addPhoneNumber unchanged.
        c.addPhoneNumber(personalPhoneNumber, null, PhoneNumber.PhoneNumberType.HOME)
        c.addPhoneNumber(mobilePhoneNumber, null, PhoneNumber.PhoneNumberType.WORK_MOBILE)
        c.addPhoneNumber(officePhoneNumber, null, PhoneNumber.PhoneNumberType.OFFICE)
        c.addPhoneNumber(workPhoneNumber, null, PhoneNumber.PhoneNumberType.WORK)
        c.addPhoneNumber(personalMobilePhoneNumber, null, PhoneNumber.PhoneNumberType.MOBILE)
        // The one stored e-mail is always restored as a WORK address, matching the WORK lookup in
        // from().
        c.addEmailAddress(ContactField.ContactFieldType.WORK, emailAddress)
        c.id = id
        c.companyId = companyId
        // A null or empty date is skipped, so the Contact keeps its own value instead of receiving
        // null or an empty string.
        if (!lastAvatarUpdateDate.isNullOrEmpty())
            c.lastAvatarUpdateDate = lastAvatarUpdateDate
        c.isInitialized = isInitialized
        c.isTerminated = isTerminated
        c.isGuest = isGuest
        c.rainbowSupportBotAvatarId = rainbowSupportBotAvatarId
        // Tags are added in slot order tag0 to tag4, matching the list positions from() read them
        // from.
        c.addTag(tag0)
        c.addTag(tag1)
        c.addTag(tag2)
        c.addTag(tag3)
        c.addTag(tag4)

        // Permission flags are copied one to one with no derivation; each must also sit in the
        // matching position of the constructor call in from().
        c.isUserNameCustomisationAllowed = isUserNameCustomisationAllowed
        c.isFileSharingAllowed = isFileSharingAllowed
        c.useSpeakingTimeCustomisationAllowed = useSpeakingTimeCustomisationAllowed
        c.isChangeTelephonyCustomisationAllowed = isChangeTelephonyCustomisationAllowed
        c.isGifAllowed = isGifAllowed
        c.isChangeSettingsCustomisationAllowed = isChangeSettingsCustomisationAllowed
        c.isOverridePresenceCustomisationAllowed = isOverridePresenceCustomisationAllowed
        c.isFileStorageCustomisationAllowed = isFileStorageCustomisationAllowed
        c.isUserProfileCustomisationAllowed = isUserProfileCustomisationAllowed
        c.isInstantMessagesCustomisationAllowed = isInstantMessagesCustomisationAllowed
        c.useWebRTCAudioCustomisationAllowed = useWebRTCAudioCustomisationAllowed
        c.useWebRTCVideoCustomisationAllowed = useWebRTCVideoCustomisationAllowed
        c.useScreenSharingCustomisationAllowed = useScreenSharingCustomisationAllowed
        c.useChannelCustomisationAllowed = useChannelCustomisationAllowed
        c.useRoomCustomisationAllowed = useRoomCustomisationAllowed
        c.isUseNotesCustomisationAllowed = isUseNotesCustomisationAllowed
        c.fileReceptionPolicy = fileReceptionPolicy

        return c
    }

    companion object {
        /**
         * The row of a contact that has an id; the first phone number of each type and the work
         * e-mail address are kept, and up to five tags.
         */
        fun from(c: Contact, lastUpdate: Long): ContactDataSource {
            // Gives the number of the first phone entry of the given type, or null when the
            // contact has no entry of that type.
            fun phone(type: PhoneNumber.PhoneNumberType) = c.phoneNumbers.firstOrNull { it.type == type }?.number
            // Arguments are positional and must follow the constructor's declaration order; c.id!!
            // throws NullPointerException for a contact without an id, and visibility is always
            // written as null. getOrNull yields null for missing slots, so a contact with two tags
            // stores tag2 to tag4 as null.
            return ContactDataSource(
                c.id!!, lastUpdate, c.isRoster, c.showPresence, c.jid, c.country, c.language, c.loginEmail,
                c.jidTel, c.contactType.name, c.isTv, c.firstName, c.lastName, c.pbxDisplayName, c.companyName,
                c.companyNameOfGuest, c.jobTitle, c.title, c.nickname,
                phone(PhoneNumber.PhoneNumberType.HOME), phone(PhoneNumber.PhoneNumberType.WORK_MOBILE),
                phone(PhoneNumber.PhoneNumberType.OFFICE), phone(PhoneNumber.PhoneNumberType.WORK),
                phone(PhoneNumber.PhoneNumberType.MOBILE),
                c.emails.firstOrNull { it.type == ContactField.ContactFieldType.WORK }?.value,
                c.companyId, c.lastAvatarUpdateDate, c.isGuest, c.isInitialized, c.isTerminated, null,
                c.rainbowSupportBotAvatarId, c.tags.getOrNull(0), c.tags.getOrNull(1), c.tags.getOrNull(2),
                c.tags.getOrNull(3), c.tags.getOrNull(4),
                c.isUserNameCustomisationAllowed, c.isFileSharingAllowed, c.useSpeakingTimeCustomisationAllowed,
                c.isChangeTelephonyCustomisationAllowed, c.isGifAllowed, c.isChangeSettingsCustomisationAllowed,
                c.isOverridePresenceCustomisationAllowed, c.isFileStorageCustomisationAllowed,
                c.isUserProfileCustomisationAllowed, c.isInstantMessagesCustomisationAllowed,
                c.useWebRTCAudioCustomisationAllowed, c.useWebRTCVideoCustomisationAllowed,
                c.useScreenSharingCustomisationAllowed, c.useChannelCustomisationAllowed,
                c.useRoomCustomisationAllowed, c.isUseNotesCustomisationAllowed, c.fileReceptionPolicy
            )
        }
    }
}
