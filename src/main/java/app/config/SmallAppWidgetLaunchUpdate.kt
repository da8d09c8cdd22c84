package app.config

import com.torvitec.rainbow.smartcallcontrol.MyApplication

// Redraws the widget bound to the current glance id
suspend fun launchUpdate(widget: WidgetUpdater) {
    // glanceId is set only when content is first provided, so this must not run before that.
    widget.update(MyApplication.appContext, WidgetUpdater.widget!!)
}
