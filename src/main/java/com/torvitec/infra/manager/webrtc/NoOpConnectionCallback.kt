/*
 * Callback that discards the result; ensureCallsAdded uses it when no one waits on the outcome.
 */
package com.torvitec.infra.manager.webrtc

import com.torvitec.infra.manager.webrtc.CallConnectionService.ConnectionCallback
import app.telephony.CallConnection

class NoOpConnectionCallback : ConnectionCallback {
	override fun onConnectionCreated(connection: CallConnection?) {

	}
}
