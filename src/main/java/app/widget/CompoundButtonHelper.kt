/*
 * Forwards a checked state to the compound button with viewId in RemoteViews.
 */
package app.widget

import android.widget.RemoteViews

internal object CompoundButtonHelper {
    fun setChecked(views: RemoteViews, viewId: Int, checked: Boolean) =
        views.setCompoundButtonChecked(viewId, checked)
}
