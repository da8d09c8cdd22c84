/*
 * Reports whether more than one SIM is usable. It asks the telephony service about each active
 * modem slot and counts the slots whose SIM state is READY.
 */
package app.config

import android.content.Context
import android.telephony.TelephonyManager
import com.torvitec.rainbow.smartcallcontrol.MyApplication

object DualSimDetector {

    fun isDualSim(): Boolean {
        val telephonyManager = MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var count = 0
        val activeModemCount = telephonyManager.activeModemCount
        AppLog.logDebug("DualSim", "dualSim modemCount:" + activeModemCount)
        for(i in 0 until activeModemCount) {
            val simState = telephonyManager.getSimState(i)
            if (simState == TelephonyManager.SIM_STATE_READY) {
                count++
            }
            AppLog.logDebug("DualSim", "dualSim modem:" + i + " state:" + simState)
        }
        // One ready SIM, or none, gives false.
        return count > 1
    }
}
