/*
 * Hands a single key to keyStore.loadPresence and does nothing else.
 */
package app.telephony3

import app.telephony2.GalnoLioEntity

suspend fun GalnoLioManager.processKeyCoroutine(key: GalnoLioEntity) {
    keyStore.loadPresence(key)
}
