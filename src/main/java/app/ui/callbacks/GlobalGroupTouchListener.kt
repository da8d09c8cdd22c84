/*
 * Turns each touch-down on the view into a broadcast asking the app's services to switch global
 * group presence; other touch phases send nothing.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import app.config.AppLog
import com.torvitec.rainbow.smartcallcontrol.MainActivity

class GlobalGroupTouchListener(private val activity: MainActivity) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            AppLog.logDebug("MainActivity", "globalGroupLayoutSetListeners setOnTouchListener action:" + event?.action)
            // The explicit package keeps delivery inside the app, and the action set here replaces
            // the one given to the constructor.
            activity.sendBroadcast(Intent("com.torvitec.rainbow.smartcallcontrol.services").apply {
                action = "SWITCH_GLOBALGROUP_PRESENCE"
                `package` = "com.torvitec.rainbow.smartcallcontrol"
            })
        }
        // Returning true consumes every event, so the view's own click handling never runs.
        return true
    }
}
