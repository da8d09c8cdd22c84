/*
 * Checks how AppManagedConfigurationManager turns the app restrictions a device manager sets into
 * MyConfiguration values. Each test installs a restriction bundle through Robolectric's shadow
 * RestrictionsManager, runs updateValues, then reads the static MyConfiguration fields. The
 * restriction schema that manifestDefaults parses serves as the reference for default values.
 * MyConfiguration is global state shared by every test, so reset clears its MDM parameters and
 * initialized flag after each one.
 */
package app.config

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import com.torvitec.rainbow.smartcallcontrol.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class AppManagedConfigurationManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Replaces the whole restrictions bundle and holds string values only. Keys that are left out
     * are absent rather than empty, so the manager has to use its defaults for them.
     */
    private fun restrict(vararg values: Pair<String, String>) {
        val bundle = Bundle()
        values.forEach { (key, value) -> bundle.putString(key, value) }
        shadowOf(context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager).setApplicationRestrictions(bundle)
    }

    // android:defaultValue of each key in xml/app_restrictions
    private fun manifestDefaults(): Map<String, String> {
        val defaults = HashMap<String, String>()
        val parser = context.resources.getXml(R.xml.app_restrictions)
        // Walks the parser event by event to the end of the document. Only start tags named
        // restriction count. A restriction with no defaultValue attribute is left out of the map,
        // so looking it up gives null.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "restriction") continue
            // Both attributes are read in the android namespace, because that is how the
            // restriction schema writes them.
            val key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key")
            parser.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue")?.let { defaults[key] = it }
        }
        return defaults
    }

    @After
    fun reset() {
        // Without this reset the next test would start with the previous parameters and with
        // initialized already true.
        MyConfiguration.mdmParameters.clear()
        MyConfiguration.initialized = false
    }

    @Test
    fun absentKeysTakeTheDefaultsThatAppRestrictionsDeclares() {
        restrict("appId" to "app")
        // Returns true here because the values change from an empty configuration.
        assertTrue(AppManagedConfigurationManager(context).updateValues())

        val defaults = manifestDefaults()
        assertEquals(defaults["windowConnectTime"], MyConfiguration.windowConnectTime)
        // Pins the default as a literal as well. A change to the schema alone would then fail
        // here, even if the manager followed it.
        assertEquals("07:30 20:00", MyConfiguration.windowConnectTime)
        assertEquals(defaults["windowConnectDuration"], MyConfiguration.windowConnectDuration)
        assertEquals(defaults["pinPre"], MyConfiguration.pinPrefix)
        assertEquals(defaults["demoLogin"], MyConfiguration.demoLogin)
        // These three keys are checked against fixed expected values rather than against the
        // schema's defaults.
        assertEquals("", MyConfiguration.pubKey)
        assertEquals("restrictionValueNotFound", MyConfiguration.botName)
        assertEquals("openrainbow.com", MyConfiguration.rbHost)
    }

    @Test
    fun preProductionModeReadsThePreKeys() {
        restrict("appId" to "app", "botName" to "bot@prod", "botNamePre" to "bot@pre", "windowConnectTimePre" to "08:00 18:00")
        // The configuration is marked initialized before the update. The expected results are then
        // the values under the Pre-suffixed keys: bot@pre rather than bot@prod, and 08:00 18:00.
        MyConfiguration.initialized = true
        AppManagedConfigurationManager(context).updateValues()
        assertEquals("bot@pre", MyConfiguration.botName)
        assertEquals("08:00 18:00", MyConfiguration.windowConnectTime)

        // unchanged values report no change
        assertEquals(false, AppManagedConfigurationManager(context).updateValues())
    }
}
