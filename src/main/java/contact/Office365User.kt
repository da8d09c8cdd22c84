/*
 * Every field has a default, so kotlinx.serialization decodes an object that leaves out any key:
 * strings default to empty, lists to empty and notes to null.
 */
package contact

import kotlinx.serialization.Serializable

/** A user of the company's Office 365 directory, as the server describes one. */
@Serializable
class Office365User(
    val firstName: String = "",
    val lastName: String = "",
    val displayName: String = "",
    val companyName: String = "",
    val department: String = "",
    val jobTitle: String = "",
    val email: String = "",
    val businessPhone: String = "",
    val mobilePhone: String = "",
    val officePhones: List<String> = emptyList(),
    val photoBase64: String = "",
    val notes: String? = null,
    val hasLinkedContacts: Boolean = false,
    /** The linked contact's phone numbers (business, mobile). */
    val emails: List<Phone> = emptyList(),
    val addresses: List<Address> = emptyList()
) {
    /**
     * Both fields default to empty; type is a plain string, not an enum.
     */
    @Serializable
    class Phone(val number: String = "", val type: String = "")

    /**
     * An address with a part missing decodes with that part empty.
     */
    @Serializable
    class Address(
        val line1: String = "",
        val line2: String = "",
        val city: String = "",
        val state: String = "",
        val zipOrPostalCode: String = "",
        val country: String = ""
    )
}
