/*
 * Background job that starts a refresh of the user's API settings on the shared services scope and
 * reports success.
 */
package com.torvitec.infra.manager

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger

class RefreshApiSettingsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	
	override fun doWork(): Result {
		Logger.debug("RefreshApiSettingsWorker", "RefreshApiSettingsWorker => doWork")
		
		val infra = Infrastructure.InstanceHolder.getInstance()
		// launch returns at once, so success is reported before the refresh completes or fails.
		infra.services.launch { infra.userMgr.refreshApiSettings() }
		
		return Result.success()
	}
}
