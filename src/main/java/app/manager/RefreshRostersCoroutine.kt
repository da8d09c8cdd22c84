package app.manager

import contact.ResolveRosterContactsContinuation
import kotlinx.coroutines.delay

suspend fun XmppContactMgr.refreshRosters() {
    // Waits 500 ms before resolving roster contacts.
    delay(500)
    ResolveRosterContactsContinuation(contactCacheMgr).run()
}
