/*
 * Refreshes the widget in two ordered steps. It first stores a randomly picked quote in the
 * widget's preferences state, then asks Glance to redraw the widget.
 */
package app.config

import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.torvitec.rainbow.smartcallcontrol.MyApplication

internal class LaunchUpdateJob(
    private val widget: QuoteAppWidget,
) {
    suspend fun run() {
        QuotePreferenceUpdate(widget)
        // Relies on QuoteAppWidget.glanceId already being set by a composition, since reading the
        // lateinit field earlier throws.
        widget.update(MyApplication.appContext, QuoteAppWidget.glanceId)
    }

    @Suppress("ktlint:standard:function-naming")
    suspend fun QuotePreferenceUpdate(widget: QuoteAppWidget) {
        updateAppWidgetState(
            MyApplication.appContext,
            PreferencesGlanceStateDefinition,
            QuoteAppWidget.glanceId,
        ) { prefs ->
            prefs.toMutablePreferences().apply {
                this[widget.currentQuoteKey] = widget.quotes.random()
            }
        }
    }
}
