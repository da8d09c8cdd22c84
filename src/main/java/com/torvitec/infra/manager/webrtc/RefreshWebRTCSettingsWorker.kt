/*
 * Background job that starts reloading the WebRTC settings for the telephony manager on the
 * services scope and reports success.
 */
package com.torvitec.infra.manager.webrtc

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import logging.Logger
import app.telephony.InitializeWebRTCSettingsCall
import kotlinx.coroutines.launch

class RefreshWebRTCSettingsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	
	override fun doWork(): Result {
		Logger.debug("RefreshWebRTCSettingsWorker", "RefreshWebRTCSettingsWorker => doWork")
		
		val infra = Infrastructure.InstanceHolder.getInstance()
		// The call object is built and invoked inside the coroutine, so success returns before it
		// runs.
		infra.services.launch { InitializeWebRTCSettingsCall(infra.telephonyMgr)() }
		
		return Result.success()
	}
}
