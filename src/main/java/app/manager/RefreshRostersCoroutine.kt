/*
 * Waits half a second, then resolves roster contacts through contactCacheMgr inside a coroutine
 * scope.
 */
package app.manager

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

suspend fun XmppContactMgr.refreshRosters() {
    delay(500)
    coroutineScope {

        resolveRosterContacts(contactCacheMgr)
    }
}
