package solleza

import android.telephony.TelephonyManager
import app.config.AppLog
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import java.util.Locale

/**
 * Checks whether the device's network-operator name is literally the
 * string "android". Any failure while reading it counts as no hit.
 */
object OperatorNameCheck {
    fun checkOperatorName(): String {
        val result: String = try {
            val context = MyApplication.appContext
            // "phone" is the value of Context.TELEPHONY_SERVICE.
            val telephonyManager = context.getSystemService("phone") as TelephonyManager
            // The name must equal "android" exactly after lowercasing. A null operator name throws
            // here and falls through to the empty result.
            if (telephonyManager.getNetworkOperatorName().lowercase(Locale.ROOT) == "android") "5" else ""
        } catch (e: Throwable) {
            ""
        }
        if (result != "") AppLog.logDebug("Check", result)
        return result
    }
}
