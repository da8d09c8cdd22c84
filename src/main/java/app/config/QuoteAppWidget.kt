/*
 * Defines a Glance home-screen widget whose state is a preferences store holding the current
 * quote. Composition runs from provideGlance through QuoteContentFunction into Content. Content
 * draws an app icon that opens MainActivity, a thin separator and a status row. An action row is
 * added only when the global group state is TRUE and activation is READY. The status colour is
 * worked out from shared app state and handed to StatusRowContent, which turns it into an icon.
 * The companion glanceId is filled in during composition so that code outside composition can ask
 * for this widget to be redrawn.
 */
package app.config

import android.content.Context
import android.graphics.Color
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.torvitec.rainbow.smartcallcontrol.MainActivity
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import theme.AccentColor
import theme.BackgroundColor
import theme.TextColor

@Suppress("ktlint:standard:property-naming")
class QuoteAppWidget : GlanceAppWidget(errorUiLayout = 0) {
    /**
     * Preferences-backed state, so currentQuoteKey can be read with currentState in
     * QuoteContentFunction and written through updateAppWidgetState in LaunchUpdateJob.
     */
    override val stateDefinition = PreferencesGlanceStateDefinition

    /**
     * The pool that random() draws from in LaunchUpdateJob and QuoteContentFunction; random()
     * throws on an empty list, so this must keep at least one entry.
     */
    val quotes =
        listOf(
            "Be yourself; everyone else is already taken. ― Oscar Wilde",
            "A room without books is like a body without a soul. ― Marcus Tullius Cicero",
            "You only live once, but if you do it right, once is enough. ― Mae West",
        )

    val currentQuoteKey = stringPreferencesKey("currentQuote")

    val appIcon = R.drawable.app
    val logoIcon = R.drawable.logo_connecta
    /**
     * The four status icons below are chosen by StatusRowContent from the colour computed in
     * Content.
     */
    val greenIcon = R.drawable.green
    val redIcon = R.drawable.red
    val grayIcon = R.drawable.gray
    val yellowIcon = R.drawable.yellow

    @Composable
    fun Content() {
        val iconModifier =
            GlanceModifier
                .padding(8.dp)
                .size(60.dp)
        val statusIconModifier =
            GlanceModifier
                .padding(8.dp)
                .height(60.dp)
                .size(60.dp)
        val contentModifier =
            GlanceModifier
                .fillMaxWidth()
                .padding(16.dp)
        val colorProvider =
            TextStyle(
                color = ColorProvider(TextColor),
            )
        Column(
            modifier =
                GlanceModifier
                    .cornerRadius(16.dp)
                    .background(ColorProvider(BackgroundColor)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Configurations for which MyConfiguration.isGlobalOrIntouch is true show the logo;
            // all others show the app icon.
            val icon = if (MyConfiguration.isGlobalOrIntouch) logoIcon else appIcon
            Image(
                provider = ImageProvider(icon),
                contentDescription = null,
                modifier = iconModifier.clickable(actionStartActivity<MainActivity>()),
            )
            // A 1 dp square filled with the accent colour, placed between the header icon and the
            // rows below.
            Spacer(
                modifier =
                    GlanceModifier
                        .size(1.dp)
                        .background(ColorProvider(AccentColor)),
            )

            // Gray when disconnected, green when ready and everything is granted, yellow when something is missing, red otherwise
            val status = ActivationStatusText.activationState
            // Example: status "READY", overlays allowed, required permissions granted,
            // isGlobalOrIntouch true and the service not running gives YELLOW. With the service
            // running it gives GREEN. Any status other than "DISCONNECTED" or "READY" gives RED.
            val color: Int =
                if (status == "DISCONNECTED") {
                    Color.GRAY
                } else if (status == "READY") {
                    // Only the READY branch checks overlay permission, the other required
                    // permissions and, for isGlobalOrIntouch, the service state.
                    if (Settings.canDrawOverlays(MyApplication.appContext)) {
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
                } else {
                    Color.RED
                }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the plain colour Int is passed in; StatusRowContent maps it to one of the
                // drawables above.
                StatusRowContent(
                    color = color,
                    widget = this@QuoteAppWidget,
                    modifier = statusIconModifier,
                    contentModifier = contentModifier,
                    colorProvider = colorProvider,
                )
            }
            // activationState is read again here rather than reusing status, so both reads come
            // from the same shared object during one composition.
            if (MyConfiguration.currentGlobalGroupState == TriState.TRUE &&
                ActivationStatusText.activationState == "READY"
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ActionRowContent(
                        widget = this@QuoteAppWidget,
                        modifier = iconModifier,
                        contentModifier = contentModifier,
                        colorProvider = colorProvider,
                    )
                }
            }
        }
    }

    override suspend fun provideGlance(
        context: Context,
        id: GlanceId,
    ) {
        provideContent {
            // The content lambda runs inside composition, which is where QuoteContentFunction can
            // record LocalGlanceId.
            QuoteContentFunction(this@QuoteAppWidget)
        }
    }

    companion object {
        /**
         * A single shared id set on each composition. With several widget instances, it holds
         * whichever one was composed last. Reading it before the first composition throws
         * UninitializedPropertyAccessException.
         */
        lateinit var glanceId: GlanceId
    }
}
