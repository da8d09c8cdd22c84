/*
 * When invoked, it reads the contact currently held in the reference and passes it alone to the
 * contact cache's directory resolution.
 */
package app.telephony

import com.torvitec.infra.manager.webrtc.CallManager
import contact.Contact
import kotlin.jvm.internal.Ref

class IncomingWebRTCContactCall(
    private val telephonyMgr: CallManager,
    private val contactRef: Ref.ObjectRef<Contact>
) {
    suspend operator fun invoke()
    {
        telephonyMgr.contactCacheMgr.resolveDirectoryContacts(setOf(contactRef.element))
    }
}
