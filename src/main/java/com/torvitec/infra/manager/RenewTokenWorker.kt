package com.torvitec.infra.manager

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import logging.Logger
import app.work.i_2
import app.work.v_2
import s3.t0_2
import java.util.concurrent.TimeUnit

class RenewTokenWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

	companion object {
		private const val TAG = "RenewTokenWorker"

		/**
		 * Measured in hours, not minutes or seconds, when the retry is scheduled.
		 */
		private const val RETRY_DELAY = 3L
	}


	override fun doWork(): Result {
		// Renewal is only tried with a data network; otherwise a one-off retry is scheduled
		// instead of returning a retry result.
		if (Infrastructure.instance.dataNetworkMonitor.isDataNetworkAvailable) {
			Logger.debug(TAG,"Try to renew token")
			Infrastructure.instance.renewToken()
		} else {
			Logger.warning(TAG,"Impossible to renew token, no data available, will retry in $RETRY_DELAY hours.")
			val refreshTokenRequest = v_2.a_2(RenewTokenWorker::class.java)
				.d(RETRY_DELAY, TimeUnit.HOURS)
				.a()
			val workManager = t0_2.e(applicationContext)
			// REPLACE under the shared TAG keeps at most one pending retry: a new request replaces
			// any older one.
			workManager.c(TAG, i_2.REPLACE, refreshTokenRequest)
		}

		// Success is returned on both paths, because the offline case already queued its own
		// retry.
		return Result.success()
	}
}
