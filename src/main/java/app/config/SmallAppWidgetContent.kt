/*
 * Composable entry for the small widget that saves the current Glance id in WidgetUpdater.widget,
 * which launchUpdate later uses to redraw, then draws appWidget's content.
 */
package app.config

import androidx.compose.runtime.Composable
import androidx.glance.LocalGlanceId

@Composable
internal fun SmallAppWidgetContent(appWidget: WidgetUpdater) {
    AppLog.logDebug("SmallAppWidget", "provideContent")
    WidgetUpdater.widget = LocalGlanceId.current
    appWidget.Content()
}
