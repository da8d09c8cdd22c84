package app.chat

import app.telephony.GalnoLio

/**
 * Hands the whole list to replaceAllKeys in a single call.
 */
suspend fun DatabaseMgr.replaceTelephonyKeys(keys: ArrayList<GalnoLio>) {
  helper.galnoLioDao().replaceAllKeys(keys)
}
