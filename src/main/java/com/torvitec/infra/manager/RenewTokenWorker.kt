/*
 * Background job that starts a token renewal when a data connection is up, and otherwise schedules
 * itself again after a delay under a unique work name.
 */
package com.torvitec.infra.manager

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import logging.Logger
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.manager.renewToken
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class RenewTokenWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

	companion object {
		private const val TAG = "RenewTokenWorker"

		/**
		 * Hours, paired with TimeUnit.HOURS below.
		 */
		private const val RETRY_DELAY = 3L
	}


	override fun doWork(): Result {
		val infra = Infrastructure.InstanceHolder.getInstance()
		if (infra.dataNetworkMonitor.dataConnected) {
			Logger.debug(TAG,"Try to renew token")
			infra.services.launch { infra.connectionMgr.renewToken() }
		} else {
			Logger.warning(TAG,"Impossible to renew token, no data available, will retry in $RETRY_DELAY hours.")
			val refreshTokenRequest = OneTimeWorkRequest.Builder(RenewTokenWorker::class.java)
				.setInitialDelay(RETRY_DELAY, TimeUnit.HOURS)
				.build()
			val workManager = WorkManager.getInstance(applicationContext)
			// REPLACE under the fixed TAG name keeps at most one pending retry; enqueuing again
			// swaps out the older request.
			workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, refreshTokenRequest)
		}

		// Both branches report success, and the renewal itself runs after return, so WorkManager
		// never retries this work on its own.
		return Result.success()
	}
}
