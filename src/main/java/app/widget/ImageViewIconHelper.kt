/*
 * Sets the Icon shown by the image view with viewId inside RemoteViews.
 */
package app.widget

import android.graphics.drawable.Icon
import android.widget.RemoteViews

internal object ImageViewIconHelper {
    fun setIcon(views: RemoteViews, viewId: Int, icon: Icon) =
        views.setImageViewIcon(viewId, icon)
}
