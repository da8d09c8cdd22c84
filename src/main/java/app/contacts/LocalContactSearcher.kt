/*
 * Builds Contact objects from the device contacts provider. searchContacts queries the given URI
 * with a fixed projection and passes each row to readContact. readContact takes the lookup key
 * from that row, then runs a second query on the contact's entity directory and folds each data
 * row into the Contact according to its mime type. The private Cursor extension reads columns by
 * name and yields null when the cursor lacks a column, so every field read tolerates absent
 * columns. If the outer search throws, the error is logged and the contacts read so far are
 * returned.
 */
package app.contacts

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import contact.Contact
import contact.ContactField
import contact.ContactType
import contact.PhoneNumber
import logging.Logger

/**
 * Searches device contacts.
 *
 */
class LocalContactSearcher(
    val context: Context
) {

    /**
     * Process the cursor pointing on a local android contact.
     *
     * @param cursor the contact cursor pointing on the contact
     * @return the contact filled with the data of the device contact.
     */
    fun readContact(cursor: Cursor): Contact {
        // The contact starts as LOCAL with the lookup key of the passed row; readColumn gives null
        // when that row has no LOOKUP_KEY column.
        val contact = Contact().apply {
            contactType = ContactType.LOCAL
            lookupKey = cursor.readColumn(ContactsContract.Contacts.LOOKUP_KEY)
            cursor.readColumn(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)?.let {
                Uri.parse(it)
            }
        }

        // The entity directory under the lookup URI lists the contact's data rows across all of
        // its raw contacts, one row per data item.
        val uri: Uri = Uri.withAppendedPath(
            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
            contact.lookupKey
        ).buildUpon()
            .appendPath(ContactsContract.Contacts.Entity.CONTENT_DIRECTORY)
            .build()

        // Sorting by RAW_CONTACT_ID keeps each raw contact's rows together. Single-valued fields
        // (name, nickname, company, job title) are overwritten by later rows, so the raw contact
        // with the highest id wins them, while emails, phones, addresses and websites accumulate.
        // A null cursor skips the loop and returns the contact with only its lookup key and type
        // set.
        context.contentResolver.query(uri, arrayOf<String>(), null, null, ContactsContract.Contacts.Entity.RAW_CONTACT_ID + " ASC")?.use {
            // The mime type column index is looked up once and reused for every row; each row's
            // mime type selects the single branch below that applies to it.
            val columnIndex: Int = it.getColumnIndex(ContactsContract.Data.MIMETYPE)
            while (it.moveToNext()) {
                val mimeType = it.getString(columnIndex)
                if (mimeType == "vnd.android.cursor.item/email_v2") {
                    // DATA2 holds the email type code; -1 stands in when the column is absent and
                    // falls through to OTHER.
                    val type: Int = it.getColumnIndex(ContactsContract.Data.DATA2).let { typeIndex ->
                        if (typeIndex >= 0) {
                            it.getInt(typeIndex)
                        } else {
                            -1
                        }
                    }
                    // For example, TYPE_WORK maps to WORK, and any unlisted code, including -1,
                    // maps to OTHER.
                    val emailType = when (type) {
                        ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM -> ContactField.ContactFieldType.CUSTOM
                        ContactsContract.CommonDataKinds.Email.TYPE_HOME -> ContactField.ContactFieldType.HOME
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK -> ContactField.ContactFieldType.WORK
                        ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> ContactField.ContactFieldType.MOBILE
                        ContactsContract.CommonDataKinds.Email.TYPE_OTHER -> ContactField.ContactFieldType.OTHER
                        else -> ContactField.ContactFieldType.OTHER
                    }
                    // The address is passed even when DATA1 is null; an empty one is not kept.
                    contact.addEmailAddress(emailType, it.readColumn(ContactsContract.CommonDataKinds.Email.DATA1))
                }
                if (mimeType == "vnd.android.cursor.item/name") {
                    // Names start empty, so a missing given or family name ends up as an empty
                    // string rather than null.
                    var firstName = ""
                    var lastName = ""
                    val givenName: String? = it.readColumn("data2")
                    if (givenName != null) {
                        firstName = givenName
                    }
                    val familyName: String? = it.readColumn("data3")
                    if (familyName != null) {
                        lastName = familyName
                    }
                    val suffix: String? = it.readColumn("data6")
                    if (suffix != null) {
                        // The suffix follows a space: "Smith" with suffix "Jr." gives "Smith Jr.",
                        // and with no family name the result is " Jr.".
                        lastName = lastName + " " + suffix
                    }
                    contact.firstName = firstName
                    contact.lastName = lastName
                }
                if (mimeType == "vnd.android.cursor.item/nickname") {
                    // The nickname is only replaced when the row holds a non-null value.
                    it.readColumn("data1")?.let { nickname -> contact.nickname = nickname }
                }
                if (mimeType == "vnd.android.cursor.item/organization") {
                    it.readColumn(ContactsContract.Data.DATA1)?.let { company -> contact.companyName = company }
                    it.readColumn(ContactsContract.Data.DATA4)?.let { jobTitle -> contact.jobTitle = jobTitle }
                }
                if (mimeType == "vnd.android.cursor.item/postal-address_v2") {
                    contact.addAddress(it.readColumn("data1"))
                }
                if (mimeType == "vnd.android.cursor.item/website") {
                    val url: String? = it.readColumn("data1")
                    // Only non-null, non-empty URLs are added.
                    if (url != null && url.isNotEmpty()) {
                        contact.websites.add(url)
                    }
                }
                if (mimeType == "vnd.android.cursor.item/phone_v2") {
                    // DATA2 holds the phone type code, read the same way as for emails, with -1
                    // when the column is absent.
                    val phoneType: Int = it.getColumnIndex(ContactsContract.Data.DATA2).let { typeIndex ->
                        if (typeIndex >= 0) {
                            it.getInt(typeIndex)
                        } else {
                            -1
                        }
                    }
                    val phoneNumberType = when (phoneType) {
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM -> PhoneNumber.PhoneNumberType.CUSTOM
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> PhoneNumber.PhoneNumberType.HOME
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> PhoneNumber.PhoneNumberType.MOBILE
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> PhoneNumber.PhoneNumberType.WORK
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> PhoneNumber.PhoneNumberType.FAX_HOME
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> PhoneNumber.PhoneNumberType.FAX_WORK
                        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN -> PhoneNumber.PhoneNumberType.COMPANY_MAIN
                        ContactsContract.CommonDataKinds.Phone.TYPE_MAIN -> PhoneNumber.PhoneNumberType.MAIN
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> PhoneNumber.PhoneNumberType.WORK_MOBILE
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER -> PhoneNumber.PhoneNumberType.OTHER
                        else -> PhoneNumber.PhoneNumberType.OTHER
                    }
                    var number: String? = it.readColumn(ContactsContract.CommonDataKinds.Phone.DATA1)
                    if (number != null) {
                        // Spaces, hyphens and parentheses are stripped: "+1 (555) 123-4567"
                        // becomes "+15551234567", while other characters such as dots stay.
                        number = number.replace(" ", "", false).replace("-", "", false)
                            .replace("(", "", false).replace(")", "", false)
                    }
                    // A number made only of stripped characters, such as "( )", becomes empty and
                    // is dropped.
                    if (!number.isNullOrEmpty()) {
                        contact.addPhoneNumber(number, null, phoneNumberType)
                    }
                }
            }
        }
        // Logged only after every data row has been processed.
        Logger.i("LocalContactSearcher", "Contact " + contact.getDisplayName("") + " completely filled")
        return contact
    }

    /**
     * Search device contacts that correspond to the passed
     * selection and selectionArgs.
     *
     * @param uri the uri to search
     * @param selection the SQL where statement.
     * @param selectionArgs the SQL where statement arguments.
     * @return a list of Contact found from device contact list.
     */
    fun searchContacts(
        uri: Uri, selection: String?,
        selectionArgs: Array<String>?
    ): ArrayList<Contact> {
        // Contacts are added in the order of the query cursor.
        val result = ArrayList<Contact>()

        // LOOKUP_KEY must be in the projection because readContact builds its entity query from
        // it.
        val projection = arrayOf(
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
            ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI
        )

        // An exception from the query or from any readContact call ends the loop; contacts already
        // added stay in the returned list.
        try {
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(readContact(cursor))
                }
            }
        } catch (e: Exception) {
            Logger.e("LocalContactSearcher", "searchContacts exception: $e")
        }

        return result
    }

    companion object {

        /**
         * Returns null when the cursor has no such column; for a present column, getString may
         * still return null for an empty value.
         */
        private fun Cursor.readColumn(columnName: String): String? {
            val columnIndex = getColumnIndex(columnName)
            return when{
                columnIndex >= 0 -> getString(columnIndex)
                else -> null
            }
        }
    }
}
