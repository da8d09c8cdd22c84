/*
 * Reads the app's current standby bucket from UsageStatsManager and logs it as the raw number plus
 * a bucket name.
 */
package app.config

import android.app.usage.UsageStatsManager
import android.content.Context

import com.torvitec.rainbow.smartcallcontrol.MyApplication

object AppStandbyBucketLogger {

    fun logAppStandbyBucket() {

        // get app standby bucket
        val usageStatsManager = MyApplication.appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        // The appStandbyBucket property needs API level 28.
        val appStandByBucket = usageStatsManager.appStandbyBucket

        // Values other than the six compared below keep this label.
        var appStandByBucketasstr = "(unknown)"

        if (appStandByBucket == 10)
            appStandByBucketasstr = "STANDBY_BUCKET_ACTIVE"
        else
        if (appStandByBucket == 20)
            appStandByBucketasstr = "STANDBY_BUCKET_WORKING_SET"
        else
        if (appStandByBucket == 30)
            appStandByBucketasstr = "STANDBY_BUCKET_FREQUENT"
        else
        if (appStandByBucket == 40)
            appStandByBucketasstr = "STANDBY_BUCKET_RARE"
        else
        if (appStandByBucket == 5)
            appStandByBucketasstr = "STANDBY_BUCKET_EXEMPTED"
        else
        if (appStandByBucket == 50)
            appStandByBucketasstr = "STANDBY_BUCKET_NEVER"


        // The bucket is read a second time here, so the number printed comes from a fresh read
        // rather than the value matched above.
        AppLog.logInfo("AppStandByBucket", "log appStandbyBucket:" +  usageStatsManager.appStandbyBucket + " " + appStandByBucketasstr)
    }
}
