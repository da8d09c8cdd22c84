/*
 * Refreshes every Glance widget of the WidgetUpdater class through the given updater, using the
 * application context.
 */
package app.zenrivik

import androidx.glance.appwidget.GlanceAppWidgetManager
import app.config.WidgetUpdater
import com.torvitec.rainbow.smartcallcontrol.MyApplication

// updates every placed instance of the widget
suspend fun GlanceAppWidgetManager.refreshWidgets(widget: WidgetUpdater) {
    getGlanceIds(WidgetUpdater::class.java).forEach { widget.update(MyApplication.appContext, it) }
}
