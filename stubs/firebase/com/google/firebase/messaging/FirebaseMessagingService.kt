/*
 * The callbacks run only when called directly, and binding gives null.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stand-in for Firebase Cloud Messaging's service base class (Firebase messaging is not served on Maven Central with
 * its Play services parents, and no push service reaches this machine). A host hands the service a push message or
 * a new registration token by calling [onMessageReceived] or [onNewToken], as the Firebase library does on a device;
 * the defaults do nothing, as there.
 */
open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onDeletedMessages() {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
