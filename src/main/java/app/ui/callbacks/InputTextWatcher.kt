/*
 * After every edit, schedules a refresh and then unlocks the advanced switch, hint and submit
 * button only when the typed text equals the configured PIN exactly.
 */
package app.ui.callbacks

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.config.MyConfiguration
import com.torvitec.rainbow.smartcallcontrol.MainActivity

class InputTextWatcher(private val activity: MainActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Runs on every change, before and regardless of the PIN check.
        activity.scheduleRefresh()

        // The switch is only enabled while the typed text matches the configured PIN
        activity.mainActivityBinding.let { binding ->
            binding.advancedSwitch.isEnabled = (activity.mainActivityBinding.inputField.text.toString() == MyConfiguration.pinPreTrimmed)
            // The hint follows the switch's enabled state.
            binding.hintText.isEnabled = binding.advancedSwitch.isEnabled
            // GONE rather than INVISIBLE, so a hidden button also frees its layout space; a
            // trailing space in "1234 " against a PIN of "1234" keeps it hidden.
            if(binding.advancedSwitch.isEnabled) {
                binding.submitButton.visibility = View.VISIBLE
            } else {
                binding.submitButton.visibility = View.GONE
            }
        }
    }
}
