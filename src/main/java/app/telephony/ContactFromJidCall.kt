package app.telephony

import androidx.lifecycle.q0_2
import com.torvitec.infra.manager.webrtc.TelephonyMgr
import contact.Contact
import kotlin.jvm.internal.Ref

class ContactFromJidCall(
    private val telephonyMgr: TelephonyMgr,
    private val contactRef: Ref.ObjectRef<Contact>
) {
    suspend operator fun invoke()
    {
        // Reads the contact from the reference at call time, so a value set after construction is
        // the one resolved.
        telephonyMgr.contactCacheMgr.resolveDirectoryContacts(q0_2.f(contactRef.element))
    }
}
