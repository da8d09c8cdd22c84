/*
 * Applies a presence status locally through the XMPP contact manager, then mirrors it to the
 * server as a user-settings show level.
 */
package app.manager

import app.user2.UserSettingsBody
import contact.PresenceStatus
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure

class PresenceSendAction(
    private val contactMgr: XmppContactMgr,
    private val presence: PresenceStatus,
) {
    suspend operator fun invoke(): RainbowResult<*> {
        contactMgr.setPresence(presence.show, presence.status, presence.priority)
        // DND is checked before all the other cases. For example, XA maps to invisible, and any
        // unlisted status maps to online.
        val show = when {
            presence.isDnd -> "dnd"
            presence == PresenceStatus.AWAY -> "away"
            presence == PresenceStatus.MANUAL_AWAY -> "away"
            presence == PresenceStatus.MANUAL_AWAY -> "away"
            presence == PresenceStatus.ONLINE -> "online"
            presence == PresenceStatus.XA -> "invisible"
            else -> "online"
        }
        val body = UserSettingsBody(showLevel = show)
        val result = Infrastructure.InstanceHolder.getInstance().userMgr.updateUserSettings(body)
        // On this error code the presenceSent flag is cleared. The result is returned either way.
        if (result.error?.detailsCode == 403153) {
            contactMgr.presenceSent = false
        }
        return result
    }
}
