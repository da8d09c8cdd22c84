/*
 * Broadcast receiver that only logs screen-off and screen-on intents; other actions are ignored
 * and no state changes.
 */
package infrastructure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_SCREEN_OFF == intent.action) {
            Logger.debug("Infrastructure", "ACTION_SCREEN_OFF")
        } else if (Intent.ACTION_SCREEN_ON == intent.action) {
            Logger.debug("Infrastructure", "ACTION_SCREEN_ON")
        }
    }
}
