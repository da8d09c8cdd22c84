/*
 * Looks up phone-book contacts by phone number or e-mail through ContactsContract filter URIs,
 * with the query run by a LocalContactSearcher built from the given context. Both lookups return
 * an empty result without querying when the input is null or empty or READ_CONTACTS is not
 * granted. Initializers run in declaration order, so the helper exists before ContactDatabase is
 * initialized. Shutdown cancels and clears the cache and clears the registered numbers.
 */
package contacts.search

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import app.contacts.LocalContactSearcher
import contact.Contact2
import database.ContactDatabase
import infra.rest.listeners.RainbowResult
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lifecycle.ShutdownAware
import list.ArrayItemList
import kotlinx.coroutines.SupervisorJob
import logging.Logger

class ContactSearcher (context: Context) : ShutdownAware {

	init {
		// Two scopes on the IO dispatcher are built here; neither is kept
		CoroutineScope(Dispatchers.IO + SupervisorJob())
		CoroutineScope(Dispatchers.IO + SupervisorJob())
	}

	private val searchHelper: LocalContactSearcher = LocalContactSearcher(context)

	init {
		ContactDatabase.initialize()
	}

	private val registeredNumbers = CopyOnWriteArrayList<String>()
	private val cache = ArrayItemList<Any>()

	fun searchByPhoneNumber(phoneNumber: String?): List<Contact2> {
		val LOG_TAG = "SearchMgr"
		Logger.debug(LOG_TAG, "searchLocalContactByPhoneNumber")
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			Logger.warn(LOG_TAG, "email is empty >return")
			return emptyList()
		} else {
			// Checked on every call, so a permission revoked while running yields an empty list
			// instead of a query.
			if (searchHelper.context.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
				Logger.warn("LocalContactSearcher", "searchContactsByName ACCESS FORBIDDEN")
				return emptyList()
			}
			// Uri.encode keeps the number a single path segment, e.g. "+33 1" becomes "%2B33%201".
			val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
			val local = searchHelper.searchContacts(uri, null, null)
			Logger.info("LocalContactSearcher", "searchLocalContactByPhoneNumber nb local contacts found brut:" + local.size)
			return local
		}
	}

	/** The phone book contacts with the e-mail address [email]. */
	fun searchLocalContactByEmail(email: String?): RainbowResult<List<Contact2>> {
		// Empty input and a missing permission both return success with an empty list, the same as
		// no match.
		if (email.isNullOrEmpty()) return RainbowResult.success(emptyList())
		if (searchHelper.context.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
			Logger.warn("LocalContactSearcher", "searchLocalContactByEmail ACCESS FORBIDDEN")
			return RainbowResult.success(emptyList())
		}
		val uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(email))
		return RainbowResult.success(searchHelper.searchContacts(uri, null, null))
	}

	override fun shutdown() {
		cache.cancel()
		cache.clear()
		registeredNumbers.clear()
	}
}
