/*
 * The calls run in sequence: the themes are loaded only after the settings fetch returns, and the
 * reason is only logged.
 */
package app.manager

import infrastructure.Infrastructure
import logging.Logger

/** Why the user's data is synchronised. */
enum class User { JUST_LOG_IN }

/** Reads again what the signed-in user's session rests on: the user's settings, then the themes. */
suspend fun syncData(reason: User) {
    Logger.info("ConnectionMgr", ">syncData $reason")
    Infrastructure.InstanceHolder.getInstance().userMgr.fetchUserSettings()
    AuthenticationThemeCoroutine().run()
}
