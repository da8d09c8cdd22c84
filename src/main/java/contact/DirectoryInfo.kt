/*
 * Decoded from directory JSON into its own fields; normalize then copies the numbers and e-mail
 * into the Contact lists, so Contact methods such as hasPhoneNumber and email see them.
 */
package contact

import kotlinx.serialization.Serializable

/**
 * An entry of a directory (the user's personal one): its fields as the directory keeps them, made
 * into contact fields by [normalize].
 */
@Serializable
class DirectoryInfo : Contact() {
    enum class DirectoryType { PERSONAL }

    var directory: DirectoryType? = null
    var dirId: String? = null
    var eMail: String? = null
    var street: String? = null
    var city: String? = null
    var state: String? = null
    var postalCode: String? = null
    var department: String? = null
    var custom1: String? = null
    var custom2: String? = null
    /**
     * Plain strings that reach phoneNumbers only through normalize, and with no E.164 form.
     */
    var workPhoneNumbers: List<String> = emptyList()
    var mobilePhoneNumbers: List<String> = emptyList()
    var otherPhoneNumbers: List<String> = emptyList()

    /** Makes the entry's numbers and address the contact's, and marks it as a directory contact. */
    fun normalize() {
        contactType = ContactType.PERSONAL_DIRECTORY
        // An id already present is kept; dirId fills it only when id is missing, so uniqueId has a
        // value.
        if (id == null) id = dirId
        // addPhoneNumber drops empty entries and repeats of the same number and type, so calling
        // normalize twice adds nothing new.
        workPhoneNumbers.forEach { addPhoneNumber(it, null, PhoneNumber.PhoneNumberType.WORK) }
        mobilePhoneNumbers.forEach { addPhoneNumber(it, null, PhoneNumber.PhoneNumberType.MOBILE) }
        otherPhoneNumbers.forEach { addPhoneNumber(it, null, PhoneNumber.PhoneNumberType.OTHER) }
        // A null or empty eMail adds nothing.
        addEmailAddress(ContactField.ContactFieldType.WORK, eMail)
    }
}
