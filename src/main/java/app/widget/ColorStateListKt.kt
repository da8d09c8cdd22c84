/*
 * Builds a two-entry ColorStateList from a color pair. Either entry of type f2.b_2 yields 0L, and
 * every other entry is resolved against the context.
 */
package app.widget

import android.content.Context
import android.content.res.ColorStateList

private val defaultColorValue = f0.a_2.f

internal fun createColorStateList(colorPair: e2.b_2, context: Context): ColorStateList {
    val (enabledDay, enabledNight) = colorPair.let {
        (if (it.a is f2.b_2) 0L else it.a.a(context)) to
            (if (it.b is f2.b_2) 0L else it.b.a(context))
    }
    // ColorStateList uses the first state set that matches. The empty int array matches any state,
    // so it acts as the fallback after e2.c_2.a.
    return ColorStateList(
        arrayOf(e2.c_2.a, intArrayOf()),
        intArrayOf(
            f0.b_2.d(enabledDay),
            f0.b_2.d(enabledNight)
        )
    )
}
