/*
 * Background job that stops the XMPP connection when no call needs it, and otherwise restarts the
 * background check if the infrastructure is enabled.
 */
package com.torvitec.infra.manager

import android.content.Context
import android.content.pm.PackageManager
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvitec.infra.manager.webrtc.CallConnectionService
import infrastructure.Infrastructure
import logging.Logger
import androidx.core.content.ContextCompat

class XmppStopWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	
	companion object {
		const val TAG = "XmppStopWorker"
	}
	
	override fun doWork(): Result {
		Logger.info(TAG, "We stop the XMPP Connection now")
		val infra = Infrastructure.InstanceHolder.getInstance()
		// Nothing happens when there is no XMPP connection.
		infra.xmppConnection?.let {
			if (infra.telephonyMgr.getCalls().isEmpty()) {
				val telecomManager = CallConnectionService.telecomManager
				// Stop unless a self-managed call is in progress
				if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
					|| telecomManager == null || !telecomManager.isInCall || telecomManager.isInManagedCall) {
					if (it.isConnectedOrConnecting()) {
						// A live or connecting connection is stopped on its own executor; the stop
						// argument differs between this case and the idle one.
						it.executor.submit(Runnable {
							it.stop(true)
						})
					} else {
						// No connection nor connecting
						it.stop(false)
					}
					return@let
				}
			}
			// Reached when calls are tracked or a self-managed call is in progress.
			if (infra.isEnabled) {
				infra.startCheckBackgroundWorker()
			}
		}
		
		return Result.success()
	}
}
