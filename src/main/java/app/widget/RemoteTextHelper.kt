/*
 * Applies text, an optional line limit and an optional color to a TextView inside RemoteViews.
 * Without a style only the plain text is set. With a style the text is wrapped in a
 * SpannableString, and the style's color is applied when it is present.
 */
package app.widget

import android.text.ParcelableSpan
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.widget.RemoteViews
import ui.emittable.i_2

internal object RemoteTextHelper {
    fun setText(
        views: RemoteViews,
        viewId: Int,
        text: String,
        style: i_2?,
        @Suppress("SameParameterValue") maxLines: Int
    ) {
        // Int.MAX_VALUE means no limit, so setMaxLines is not sent and the view keeps its existing
        // setting.
        if (maxLines != Int.MAX_VALUE) {
            views.setInt(viewId, "setMaxLines", maxLines)
        }
        // A null style skips both the spannable path and any color change.
        if (style == null) {
            views.setTextViewText(viewId, text)
            return
        }
        val spannable = when {
            else -> SpannableString(text).apply {
                val length = length
                // No spans are collected, so this loop applies nothing.
                ArrayList<ParcelableSpan>().forEach { setSpan(it, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
            }
        }

        views.setTextViewText(viewId, spannable)

        val color = style.a

        // A style with a null color only logs a warning, so the view keeps whatever text color it
        // already had.
        when (color) {
            null -> Log.w("GlanceAppWidget", "Unexpected text color: $color")
            else -> views.setTextColor(viewId, f0.b_2.d(color.a))
        }
    }
}
