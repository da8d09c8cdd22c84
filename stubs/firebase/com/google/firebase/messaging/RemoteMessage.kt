/*
 * data is built once, when the message is made.
 */
package com.google.firebase.messaging

import android.os.Bundle

/**
 * Stand-in for Firebase Cloud Messaging's push message (see [FirebaseMessagingService]): made from the message's
 * bundle, as on a device; [data] is its payload, the string entries less the keys that Firebase reserves for itself.
 */
class RemoteMessage(bundle: Bundle) {
    val data: Map<String, String> = bundle.keySet()
        .filter { key -> RESERVED.none { key == it || key.startsWith("$it.") } }
        .mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()

    private companion object {
        val RESERVED = listOf("google", "gcm", "from", "message_type", "collapse_key")
    }
}
