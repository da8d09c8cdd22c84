/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to the shared Infrastructure
 * instance. Logging is set up at TRACE level in onCreate. Each message's data map goes to the push
 * handler with a notifier that only logs, and then the XMPP web socket is forced open. New tokens
 * go to the push handler for refresh.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.config.AppLog
import logging.Logger
import logging.LogLevel
import infrastructure.Infrastructure

class PushService: FirebaseMessagingService() {

    class ApplicationNotStartedNotifier {
        fun notifyApplicationNotStarted() {
            Logger.log("PushService", "onApplicationNotStarted")
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.initialize(this, LogLevel.TRACE)
        AppLog.logInfo("PushService", "onCreate")
    }

    override fun onDeletedMessages() {
        AppLog.logWarn("PushService", "onDeletedMessages")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.logInfo("PushService", "onMessageReceived: ${remoteMessage.data}")
        Infrastructure.InstanceHolder.getInstance().push.onMessageReceived(remoteMessage.data, ApplicationNotStartedNotifier())
        // Any exception from opening the socket is caught, so the message callback still returns
        // normally.
        try {
            AppLog.logInfo("PushService", "onMessageReceived: forceOpenWebSocket")
            Infrastructure.InstanceHolder.getInstance().xmppConnection?.forceOpenWebSocket()
        } catch (e : Exception) {
            // Fail to start websocket
        }
    }

    override fun onNewToken(token: String) {
        AppLog.logInfo("PushService", "onNewToken: $token")
        Infrastructure.InstanceHolder.getInstance().push.onTokenRefresh(token)
    }
}
