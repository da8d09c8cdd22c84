/*
 * Sets the "setColorFilter" integer property of a view inside RemoteViews. It dispatches on the
 * runtime type of provider. For f2.b_2 it passes two values converted from 0L, for l2.e_2 it
 * passes the provider's a field, and in every other case it resolves a color through the provider
 * and context.
 */
package app.widget

import z1.m3_2

import android.widget.RemoteViews

internal object ColorFilterHelper {
    fun applyColorFilter(context: m3_2, views: RemoteViews, provider: l2.a_2, viewId: Int) {
        when (provider) {
            is f2.b_2 -> g1.d_2.f(
                views, viewId, "setColorFilter", f0.b_2.d(0L), f0.b_2.d(0L)
            )
            is l2.e_2 -> g1.d_2.d(
                views, viewId, "setColorFilter", provider.a
            )
            else -> views.setInt(viewId, "setColorFilter", f0.b_2.d(provider.a(context.a)))
        }
    }
}
