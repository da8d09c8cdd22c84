package com.torvitec.infra.manager

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import logging.Logger
import app.user.ApiSettingsTask
import yd.h

class RefreshApiSettingsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	
	override fun doWork(): Result {
		Logger.debug("RefreshApiSettingsWorker", "RefreshApiSettingsWorker => doWork")
		
		// The refresh is handed to the services scope and this method does not wait for it, so
		// success is returned even if the task later fails.
		val infra = Infrastructure.instance
		h.c(infra.services, null, null, ApiSettingsTask(infra.userMgr, null), 3)
		
		return Result.success()
	}
}
