/*
 * Drives the main screen under Robolectric through one scenario. The activation state appears as
 * text and a REFRESH_DISPLAY broadcast updates it. Button clicks and a switch touch go out as
 * broadcasts, and a long press plus the right PIN enable the advanced switch. The test sets shared
 * state in ActivationStatusText and MyConfiguration and resets it afterwards, so later tests start
 * from a disconnected, uninitialised configuration.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.config.ActivationStatusText
import app.config.MyConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = com.torvitec.rainbow.smartcallcontrol.MyApplication::class) // TEMP until the manifest names it
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Collects the actions of broadcasts aimed at this package but leaves out REFRESH_DISPLAY,
     * which the test sends itself, so the list holds only what the screen sent.
     */
    private fun sentActions() = shadowOf(app).broadcastIntents.filter { it.`package` == app.packageName && it.action != "REFRESH_DISPLAY" }.map { it.action }

    @After
    fun reset() {
        ActivationStatusText.activationState = "DISCONNECTED"
        MyConfiguration.initialized = false
        MyConfiguration.mdmParameters.clear()
    }

    @Test
    fun showsTheStateAndItsControlsAct() {
        // the device's part: the app's process and its content providers (WorkManager)
        app.applicationInfo.processName = app.packageName
        // Acquiring the androidx-startup provider client makes Robolectric create that provider,
        // which runs the initialisers it declares before the activity is built.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
        ActivationStatusText.activationState = "BAD_CREDENTIAL"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val views = activity.mainActivityBinding
        assertEquals(app.getString(R.string.service_activation_bad_credential), views.messageText.text.toString())

        // the service's state change reaches the screen
        ActivationStatusText.activationState = "READY"
        app.sendBroadcast(Intent("REFRESH_DISPLAY").setPackage(app.packageName))
        // Idling the main looper delivers the broadcast, so the receiver updates the text before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.service_activation_successful), views.messageText.text.toString())

        // the actions go to the service
        views.pinnedButton.performClick()
        views.publicButton.performClick()
        views.toggleSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The three controls send their actions in the order they were used.
        assertEquals(listOf("FORCEREGISTER", "SHAREDCODE", "SWITCH_GLOBALGROUP_PRESENCE"), sentActions())

        // a long press opens the advanced options; the PIN unlocks the pre-production switch
        MyConfiguration.setMdmParameter("PREF_PINPRE", "4321")
        views.messageText.performLongClick()
        assertEquals(View.VISIBLE, views.optionsRow.visibility)
        // A wrong PIN, 1111, leaves the switch disabled, while the PIN set as PREF_PINPRE, 4321,
        // enables it.
        views.inputField.setText("1111")
        assertFalse(views.advancedSwitch.isEnabled)
        views.inputField.setText("4321")
        assertTrue(views.advancedSwitch.isEnabled)
        views.advancedSwitch.isChecked = true
        // Checking the switch initialises the configuration, switches the title to the
        // pre-production name and sends SIGNOUTSIGNIN as the last action.
        assertTrue(MyConfiguration.initialized)
        assertEquals(app.getString(R.string.app_name_pre), activity.title.toString())
        assertEquals("SIGNOUTSIGNIN", sentActions().last())
    }
}
