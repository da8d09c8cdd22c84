/*
 * Builds the ongoing foreground-service notification from shared global state: activation from
 * ActivationStatusText, group state from MyConfiguration and presence from Preferences. One chain
 * of checks on that state picks the status text, the small icon and whether a presence toggle
 * action is added, so the notification reflects the state only as it is at call time. Each build
 * also asks the system to make the quick settings tile listen again, so the tile can refresh as
 * well.
 */
package notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.service.quicksettings.TileService
import androidx.core.app.NotificationCompat
import app.config.ActivationStatusText
import app.config.AppLog
import app.config.MyConfiguration
import app.config.Preferences
import app.config.TriState
import com.torvitec.rainbow.smartcallcontrol.MainActivity
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R
import com.torvitec.rainbow.smartcallcontrol.services.CustomTileService

object NotificationFactory {

    private const val TAG = "SmartCallControlNotification"

    /**
     * Builds the ongoing notification shown for the given service.
     */
    @JvmStatic
    fun createNotification(service: Service): Notification {
        val prefs = Preferences
        // Read once here and reused for the text and the toggle action; the icon step reads the
        // same preference again.
        val presenceForHub = prefs.lastGlobalGroupPresence
        AppLog.logDebug(TAG, "createNotification state:" + ActivationStatusText.activationState + ", present for hub:" + presenceForHub)

        val notificationText: String? // status line shown in the notification
        var whichState: String? = ""

        // Cases are checked in order: any state other than READY wins, then group state TRUE, then
        // the global-or-intouch flag, else the activation text. Example: READY with group state
        // TRUE and presence false gives the away string.
        if (!"READY".equals(ActivationStatusText.activationState)) {

            notificationText = ActivationStatusText.getActivationStatusText() // show a disconnected status

        } else if (MyConfiguration.globalGroupState == TriState.TRUE) {

            if (presenceForHub) {

                // When the application instance is null, the text falls back to an empty string,
                // so the content becomes just a period.
                notificationText = MyApplication.instance?.getString(R.string.available) ?: ""
            } else {

                notificationText = MyApplication.instance?.getString(R.string.away) ?: ""
            }
            AppLog.logDebug(TAG, "createNotification $notificationText")
        } else if (MyConfiguration.isGlobalOrIntouch) {

            whichState = MyApplication.instance?.getString(R.string.service_activation_short_successful) ?: ""
            val state = MyApplication.instance?.getString(com.torvitec.rainbow.smartcallcontrol.R.string.connecta) ?: ""
            // Joins the short activation message and the connecta string with a spaced colon.
            notificationText = "$whichState : $state"
            AppLog.logDebug(TAG, "createNotification $notificationText")
        } else {

            notificationText = ActivationStatusText.getActivationStatusText()
        }

        val contentText: String = "$notificationText."

        // The title resource depends on whether MyConfiguration is initialized, and the fixed
        // version string is appended after a space.
        var contentTitle: String = service.resources.getString(if (MyConfiguration.initialized) R.string.app_name_pre else R.string.app_name)
        val version = "2.6.00"
        contentTitle = contentTitle + " " + version


        // Reminder: This notification ie for a foreground service, so it cannot be deleted.
        val notification = NotificationCompat.Builder(service, "SmartCallControl")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(ActivationStatusText.activationState)
                .setContentIntent(PendingIntent.getActivity(service, 0, Intent(MyApplication.instance, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
                .setAutoCancel(false)
                .setOngoing(true)

        // The toggle action is offered only in the same case that produced the available or away
        // text: READY with group state TRUE.
        if (MyConfiguration.globalGroupState == TriState.TRUE && ActivationStatusText.activationState == "READY") {

            // Setting the package limits delivery to receivers in this app, and the action string
            // identifies the request.
            val tmpIntent = Intent("com.torvitec.rainbow.smartcallcontrol.services")
            tmpIntent.action = "SWITCH_GLOBALGROUP_PRESENCE"
            tmpIntent.setPackage("com.torvitec.rainbow.smartcallcontrol")
            val leaveIntent: PendingIntent = PendingIntent.getBroadcast(MyApplication.appContext
                    , 0, tmpIntent, PendingIntent.FLAG_IMMUTABLE);

            // Icon and label mirror the current presence: present gives the checked icon with the
            // leave label, absent gives the unchecked icon with the start label.
            val icon = if (presenceForHub) R.drawable.notif_checked else R.drawable.notif_unchecked
            val title: String = when (presenceForHub) {

                true -> MyApplication.instance?.getString(R.string.leave) ?: ""
                false -> MyApplication.instance?.getString(R.string.start) ?: ""
            }
            notification.addAction(NotificationCompat.Action(icon, title, leaveIntent))
        }

        // The when takes the first matching branch, so a state other than READY shows the
        // disconnected icon whatever the group state is.
        val presence = prefs.lastGlobalGroupPresence
        notification.setSmallIcon(when {
            ("READY" != ActivationStatusText.activationState) -> {
                R.drawable.notif_disconnected
            }
            ((MyConfiguration.globalGroupState == TriState.TRUE) && presence) -> {
                R.drawable.notif_hub_available
            }
            ((MyConfiguration.globalGroupState == TriState.TRUE) && !presence) -> {
                R.drawable.notif_hub_away
            }
            (MyConfiguration.isGlobalOrIntouch) -> {
                R.drawable.notif_intouch
            }
            else -> {
                R.drawable.notif_connected
            }
        })

        val context = MyApplication.appContext
        var componentName = ComponentName(context, CustomTileService::class.java)
        AppLog.logDebug(TAG, "updateTileService componentName:" + componentName)

        // ask system to retrigger onListen
        TileService.requestListeningState(MyApplication.appContext, componentName)

        return notification.build()
    }
}
