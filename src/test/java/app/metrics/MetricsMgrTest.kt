/*
 * Signs in and waits until the server's analytics path holds an item whose category is
 * machine-inventory; the wait is the whole check, as there is no assert.
 */
package app.metrics

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sign-in reports the app's start to the server's analytics. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class MetricsMgrTest {
    @Test
    fun theStartIsReported() {
        SignedInSdk.signIn()
        SignedInSdk.await {
            // Items with no category, or with another one, are skipped.
            server.rest.itemsAt("metrics/v1.0/rainbowanalytics").firstOrNull { it["category"]?.jsonPrimitive?.content == "machine-inventory" }
        }
    }
}
