/*
 * Turns the shared activationState string into a short localized status text, exposing the state
 * as a plain static field and the lookup as a static method for Java callers.
 */
package app.config

import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R

object ActivationStatusText {
    @JvmField
    var activationState = "DISCONNECTED"

    @JvmStatic
    fun getActivationStatusText(): String {
        when (activationState) {
            "MISSING_CREDENTIAL" -> return MyApplication.instance?.getString(R.string.service_activation_short_missing_credential) ?: ""
            "READY" -> return MyApplication.instance?.getString(R.string.service_activation_short_successful) ?: ""
            "BAD_CREDENTIAL" -> return MyApplication.instance?.getString(R.string.service_activation_short_bad_credential) ?: ""
            "DISCONNECTED" -> return MyApplication.instance?.getString(R.string.service_activation_short_disconnected) ?: ""
        }

        // Any state not listed above gets the disconnected text, and every path yields an empty
        // string when there is no application instance.
        return MyApplication.instance?.getString(R.string.service_activation_short_disconnected) ?: ""
    }
}
