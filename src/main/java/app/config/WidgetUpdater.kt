/*
 * Defines a Glance home-screen widget that shows the app icon, a status dot and, in one state, a
 * presence switch. Glance calls provideGlance, which renders SmallAppWidgetContent with this
 * instance. Content builds the row from global flags in MyConfiguration, ActivationStatusText and
 * Preferences, reading them at composition time, so the widget reflects them only when it is
 * recomposed. Taps open MainActivity or hand the presence toggle to SmallWidgetPresenceToggle.
 */
package app.config

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.Switch
import androidx.glance.appwidget.SwitchDefaults
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.unit.ColorProvider
import com.torvitec.rainbow.smartcallcontrol.MainActivity
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import theme.AccentColor
import theme.BackgroundColor
import theme.ThumbColor
import theme.TrackColor

class WidgetUpdater : GlanceAppWidget(0) {

    companion object {
        /**
         * A static handle to a widget id that is null until something assigns it; nothing in this
         * class reads or writes it.
         */
        @JvmField
        var widget: GlanceId? = null
    }

    /**
     * Glance keeps this widget's state in Preferences-backed storage.
     */
    override val stateDefinition = PreferencesGlanceStateDefinition
    val appIconRes = R.drawable.app

    val connectedIconRes = R.drawable.icon_connecta
    val greenRes = R.drawable.green
    val redRes = R.drawable.red
    val grayRes = R.drawable.gray
    val yellowRes = R.drawable.yellow

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            SmallAppWidgetContent(this@WidgetUpdater)
        }
    }

    @Composable
    fun Content() {
        // Both images and the switch share this modifier: 8 dp of padding inside a 60 dp square.
        val size = GlanceModifier.padding(8.dp).size(60.dp)
        val separator = GlanceModifier.width(1.dp).background(AccentColor)
        Row(
            modifier = GlanceModifier.cornerRadius(16.dp).background(BackgroundColor),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Stays gray unless the color chosen below maps to another drawable.
            var statusIconRes = grayRes
            // Shows the connected icon in global or intouch mode and the plain app icon otherwise;
            // a tap launches MainActivity through a Glance action.
            Image(
                provider = ImageProvider(if (MyConfiguration.isGlobalOrIntouch) connectedIconRes else appIconRes),
                contentDescription = null,
                modifier = size.clickable(actionStartActivity<MainActivity>()),
                contentScale = ContentScale.Crop
            )
            Spacer(separator)

            // Gray when disconnected, red for any other non-ready state,
            // yellow when ready but overlays, the app or the monitor are not available
            val statusColor = when (ActivationStatusText.activationState) {
                "DISCONNECTED" -> Color.GRAY
                "READY" -> if (Settings.canDrawOverlays(MyApplication.appContext)) {
                    // Example: READY with overlay and required permissions in global mode, but
                    // with the connection service not running, gives yellow; the same state
                    // outside global mode gives green.
                    if (MainActivity.hasRequiredPermissions()) {
                        if (MyConfiguration.isGlobalOrIntouch) {
                            if (!RainbowConnectionService.serviceRunning) Color.YELLOW else Color.GREEN
                        } else {
                            Color.GREEN
                        }
                    } else {
                        Color.YELLOW
                    }
                } else {
                    Color.YELLOW
                }
                else -> Color.RED
            }
            // The android.graphics.Color ints are mapped to drawables, and GRAY keeps the default
            // gray resource.
            when (statusColor) {
                Color.GREEN -> statusIconRes = greenRes
                Color.GRAY -> {}
                Color.RED -> statusIconRes = redRes
                Color.YELLOW -> statusIconRes = yellowRes
            }
            Image(
                provider = ImageProvider(statusIconRes),
                contentDescription = null,
                modifier = size.clickable { onStatusClick() },
                contentScale = ContentScale.Crop
            )

            // The switch appears only when the global group state is TRUE and activation is READY.
            // Its checked value comes from the stored last presence, and the value passed to
            // onCheckedChange is ignored in favour of onSwitchClick.
            if (MyConfiguration.currentGlobalGroupState == TriState.TRUE && ActivationStatusText.activationState == "READY") {
                Spacer(separator)
                Switch(
                    checked = Preferences.lastGlobalGroupPresence,
                    onCheckedChange = { onSwitchClick() },
                    modifier = size,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = ColorProvider(ThumbColor),
                        uncheckedThumbColor = ColorProvider(AccentColor),
                        checkedTrackColor = ColorProvider(TrackColor),
                        uncheckedTrackColor = ColorProvider(TrackColor)
                    )
                )
            }
        }
    }

    /**
     * The launch starts from the application context rather than an activity, so Android requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private fun onStatusClick() {
        val context = MyApplication.appContext
        context.startActivity(
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun onSwitchClick() {
        // Asks the service to switch the presence; the widget is redrawn 5 s later.
        SmallWidgetPresenceToggle(this).invoke()
    }
}
