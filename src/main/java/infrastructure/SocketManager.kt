/*
 * Decides from the process's importance whether the app is in the background, and if so starts the
 * root's background check worker.
 */
package infrastructure

import android.app.ActivityManager

/** Closes the XMPP socket while the app is in the background (after the background check). */
class SocketManager {
    fun closeSocketIfInBackground() {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        // Importance grows as the process matters less, so any value above IMPORTANCE_FOREGROUND,
        // such as visible, service or cached, counts as background. In the foreground nothing
        // happens.
        if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Infrastructure.InstanceHolder.getInstance().startCheckBackgroundWorker()
        }
    }

    companion object {
        @JvmStatic
        val instance = SocketManager()
    }
}
