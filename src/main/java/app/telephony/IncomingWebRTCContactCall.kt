package app.telephony

import androidx.lifecycle.q0_2
import com.torvitec.infra.manager.webrtc.TelephonyMgr
import contact.Contact
import kotlin.jvm.internal.Ref

class IncomingWebRTCContactCall(
    private val telephonyMgr: TelephonyMgr,
    private val contactRef: Ref.ObjectRef<Contact>
) {
    suspend operator fun invoke()
    {
        // Looks up the directory entry for the contact currently held in the shared reference, so
        // the caller sees the update through that reference.
        telephonyMgr.contactCacheMgr.resolveDirectoryContacts(q0_2.f(contactRef.element))
    }
}
