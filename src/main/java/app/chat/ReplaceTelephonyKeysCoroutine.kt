/*
 * Suspend extension on DatabaseMgr that passes the keys to chatDao().replaceAllKeys.
 */
package app.chat

import app.telephony2.GalnoLioEntity

suspend fun DatabaseMgr.replaceTelephonyKeys(keys: ArrayList<GalnoLioEntity>) {
  database.chatDao().replaceAllKeys(keys)
}
