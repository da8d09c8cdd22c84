package com.torvitec.infra.manager.webrtc

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import logging.Logger
import app.telephony.InitializeWebRTCSettingsCall
import yd.h

class RefreshWebRTCSettingsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	
	override fun doWork(): Result {
		Logger.debug("RefreshWebRTCSettingsWorker", "RefreshWebRTCSettingsWorker => doWork")
		
		val infra = Infrastructure.instance
		// The settings call runs on the services scope without waiting, so this worker always
		// reports success.
		h.c(infra.services, null, null, InitializeWebRTCSettingsCall(infra.telephonyMgr, null), 3)
		
		return Result.success()
	}
}
