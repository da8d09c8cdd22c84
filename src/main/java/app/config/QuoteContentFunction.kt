/*
 * Composes the widget: reads the stored quote, falling back to a random one, logs, records the
 * current GlanceId in the shared companion field, then draws Content.
 */
package app.config

import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.glance.LocalGlanceId
import androidx.glance.currentState

@Composable
internal fun QuoteContentFunction(widget: QuoteAppWidget) {
    val prefs = currentState<Preferences>()
    val currentQuote = prefs[widget.currentQuoteKey] ?: widget.quotes.random()

    AppLog.logDebug("NormalAppWidget", "provideContent")

    QuoteAppWidget.glanceId = LocalGlanceId.current
    widget.Content()
}
