/*
 * Runs the app on a simulated device host with chat bots and checks the global group presence
 * controls. Each control must send the same presence request, after which the app must hold the
 * acknowledged value. After a package-replaced boot the app registers with the bot and is given a
 * global group. Then the Quick Settings tile turns presence on, the notification action turns it
 * off and each widget's switch toggles it again. All steps share one host and one presence value,
 * so their order sets what each switch must produce: on, off, then on for the normal widget and
 * off for the small one.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.glance.appwidget.GlanceAppWidgetManager
import app.config.MyConfiguration
import app.config.Preferences
import app.config.QuoteAppWidget
import app.config.TriState
import app.config.WidgetUpdater
import com.torvitec.rainbow.smartcallcontrol.receivers.NormalAppWidgetReceiver
import com.torvitec.rainbow.smartcallcontrol.receivers.SmallAppWidgetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost
import stubs.host.Device

@RunWith(Device.Runner::class)
@org.robolectric.annotation.Config(application = com.torvitec.rainbow.smartcallcontrol.MyApplication::class) // TEMP until the manifest names it
class GlobalGroupPresenceTest {
    /**
     * Searches the view tree depth first and returns the first CompoundButton, or null if there is
     * none.
     */
    private fun switchIn(view: View?): CompoundButton? = when (view) {
        is CompoundButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { switchIn(view.getChildAt(it)) }
        else -> null
    }

    /** Waits for the presence request [value] at the presence bot, then for the app to take the acknowledged value. */
    private fun AppHost.presenceSwitched(value: Boolean) {
        // Polls the supervisor bot's queue until a message with the exact body for value arrives,
        // such as "#UPDATEAGENTPRESENCE ON" for true; other messages polled on the way are
        // dropped.
        await(30_000) { bots["supervisor"]!!.received.poll()?.takeIf { it.body == "#UPDATEAGENTPRESENCE " + if (value) "ON" else "OFF" } }
        await(30_000) { Preferences.lastGlobalGroupPresence.takeIf { it == value } }
    }

    @Test
    fun tileNotificationAndWidgetsToggleIt() = AppHost().use { host ->
        host.boot(Intent.ACTION_MY_PACKAGE_REPLACED)
        // Waits up to two minutes for the app's #REGISTER message, which shows it has started
        // after the boot intent.
        host.await(120_000) { host.bots["bot"]!!.received.poll()?.takeIf { it.body.startsWith("#REGISTER") } }
        host.bots["bot"]!!.send(host.appJid, "#GLOBALGROUP 0600000000")
        // The bot's #GLOBALGROUP message must have set globalGroupState to TRUE before any
        // presence control is used.
        host.await(30_000) { MyConfiguration.globalGroupState.takeIf { it == TriState.TRUE } }

        // the Quick Settings tile
        Robolectric.buildService(CustomTileService::class.java).create().get().onClick()
        host.presenceSwitched(true)

        // the notification's action
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // Sends the first action intent of the first notification that has actions, as a tap on
        // that action would.
        host.await(10_000) { notifications.allNotifications.firstOrNull { !it.actions.isNullOrEmpty() } }.actions[0].actionIntent.send()
        host.presenceSwitched(false)

        // the switch of each widget
        val widgets = shadowOf(AppWidgetManager.getInstance(host.app))
        // each laid out at its declared size (res/xml), so that a row with no height shows
        listOf(Triple(NormalAppWidgetReceiver::class.java, QuoteAppWidget(), 220 to 181), Triple(SmallAppWidgetReceiver::class.java, WidgetUpdater(), 250 to 40))
            .forEachIndexed { i, (receiver, widget, size) ->
                widgets.addBoundWidget(7 + i, AppWidgetProviderInfo().apply { provider = ComponentName(host.app, receiver) })
                // Widgets with ids 7 and 8 are bound to the two receivers, and each is updated
                // directly so that a view exists for it.
                runBlocking { widget.update(host.app, GlanceAppWidgetManager(host.app).getGlanceIdBy(7 + i)) }
                val switch = host.await(30_000) { switchIn(widgets.getViewFor(7 + i)) }
                // Converts dp to an exact pixel spec with the display density; at density 2, for
                // example, 220 dp becomes 440 px.
                val exactly = { dp: Int -> View.MeasureSpec.makeMeasureSpec((dp * host.app.resources.displayMetrics.density).toInt(), View.MeasureSpec.EXACTLY) }
                widgets.getViewFor(7 + i).run { measure(exactly(size.first), exactly(size.second)); layout(0, 0, measuredWidth, measuredHeight) }
                // getGlobalVisibleRect returns false when the switch has no visible area, for
                // example inside a row with zero height.
                assertTrue("the switch of widget ${i + 1} shows with no height", switch.getGlobalVisibleRect(Rect()))
                switch.performClick()
                host.presenceSwitched(i == 0)
                // the normal widget's refresh, 5 s after its action, draws the acknowledged presence: the switch on (as
                // the click left it, until a redraw of the old presence turns it off) and the presence's text
                if (i == 0) host.await<View>(30_000) {
                    // The view is re-read on each poll until the switch is checked and some view
                    // shows the current presence text.
                    widgets.getViewFor(7).takeIf { view ->
                        switchIn(view)!!.isChecked && ArrayList<View>().also { view.findViewsWithText(it, Preferences.getPresenceText(), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
                    }
                }
            }
    }
}
