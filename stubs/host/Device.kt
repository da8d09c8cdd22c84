package stubs.host

import android.os.Bundle
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import infrastructure.Infrastructure
import java.lang.reflect.Method
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.cancel
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowRestrictionsManager

/**
 * The host's device set-up (stand-in for a managed device's administration): the managed configuration (app
 * restrictions) that an MDM would give the app, matching the stand-in server's accounts, and the account that the
 * server's administration would make for it. The bots are bot@, admin@, supervisor@ and app@ the stand-in's domain:
 * the bot (`botName`, also the `botNameList`) and the admin bot command the app, the supervisor is the configured
 * `userId` (the app reports its presence there) and app@ is the `appId` (the app's id for the SDK, whose
 * conversation gets the shared code). Their C2C lines are encrypted with [keys], whose public half the configuration
 * carries.
 */
object Device {
    const val PACKAGE = "com.torvitec.rainbow.smartcallcontrol"
    const val DOMAIN = "localhost"
    val BOTS = listOf("bot", "admin", "supervisor", "app")

    val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    val appId = "app@$DOMAIN"
    val appSecret = UUID.randomUUID().toString()
    private val secret1 = UUID.randomUUID().toString()
    private val secret2 = UUID.randomUUID().toString()
    private val userId = "supervisor@$DOMAIN"

    private val publicKey = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keys.public.encoded) + "\n-----END PUBLIC KEY-----"

    /** The keys of the app's restrictions (res/xml/app_restrictions); the "…Pre" ones apply once it is initialised. */
    val restrictions: Map<String, String> = mapOf(
        "appId" to appId, "appSecret" to appSecret, "domainName" to DOMAIN,
        "botName" to "bot@$DOMAIN", "botNameList" to "bot@$DOMAIN", "adminBotName" to "admin@$DOMAIN",
        "secret1" to secret1, "secret2" to secret2, "userId" to userId, "pubKey1" to publicKey,
        "windowConnectTime" to "00:00 23:59",
    ).let { plain -> plain + plain.filterKeys { it !in setOf("appId", "appSecret", "domainName") }.mapKeys { it.key + "Pre" } }

    /** The login that the account is provisioned with: the SHA-512 of `userId:secret1`, first 69 hex digits, at the domain. */
    val login get() = sha512Hex("$userId:$secret1").substring(0, 69) + "@" + DOMAIN

    /** Its password: hex digits 70 to 119 of the SHA-512 of `userId:secret2`, then the default end "aA4$". */
    val password get() = sha512Hex("$userId:$secret2").substring(70, 120) + "aA4$"

    private fun sha512Hex(text: String) = MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Gives the app its managed configuration, as the device does before the app starts. */
    @JvmStatic
    fun applyRestrictions() {
        ShadowRestrictionsManager().setApplicationRestrictions(Bundle().apply { restrictions.forEach { (k, v) -> putString(k, v) } })
    }

    /** Ends the SDK root that an earlier test started in this JVM: its session, its jobs and the root itself. */
    @JvmStatic
    fun endSdk() {
        Infrastructure.instance?.let { it.xmppConnection?.stop(true); it.services.cancel() }
        Infrastructure.instance = null
        Infrastructure.contextWeakReference = null
    }

    /** Starts the app as in a new process: the SDK and app state that an earlier test's app left in this JVM goes. */
    @JvmStatic
    fun newProcess() {
        endSdk()
        // nor the app's start flag, nor WorkManager and the androidx.startup components
        MyApplication::class.java.getDeclaredField("rainbowInitialized").apply { isAccessible = true }.setBoolean(null, false)
        listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance", AppInitializer::class.java to "sInstance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    /**
     * Robolectric's runner, which starts each test's app as in a new process and gives it its managed configuration
     * before the Application is created.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            sandbox.bootstrappedClass<Any>(Device::class.java).getMethod("newProcess").invoke(null)
            sandbox.bootstrappedClass<Any>(Device::class.java).getMethod("applyRestrictions").invoke(null)
            super.beforeTest(sandbox, method, bootstrappedMethod)
        }
    }
}
