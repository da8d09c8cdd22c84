/*
 * AppHost keeps the state of one simulated device: the running service controllers, the last toast
 * count, the last notification texts and the last time the looper was advanced. Each tick brings
 * that state up to the present. A test makes a host first, since its init writes the SDK's server
 * settings and sets up the network, and then calls boot or open. From then on it drives everything
 * through tick, usually inside await. The bot accounts are made once per JVM and shared by all
 * hosts, and each new host empties their queues. close destroys the services still running.
 */
@file:Suppress("DEPRECATION") // NetworkInfo: RainbowConnectionService reads the active network that way

package stubs.host

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.service.quicksettings.TileService
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService
import java.io.Closeable
import java.security.Security
import java.time.Duration
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubs.server.Bot
import stubs.server.ServerFixture

/**
 * The device around the app, under Robolectric (run the test with `@RunWith(Device.Runner::class)`, which gives the
 * app its managed configuration before it starts): makes the stand-in server ([server]) with the app's account and
 * the bots ([bots], by name: bot, admin, supervisor, app), points the SDK's settings at it, and does what a device
 * does and Robolectric does not: the app's process name and content providers (androidx.startup, so WorkManager),
 * the "BC" security provider, a network that is up (told to every network callback), the main looper run on the
 * wall clock, and the services that the app starts created and started. [tick] does one round of that; [await] runs
 * rounds until a condition holds. What the device shows or does (services started, calls placed, activities shown,
 * toasts, notifications) is kept in [events] and handed to [onEvent]. What the user does: [open] the app from the
 * launcher, [grant] what it asked for, [tap] a view of the shown [screen], tap the Quick Settings [tile].
 */
class AppHost(private val onEvent: (Event) -> Unit = {}) : Closeable {
    /** Something the device did or showed: [kind] is service, call, screen, activity, toast, notification, or the user's permission, tap or tile. */
    class Event(val kind: String, val text: String, val activity: Activity? = null) {
        override fun toString() = "$kind: $text"
    }

    val app = RuntimeEnvironment.getApplication()
    val server = ServerFixture.shared
    // The account "agent" that accounts adds on the server.
    val appJid = "agent@${Device.DOMAIN}"
    // Clearing the shared queues keeps messages from an earlier test out of this one.
    val bots = accounts.onEach { it.value.received.clear() }
    val events = java.util.Collections.synchronizedList(mutableListOf<Event>())
    /** The activity shown last. */
    var screen: Activity? = null
        private set

    private val services = HashMap<String, ServiceController<out Service>>()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    // The network that the shadow ConnectivityManager reports as active, which the capabilities
    // and callbacks below refer to.
    private val network = connectivity.activeNetwork!!
    private val capabilities = ShadowNetworkCapabilities.newInstance()
    private val toldCallbacks = HashSet<ConnectivityManager.NetworkCallback>()
    // This baseline keeps toasts shown before this host from being reported.
    private var toasts = ShadowToast.shownToastCount()
    // The notification texts seen last round. Only texts that were not there before become events.
    private var notifications = emptyList<String>()
    // The time up to which the main looper has run.
    private var clock = System.currentTimeMillis()

    init {
        // the SDK's settings (ConfigStore.SERVER_URL, XMPP_WEBSOCKET_URL in the "rainbow_sdk" preferences); a server's
        // URL setting has no trailing slash (RainbowFileDescriptor.getFileUrl adds "/api/…" to it)
        app.getSharedPreferences("rainbow_sdk", 0).edit()
            .putString("rainbow.parameters.url", server.restUrl.removeSuffix("/"))
            .putString("rainbow.parameters.xmpp.websocket.url", server.webSocketUrl).commit()
        // a device names the app's process after its package, and creates its content providers as it starts
        if (app.applicationInfo.processName == null) app.applicationInfo.processName = app.packageName
        // Getting a client for the androidx.startup provider makes Robolectric create it, which
        // starts WorkManager. The client is not needed after that, so it is closed right away.
        app.contentResolver.acquireContentProviderClient("${Device.PACKAGE}.androidx-startup")?.close()
        // Android's security providers include Bouncy Castle ("BC"), which the app's RsaDecrypter asks for
        if (Security.getProvider("BC") == null) Security.addProvider(BouncyCastleProvider())
        // its Wi-Fi is up
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        // Ties these capabilities to the active network, so that reads of the network's
        // capabilities see Wi-Fi with internet.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    /** Boots the app as the system does, with BOOT_COMPLETED (its start waits a minute) or MY_PACKAGE_REPLACED. */
    fun boot(action: String = Intent.ACTION_BOOT_COMPLETED) {
        app.sendBroadcast(Intent(action).setPackage(Device.PACKAGE))
    }

    /** One round of the device: the clock and main looper, the network callbacks, then what the app started or shows. */
    fun tick() {
        // toldCallbacks.add is true only the first time, so each callback is told once, and a
        // callback registered later is told on the next round.
        connectivity.let { shadowOf(it).networkCallbacks.toList() }.filter { toldCallbacks.add(it) }.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
        val now = System.currentTimeMillis()
        // Runs the looper by the wall-clock time since the last round. For example, a last round
        // at 1000 ms and now at 1120 ms advance it by 120 ms, so posts due in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        clock = now
        val shadow = shadowOf(app)
        // a service that stopped itself is destroyed, so that the next start creates it again
        services.filterValues { shadowOf(it.get()).isStoppedBySelf }.keys.forEach { name ->
            services.remove(name)!!.destroy(); event("service", "${name.substringAfterLast('.')} stopped itself")
        }
        // generateSequence stops at the first null, so every start queued since the last round is
        // handled.
        generateSequence { shadow.nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            val running = services[name]
            // A service that is already running gets only onStartCommand, with a start id one
            // above the number of running services. With two running, that id is 3.
            if (running != null) running.get().onStartCommand(intent, 0, services.size + 1)
            else runCatching { service(name, intent).create().startCommand(0, 1) }
                .onSuccess { services[name] = it; event("service", "${name.substringAfterLast('.')} started") }
                .onFailure { event("service", "$name failed: $it") }
        }
        generateSequence { shadow.nextStoppedService }.forEach { intent ->
            services.remove(intent.component?.className)?.let { it.destroy(); event("service", "${intent.component?.shortClassName} stopped") }
        }
        generateSequence { shadow.nextStartedActivity }.forEach { intent ->
            when {
                // A call is only recorded, with its tel: URI, and no activity is built.
                intent.action == Intent.ACTION_CALL -> event("call", "${intent.data}")
                intent.component?.packageName == Device.PACKAGE -> show(intent)
                else -> event("activity", "$intent")
            }
        }
        // Only the latest toast text is read, so if two toasts appear in one round, only the
        // second becomes an event.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            event("toast", ShadowToast.getTextOfLatestToast())
        }
        // Each notification becomes "title | text", with a missing part left out.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { n ->
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).mapNotNull { n.extras.getCharSequence(it) }.joinToString(" | ")
        }
        // A notification still shown with the same text is not reported again.
        shown.filter { it !in notifications }.forEach { event("notification", it) }
        notifications = shown
    }

    /** Runs the device until [condition] gives a value (checked after each round), or fails after [timeoutMs]. */
    fun <T : Any> await(timeoutMs: Long, condition: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            tick()
            // The condition is checked after each round, so it sees what that round has just done.
            condition()?.let { return it }
            // check throws IllegalStateException once the deadline has passed. A timeout of 30_000
            // ms reads "not within 30 s".
            check(System.currentTimeMillis() < deadline) { "not within ${timeoutMs / 1000} s" }
            // The 20 ms pause lets the wall clock, and with it the next looper advance, move on.
            Thread.sleep(20)
        }
    }

    /** The app's push service, made as the push library makes it when it has a message or a token to hand over. */
    fun pushService(): FirebaseMessagingService =
        service("${Device.PACKAGE}.services.PushService", Intent()).create().get() as FirebaseMessagingService

    /** Opens the app from the launcher: its launcher activity, shown as the ones that the app starts. */
    fun open() = show(app.packageManager.getLaunchIntentForPackage(Device.PACKAGE)!!)

    /** Answers the shown screen's permission prompt with "allow": grants what it asked for and tells it. */
    fun grant() {
        // event gives Unit, so returning it ends the method after the event is recorded.
        val asked = screen?.let { shadowOf(it).lastRequestedPermission } ?: return event("permission", "none asked")
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An IntArray of zeros answers PERMISSION_GRANTED for every permission asked.
        screen!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        event("permission", "granted ${asked.requestedPermissions.joinToString()}")
    }

    /** Taps (touches down and up) the view of the shown screen whose resource id is named [id]. */
    fun tap(id: String) {
        // An id name that does not exist gives 0, so findViewById finds nothing and a "no view"
        // event is recorded.
        val view = screen?.findViewById<View>(app.resources.getIdentifier(id, "id", Device.PACKAGE)) ?: return event("tap", "no view $id on the screen")
        // Both touch events fall at the view's center, which makes a click.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, view.width / 2f, view.height / 2f, 0)) }
        event("tap", id)
    }

    /** Taps the app's Quick Settings tile: the system binds its tile service, which starts listening, and clicks it. */
    fun tile() {
        // The tile service is only created, not started, the way the system binds it.
        val tile = service("${Device.PACKAGE}.services.CustomTileService", Intent()).create().get() as TileService
        tile.onStartListening()
        tile.onClick()
        // The state is read after the click, so it shows the result of the tap.
        event("tile", "tapped (its state was ${tile.qsTile.state})")
        tile.onStopListening()
    }

    override fun close() {
        // runCatching lets the other services be destroyed even if one fails.
        services.values.forEach { runCatching { it.destroy() } }
    }

    /** Shows the activity the app started: its class, extras and the texts on its screen. */
    @Suppress("DEPRECATION")
    private fun show(intent: Intent) {
        // Called only with intents that name a component, either the app's own activity or its
        // launch intent.
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val activity = runCatching { Robolectric.buildActivity(javaClass.classLoader.loadClass(name) as Class<Activity>, intent).setup().get() }
            .getOrElse { return event("screen", "$name failed: $it") }
        // screen changes only when the activity was built. On failure, the last screen stays.
        screen = activity
        val extras = intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: emptyMap()
        // For example, "DialogActivity {…}: Stand up | Yes | No", which the tests match on.
        event("screen", "${name.substringAfterLast('.')} $extras: ${texts(activity.window.decorView).joinToString(" | ")}", activity)
    }

    // Recurses through the view tree and keeps the non-blank text of shown TextViews. Buttons are
    // TextViews, so their labels are included.
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // Loads the class by name, so services are found without a compile-time reference to them.
    @Suppress("UNCHECKED_CAST")
    private fun service(name: String, intent: Intent) = Robolectric.buildService(javaClass.classLoader.loadClass(name) as Class<Service>, intent)

    private companion object {
        /** The app's account and the bots, made once on the JVM's shared server. */
        val accounts: Map<String, Bot> by lazy {
            ServerFixture.shared.rest.addApplication(Device.appId, Device.appSecret)
            ServerFixture.shared.addUser("agent", Device.login, Device.password, "Agent")
            // Every bot is made with the same private key from Device.keys.
            Device.BOTS.associateWith { ServerFixture.shared.addBot(it, Device.keys.private) }
        }
    }

    private fun event(kind: String, text: String, activity: Activity? = null) {
        val event = Event(kind, text, activity)
        // The event is stored before onEvent runs, so the callback already finds it in events.
        events += event
        onEvent(event)
    }
}
