package com.torvitec.rainbow.smartcallcontrol.receivers

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import app.config.WidgetUpdater

/**
 * A widget provider. A widget provider is a BroadcastReceiver that allows you to embed a view in the homescreen.
 */
class SmallAppWidgetReceiver: GlanceAppWidgetReceiver() {

    /**
     * Created once per receiver instance and returned on every glanceAppWidget read.
     */
    private val widgetController = WidgetUpdater()

    override val glanceAppWidget: GlanceAppWidget
        get() = widgetController
}
