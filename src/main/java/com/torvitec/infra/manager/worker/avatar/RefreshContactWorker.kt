/*
 * Background job that refreshes one cached contact, found by the "userId" input key, and fails
 * when that key is missing.
 */
package com.torvitec.infra.manager.worker.avatar

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger

class RefreshContactWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        Logger.debug(TAG, "RefreshContactWorker => doWork")

        val userId = inputData.getString("userId") ?: return Result.failure()

        Infrastructure.InstanceHolder.getInstance().services.launch {
            val userMgr = Infrastructure.InstanceHolder.getInstance().contactCacheMgr
            userMgr.fetchContactById(userId)
        }

        // Success is returned as soon as the fetch is launched, so a later fetch failure never
        // reaches the work result.
        return Result.success()
    }

    companion object {
        private const val TAG = "RefreshContactWorker"
    }
}
