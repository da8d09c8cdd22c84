/*
 * Resolves an Office365-backed contact by fetching its user record from the company service. It
 * builds a temporary Contact from the returned phones, photo, email and address text, then merges
 * that into the given contact. The shared contactsSet acts as a resolved marker: it is checked
 * before the request, and the merged contact's uniqueId is added only after a successful merge, so
 * a contact is resolved at most once while its uniqueId stays in that set. Every early rejection
 * and service failure comes back as a failure result, and failures are logged on return.
 */
package contact

import android.graphics.BitmapFactory
import android.util.Base64
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

/**
 * Resolve the Office365 VCard attached to this contact.
 * @param c contact that you want to resolve VCard
 */
suspend fun ContactCacheMgr.fetchOffice365Details(c: Contact): RainbowResult<Contact> {
    val knownContactsJid = contactsSet
    Logger.verbose("ContactCacheMgr", ">searchOffice365Details")

    // If the contact is not Office365 or already resolved, we do nothing.
    if (c.contactType != ContactType.OFFICE365 && c.contactType != ContactType.OFFICE365_CONTACT) {
        Logger.warning("ContactCacheMgr", "searchOffice365Details: contact is not from office365")
        return RainbowResult.failure(Failure("searchOffice365Details: contact is not from office365"))
    }

    if (knownContactsJid.contains(c.uniqueId)) {
        Logger.warning("ContactCacheMgr", "searchOffice365Details: contact already resolved")
        return RainbowResult.failure(Failure("searchOffice365Details: contact already resolved"))
    }

    val uniqueId = c.uniqueId
    if (uniqueId.isNullOrEmpty()) {
        Logger.warning("ContactCacheMgr", "uniqueId is null or empty")
        return RainbowResult.failure(Failure("uniqueId is null or empty"))
    }

    val result = RetrofitBuilder.companyService.getOffice365User(uniqueId)
    val mapped: RainbowResult<Contact> = if (result.isSuccess) {
        val user = result.value!!
        // The temporary contact starts as OFFICE365 and is switched to OFFICE365_CONTACT below
        // when the user has linked contacts with phone entries or addresses.
        Contact().apply {
            contactType = ContactType.OFFICE365
            needsUpdate = false
            // Add business phone
            val bp = user.businessPhone
            if (bp.isNotEmpty()) {
                addPhoneNumber(PhoneNumber(bp, PhoneNumber.PhoneNumberType.OFFICE))
            }
            if (user.hasLinkedContacts && user.emails.isNotEmpty()) {
                contactType = ContactType.OFFICE365_CONTACT
                // Entries whose type is neither business nor mobile, or whose number is empty, add
                // nothing.
                for (e in user.emails) {
                    val phoneNumber = e.number
                    val type = e.type
                    if (phoneNumber.isNotEmpty()) {
                        if ("business" == type) {
                            addPhoneNumber(PhoneNumber(phoneNumber, PhoneNumber.PhoneNumberType.OFFICE))
                        } else if ("mobile" == type) {
                            addPhoneNumber(PhoneNumber(phoneNumber, PhoneNumber.PhoneNumberType.MOBILE))
                        }
                    }
                }
            } else {
                // Add phone numbers
                if (user.mobilePhone.isNotEmpty()) {
                    addPhoneNumber(PhoneNumber(user.mobilePhone, PhoneNumber.PhoneNumberType.MOBILE))
                }
                for (s in user.officePhones) {
                    addPhoneNumber(PhoneNumber(s, PhoneNumber.PhoneNumberType.OFFICE))
                }
            }

            if (user.photoBase64.isNotEmpty()) {
                // The base64 photo is decoded into a bitmap before updateAvatar is called on the
                // temporary contact.
                val imageByes = Base64.decode(user.photoBase64, Base64.DEFAULT)
                avatar = BitmapFactory.decodeByteArray(imageByes, 0, imageByes.size)
                updateAvatar()
            }
            if (user.email.isNotEmpty() && user.email.length != 0) {
                addEmailAddress(ContactField.ContactFieldType.WORK, user.email)
            }
            if (user.hasLinkedContacts && user.addresses.isNotEmpty()) {
                contactType = ContactType.OFFICE365_CONTACT
                // Each address becomes one multi-line string; for example, line1 1 Main St, city
                // Paris and country FR with the rest empty give 1 Main St, a newline, then Paris
                // FR.
                for (d0 in user.addresses) {
                    val sb = StringBuilder()
                    val line1 = d0.line1
                    val line2 = d0.line2
                    val city = d0.city
                    val state = d0.state
                    val zipOrPostalCode = d0.zipOrPostalCode
                    val country = d0.country

                    if (line1.isNotEmpty()) {
                        sb.append(line1).append("\n")
                    }
                    if (line2.isNotEmpty()) {
                        sb.append(line2).append("\n")
                    }
                    if (city.isNotEmpty()) {
                        sb.append(city).append(" ")
                    }
                    if (state.isNotEmpty()) {
                        sb.append(state).append("\n")
                    }
                    if (zipOrPostalCode.isNotEmpty()) {
                        sb.append(zipOrPostalCode).append("\n")
                    }
                    if (country.isNotEmpty()) {
                        sb.append(country)
                    }

                    if (sb.isNotEmpty()) {
                        addAddress(sb.toString())
                    }
                }
            } else {
                // Without linked addresses, the user's name, company, department, job title and
                // notes are joined into a single address entry instead, and nothing is added when
                // all of them are empty.
                val sb = StringBuilder()
                if (user.firstName.isNotEmpty()) {
                    sb.append(user.firstName).append("\n")
                }
                if (user.lastName.isNotEmpty()) {
                    sb.append(user.lastName).append("\n")
                }

                if (user.companyName.isNotEmpty()) {
                    sb.append(user.companyName).append(" ")
                }

                if (user.department.isNotEmpty()) {
                    sb.append(user.department).append("\n")
                }

                if (user.jobTitle.isNotEmpty()) {
                    sb.append(user.jobTitle).append("\n")
                }

                if (!user.notes.isNullOrEmpty()) {
                    sb.append(user.notes)
                }

                if (sb.isNotEmpty()) {
                    addAddress(sb.toString())
                }
            }
            displayName = user.displayName
            // The merge target is the caller's contact, so the result returned below is c with the
            // merged fields, not this temporary contact.
            c.mergeWith(this)
            // The uniqueId is read again after the merge and recorded in the shared set, which
            // makes later calls for the same contact stop at the already-resolved check.
            val resolvedId = c.uniqueId
            if (!resolvedId.isNullOrEmpty()) {
                knownContactsJid.add(resolvedId)
            }
        }
        RainbowResult.success(c)
    } else {
        RainbowResult.failure(result.error as Failure)
    }
    // onFailure only logs; the result is returned unchanged.
    return mapped.onFailure {
        Logger.warning("ContactCacheMgr", "searchOffice365Details $it")
    }
}
