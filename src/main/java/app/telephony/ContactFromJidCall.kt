/*
 * Suspending callable that asks the call manager's contact cache to resolve directory data for the
 * one contact held in a shared reference.
 */
package app.telephony

import com.torvitec.infra.manager.webrtc.CallManager
import contact.Contact
import kotlin.jvm.internal.Ref

class ContactFromJidCall(
    private val telephonyMgr: CallManager,
    private val contactRef: Ref.ObjectRef<Contact>
) {
    suspend operator fun invoke()
    {
        telephonyMgr.contactCacheMgr.resolveDirectoryContacts(setOf(contactRef.element))
    }
}
