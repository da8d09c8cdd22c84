package app.config

import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R

object ActivationStatusText {
    /**
     * Holds one of the state names matched below, and starts as "DISCONNECTED".
     */
    var activationState = "DISCONNECTED"

    /**
     * An unrecognized state falls back to the disconnected text. If there is no application
     * instance, it returns an empty string.
     */
    @JvmStatic
    fun getActivationStatusText(): String {
        when (activationState) {
            "MISSING_CREDENTIAL" -> return MyApplication.getInstance()?.getString(R.string.service_activation_short_missing_credential) ?: ""
            "READY" -> return MyApplication.getInstance()?.getString(R.string.service_activation_short_successful) ?: ""
            "BAD_CREDENTIAL" -> return MyApplication.getInstance()?.getString(R.string.service_activation_short_bad_credential) ?: ""
            "DISCONNECTED" -> return MyApplication.getInstance()?.getString(R.string.service_activation_short_disconnected) ?: ""
        }

        return MyApplication.getInstance()?.getString(R.string.service_activation_short_disconnected) ?: ""
    }
}
