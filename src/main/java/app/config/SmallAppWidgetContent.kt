package app.config

import androidx.compose.runtime.Composable
import androidx.glance.LocalGlanceId

@Composable
internal fun SmallAppWidgetContent(appWidget: SmallAppWidget) {
    AppLog.logDebug("SmallAppWidget", "provideContent")
    // The id is saved so that launchUpdate can later redraw this same widget instance.
    SmallAppWidget.glanceId = LocalGlanceId.current
    appWidget.Content()
}
