/*
 * Handles incoming management stanzas by checking for five extension types in turn and acting on
 * each one that is present. A single message can carry several extensions, and each is handled
 * independently in the order shown. Password-update and user-terminated messages notify connection
 * listeners and then set the shared skipServerLogout flag: false for a password update, true for a
 * terminated user. Settings messages trigger an asynchronous fetch. Custom-status and CCD-policy
 * messages copy their values straight into the user and the ACD manager.
 */
package app.user

import com.torvitec.infra.xmpp.packetextension.managementreceipt.CustomStatusManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserCcdPolicyExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserPasswordExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserSettingsExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserTerminatedExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

internal class ManagementStanzaListener(
    val userMgr: UserMgr
) : StanzaListener {

    override fun processStanza(packet: Stanza) {
        // The cast assumes every stanza routed here is a Message; any other stanza type throws
        // ClassCastException.
        val message = packet as Message
        val user = userMgr.user

        val ns = ManagementExtension.NAMESPACE
        // Only the "update" action is handled; any other action value is ignored.
        message.getExtension(UserPasswordExtension::class.java)?.let { userPasswordExtension ->
            if (userPasswordExtension.action == "update") {
                Logger.info(TAG, "userpassword message received...")

                val connectionMgr = Infrastructure.InstanceHolder.getInstance().connectionMgr
                connectionMgr.notifyListeners()

                // Listeners are notified before skipServerLogout is cleared.
                Infrastructure.InstanceHolder.getInstance().skipServerLogout = false
            }
        }

        message.getExtension(UserSettingsExtension::class.java)?.let {
            Logger.info(TAG, "usersettings item detected")

            // The fetch runs in a coroutine on the services scope, so this method returns before
            // the settings arrive.
            Infrastructure.InstanceHolder.getInstance().services.launch { userMgr.fetchUserSettings() }
        }

        message.getExtension(CustomStatusManagementExtension::class.java)?.let { customStatus ->
            Logger.info(TAG, "customstatus item detected")

            // The status is copied onto the user first, and notifyUpdate is called afterwards so
            // observers see the new value.
            user.customStatus = customStatus.status
            user.notifyUpdate()
        }

        // Nothing here runs unless both the extension and its policy are present. The four ACD
        // values are then assigned one by one without a lock.
        message.getExtension(UserCcdPolicyExtension::class.java)?.ccdPolicy?.let { ccdPolicy ->
            Infrastructure.InstanceHolder.getInstance().acdMgr.onDndCcdWithdraw = ccdPolicy.onDndCcdWithdraw
            Infrastructure.InstanceHolder.getInstance().acdMgr.onBusyCcdWithdraw = ccdPolicy.onBusyCcdWithdraw
            Infrastructure.InstanceHolder.getInstance().acdMgr.withdrawReason = ccdPolicy.withdrawReason
            val ignoreVoip = ccdPolicy.ignoreVoipCalls
            Infrastructure.InstanceHolder.getInstance().acdMgr.ignoreVoipCalls = ignoreVoip
            Logger.debug("AcdMgr", "setIgnoreVoipCalls=$ignoreVoip")
        }

        // Only the "delete" action marks the user as terminated.
        message.getExtension(UserTerminatedExtension::class.java)?.let { userTerminatedExtension ->
            if (userTerminatedExtension.action == "delete") {
                Logger.info(TAG, "userterminated message received...")

                user.isTerminated = true

                // Listeners run while isTerminated is already true, so they can see the
                // termination state.
                Infrastructure.InstanceHolder.getInstance().connectionMgr.notifyListeners()

                // Unlike the password path, which clears it, this path sets skipServerLogout to
                // true.
                Infrastructure.InstanceHolder.getInstance().skipServerLogout = true
            }
        }
    }

    private companion object {
        private const val TAG = "UserMgr"
    }
}
