/*
 * ViewStubHelper inflates a ViewStub inside RemoteViews by queuing reflective setter calls and a
 * visibility change. It returns the id the inflated view will carry.
 */
package app.util2

import android.view.View
import android.widget.RemoteViews
import widget.ViewIdGenerator

class ViewStubHelper {

    companion object {
        @JvmStatic
        fun inflateStub(
            views: RemoteViews,
            idGenerator: ViewIdGenerator,
            viewStubId: Int,
            layoutResId: Int,
            inflatedId: Int?,
        ): Int {
            require(viewStubId != View.NO_ID) { "viewStubId must not be View.NO_ID" }
            // With no explicit id, the next counter value is used; for example, a counter at 41
            // yields 42.
            val inflatedIdResolved = inflatedId ?: idGenerator.counter.incrementAndGet()
            // An id of NO_ID skips setInflatedId, so the stub keeps whatever inflated id it
            // already has. This can only happen when NO_ID is passed in explicitly.
            if (inflatedIdResolved != View.NO_ID) {
                views.setInt(viewStubId, "setInflatedId", inflatedIdResolved)
            }
            // A layout resource of 0 leaves the stub's own layout in place.
            if (layoutResId != 0) {
                views.setInt(viewStubId, "setLayoutResource", layoutResId)
            }
            // Making the stub visible is what triggers inflation when the RemoteViews are applied.
            views.setViewVisibility(viewStubId, View.VISIBLE)
            return inflatedIdResolved
        }
    }
}
