/*
 * Receives call pushes and token refreshes. activate sets a volatile flag, and until it has run,
 * every push only triggers the notifier. After that, onMessageReceived copies the payload's keys
 * into a PushMessageTask and hands it to the telephony manager's executor.
 */
package infrastructure

import android.app.Application
import app.telephony.PushMessageTask
import app.xmpp.FirebaseTokenCallback
import com.torvitec.rainbow.smartcallcontrol.services.PushService
import logging.Logger

/**
 * The app's way into the SDK (getInstance gives the root and its managers) and the handler of the
 * push messages and tokens that the messaging service receives.
 */
object Push {
    /**
     * This is volatile because activate and onMessageReceived may run on different threads.
     * Nothing here ever sets it back to false.
     */
    @Volatile
    private var activated = false

    @JvmStatic
    fun getInstance(): Infrastructure = Infrastructure.InstanceHolder.getInstance()

    /** The application has started the SDK: push messages are handled from now on. */
    @JvmStatic
    fun activate(application: Application) {
        Logger.info(TAG, ">activate ${application.packageName}")
        activated = true
    }

    /** A call push (propose, accept, reject, retract) goes to the telephony manager. */
    fun onMessageReceived(data: Map<String, String>, notifier: PushService.ApplicationNotStartedNotifier) {
        // A push that arrives before activate is dropped after the notifier is told; it is not
        // queued for later.
        if (!activated) {
            notifier.notifyApplicationNotStarted()
            return
        }
        // A payload without "type" is ignored silently. Every other key may be absent and then
        // reaches the task as null.
        val type = data["type"] ?: return
        val infra = getInstance()
        val task = PushMessageTask(
            type, data["from"], data["call-resource"], data["sid"], infra.telephonyMgr,
            data["unified-plan"], data["media"], data["caller-number"], data["display-name"], data["call-id"]
        )
        // The task is handed to the telephony manager's executor rather than run here, so the
        // executor decides which thread handles the push.
        infra.telephonyMgr.executor.execute(task)
    }

    /**
     * A new token goes straight to the callback, whether or not activate has run.
     */
    fun onTokenRefresh(token: String) {
        FirebaseTokenCallback().invoke(token)
    }

    /**
     * This is the tag used for activate's log line.
     */
    private const val TAG = "XmppPushMgr"
}
