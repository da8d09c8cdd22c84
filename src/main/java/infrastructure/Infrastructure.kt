/*
 * Builds the app's managers in dependency order, keeps each in a field, and records them in two
 * registries; it also opens the XMPP session whose socket is handed to the first registry. start
 * checks the application id and secret, stores a weak reference to the application, logs device
 * and USB details, writes the credentials into BuildConfig and then calls
 * initializeInfrastructure. InstanceHolder.getInstance creates the one shared instance, and runs
 * the same initialization when a context is already stored. createConnectionAndLoadDatabases
 * creates the session once, passes its connection to every registered component, then waits on
 * readyLatch before loading rooms, conversations, favorites and tasks from the database. The
 * companion holds the context reference, the shared instance and its lock, along with helpers for
 * self-broadcasts, expired-login errors and power-state logging.
 */
package infrastructure

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.capabilities.CapabilitiesManager
import app.chat.ChatDataStore
import app.chat.DatabaseErrorHandler
import app.chat.DatabaseLoadCoroutine
import app.chat.DatabaseMgr
import app.channel.ChannelManager
import conference.ConferenceMgr
import app.device.DeviceInfo
import app.device.UsbDeviceInfo
import app.favorites.FavoritesManager
import app.files.FileServerMgr
import app.group.GroupMgr
import app.handlers.VoicemailMgr
import app.manager.AcdManager
import app.manager.AlertMgr
import app.manager.CallLogMgr
import app.manager.CallbackListener
import app.manager.ChatManager
import app.manager.CompanyInfoManager
import app.manager.ConnectionMgr
import app.manager.InvitationManager
import app.manager.NotificationCenterMgr
import app.manager.ThemeManager
import app.manager.TvDevicesManager
import app.manager.WhatsNewMgr
import app.manager.XmppContactMgr
import app.network.CallContext
import app.phone.PhoneStateMachine
import app.poll.PollManager
import app.receipts.ReceiptManager
import app.room.container.RoomContainerMgr
import app.room2.RoomManager
import app.routing.RoutingManager
import app.task.TaskManager
import app.telephony3.GalnoLioManager
import app.user.UserMgr
import app.webinar.WebinarMgr
import app.xmpp.XmppSession
import cyvolia.CallGroupMgr
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import config.BuildConfig
import config.Credentials
import contact.ContactCacheMgr
import contacts.search.ContactSearcher
import infra.rest.listeners.Failure
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import pins2.PinManager
import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torvitec.infra.manager.XmppStopWorker
import com.torvitec.infra.manager.webrtc.sendCallPresence

/**
 * services is the scope for fire-and-forget work such as startPostLoginTasks and onCallStarted.
 * InstanceHolder builds it from a SupervisorJob on Dispatchers.Default, so one failing launch does
 * not cancel the others.
 */
class Infrastructure(val services: CoroutineScope) {
    lateinit var acdMgr: AcdManager
    lateinit var phoneStateMachine: PhoneStateMachine
    lateinit var callGroupMgr: CallGroupMgr
    lateinit var callLogMgr: CallLogMgr
    lateinit var chatMgr: ChatManager
    lateinit var alertMgr: AlertMgr
    lateinit var userMgr: UserMgr
    lateinit var taskMgr: TaskManager
    lateinit var pinMgr: PinManager
    lateinit var galnoLioMgr: GalnoLioManager
    lateinit var conferenceRecordMgr: ReceiptManager
    lateinit var connectionMgr: ConnectionMgr
    lateinit var conferenceMgr: ConferenceMgr
    lateinit var webinarMgr: WebinarMgr
    lateinit var pollMgr: PollManager
    lateinit var whatsNewMgr: WhatsNewMgr
    lateinit var notificationCenterMgr: NotificationCenterMgr
    /**
     * Must be assigned before initializeInfrastructure runs, because many constructors there read
     * it or its configStore. start and getInstance both set it first.
     */
    lateinit var platformServices: ServiceContainer
    lateinit var capabilities: CapabilitiesManager
    val userManager: UserMgr get() = userMgr
    lateinit var groupMgr: GroupMgr
    lateinit var channelMgr: ChannelManager
    lateinit var roomMgr: RoomManager
    lateinit var contactCacheMgr: ContactCacheMgr
    lateinit var companyMgr: CompanyInfoManager
    lateinit var databaseMgr: ChatDataStore
    lateinit var fileServerMgr: FileServerMgr
    lateinit var searchMgr: ContactSearcher
    lateinit var favoritesMgr: FavoritesManager
    lateinit var tvDevicesMgr: TvDevicesManager
    lateinit var legacyStore: ThemeManager
    /**
     * Stays null until createConnectionAndLoadDatabases succeeds in building a session. That
     * method uses a non-null value as its "already created" guard.
     */
    var xmppConnection: XmppSession? = null
    /**
     * Every entry is cast to CallbackListener in createConnectionAndLoadDatabases, so anything
     * added here must implement it or that loop throws ClassCastException. The loop visits entries
     * in insertion order.
     */
    internal val components = ArrayList<Any>()
    /**
     * Filled in the same pass as components, but the two lists differ. databaseMgr and searchMgr
     * appear only here. The invitation, XMPP contact, room-container and notification-center
     * managers appear only in components.
     */
    internal val connectedComponents = ArrayList<Any>()
    /**
     * Starts at a count of one. awaitReady and createConnectionAndLoadDatabases block until it
     * reaches zero, and after that every await returns at once.
     */
    val readyLatch = CountDownLatch(1)
    var skipServerLogout: Boolean = false
    var signInRequired: Boolean = false
    /** Whether the SDK may keep its XMPP connection in the background (XmppStopWorker). */
    var isEnabled: Boolean = true
    /**
     * One receiver is registered twice in initializeInfrastructure, once for SCREEN_OFF and once
     * for SCREEN_ON.
     */
    lateinit var screenStateReceiver: ScreenStateReceiver
    lateinit var dataNetworkMonitor: CallContext
    lateinit var voicemailMgr: VoicemailMgr
    lateinit var powerSaverReceiver: PowerSaverReceiver
    lateinit var xmppContactMgr: XmppContactMgr
    lateinit var telephonyMgr: CallManager
    val connection: ConnectionMgr get() = connectionMgr
    lateinit var routingMgr: RoutingManager

    /** The handler of the push messages and tokens. */
    val push: Push
        get() = Push

    /** After sign-in: the REST headers of the trusted domains, read now and again when they expire. */
    fun startPostLoginTasks() {
        // Launched on services, so the caller returns at once and the refresh runs on the default
        // dispatcher.
        services.launch { userMgr.refreshApiSettings() }
    }

    /** A call started: the XMPP session stays up for it (no background stop) and the user shows online. */
    fun onCallStarted() {
        // Uses the same unique name as startCheckBackgroundWorker. A one-minute stop check queued
        // before the call is therefore dropped and never runs while the call is going on.
        WorkManager.getInstance(appContext).cancelUniqueWork(XmppStopWorker.TAG)
        services.launch { sendCallPresence() }
    }

    /** Checks in a minute whether the XMPP socket can be closed while the app is in the background. */
    fun startCheckBackgroundWorker() {
        // Builds a single run of XmppStopWorker that is delayed by one minute.
        val request = OneTimeWorkRequest.Builder(XmppStopWorker::class.java).setInitialDelay(1, TimeUnit.MINUTES).build()
        // REPLACE restarts the delay instead of queuing a second check. For example, calls at 0 s
        // and 40 s give one run at about 100 s.
        WorkManager.getInstance(appContext).enqueueUniqueWork(XmppStopWorker.TAG, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Blocks the calling thread until readyLatch reaches zero. An interruption is rethrown as a
     * RuntimeException that wraps the InterruptedException.
     */
    fun awaitReady() {
        try {
            readyLatch.await()
        } catch (e: InterruptedException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Synchronized on this instance, so two threads cannot both build a session. The lock is still
     * held while the method waits on readyLatch, so a second caller waits that long and then
     * returns at the null check.
     */
    @Synchronized
    fun createConnectionAndLoadDatabases() {
        if (xmppConnection != null) return

        // Needs platformServices, telephonyMgr and dataNetworkMonitor. If initializeInfrastructure
        // has not run, reading these lateinit fields throws UninitializedPropertyAccessException.
        val session = XmppSession(
            context = appContext,
            serviceContainer = platformServices,
            callManager = telephonyMgr,
            callContext = dataNetworkMonitor
        )

        Logger.i(TAG, ">createConnectionAndLoadDatabases Call xmppConnect for each registered mgr")
        // When session.connection is null, no component receives onUpdate. The session is still
        // stored below, so later calls return early and do not retry.
        session.connection?.let { socket ->
            for (component in components) {
                (component as CallbackListener).onUpdate(socket)
            }
        }

        // Assigned only after every component has been given the socket.
        xmppConnection = session

        // Logs only when the latch has not been released yet, meaning the await below will
        // actually block.
        if (readyLatch.getCount() > 0L) {
            Logger.e(TAG, ">createConnectionAndLoadDatabases Sleep")
        }

        try {
            // Once released, the loads run one after another on the calling thread: rooms, then
            // conversations, favorites and tasks.
            readyLatch.await()
            Logger.e(TAG, ">createConnectionAndLoadDatabases Sleep end")
            roomMgr.getRoomsFromDB()
            chatMgr.getConversationsFromDB()
            favoritesMgr.load()
            taskMgr.loadTasks()
        } catch (e: Exception) {
            // Any exception from the wait or from one of the four loads ends in a database reset.
            // The cast holds because initializeInfrastructure always assigns a DatabaseMgr.
            Logger.d(TAG, ">createConnectionAndLoadDatabases IMPOSSIBLE to load rooms, conversations and favorites => reset database", e)
            (databaseMgr as DatabaseMgr).reset()
        }
    }

    /**
     * Constructs each manager after every manager it receives, so the order of these blocks
     * matters. The lists are not cleared and the receivers are registered again, so a second call
     * appends new instances alongside the old ones.
     */
    fun initializeInfrastructure() {
        Logger.i(TAG, ">initializeInfrastructure")
        Logger.e(TAG, "------- Rainbow SDK version: 2.72.0 -------")

        // Created first because the file server, phone state machine and connection manager all
        // receive it later.
        dataNetworkMonitor = CallContext(appContext)
        capabilities = CapabilitiesManager()
        // capabilities is the first entry in components, so it gets the socket before every other
        // component.
        components.add(capabilities)
        connectedComponents.add(capabilities)

        // Kept out of components, so it receives no onUpdate call from
        // createConnectionAndLoadDatabases.
        databaseMgr = DatabaseMgr(appContext)
        connectedComponents.add(databaseMgr)

        userMgr = UserMgr(appContext, databaseMgr, platformServices)
        components.add(userManager)

        searchMgr = ContactSearcher(appContext)
        connectedComponents.add(searchMgr)

        contactCacheMgr = ContactCacheMgr(appContext, searchMgr, databaseMgr)
        components.add(contactCacheMgr)
        connectedComponents.add(contactCacheMgr)

        tvDevicesMgr = TvDevicesManager(userManager, contactCacheMgr)
        components.add(tvDevicesMgr)
        connectedComponents.add(tvDevicesMgr)

        // No field holds this manager; only the components list keeps a reference to it.
        components.add(InvitationManager(contactCacheMgr, platformServices))

        companyMgr = CompanyInfoManager(contactCacheMgr, platformServices)
        components.add(companyMgr)
        connectedComponents.add(companyMgr)

        groupMgr = GroupMgr(userManager)
        components.add(groupMgr)
        connectedComponents.add(groupMgr)

        xmppContactMgr = XmppContactMgr(appContext, contactCacheMgr, capabilities, userManager)
        components.add(xmppContactMgr)

        // Must exist before the conference, room and phone-state managers are built, and before
        // createConnectionAndLoadDatabases passes it to XmppSession.
        telephonyMgr = CallManager(
            context = appContext,
            xmppContactMgr = xmppContactMgr,
            contactCacheMgr = contactCacheMgr,
            capabilities = capabilities
        )
        components.add(telephonyMgr)
        connectedComponents.add(telephonyMgr)

        conferenceMgr = ConferenceMgr(capabilities, telephonyMgr, platformServices.configStore)
        components.add(conferenceMgr)
        connectedComponents.add(conferenceMgr)

        val mainLooper = Looper.getMainLooper()
        Handler(mainLooper)

        webinarMgr = WebinarMgr(contactCacheMgr)
        components.add(webinarMgr)
        connectedComponents.add(webinarMgr)

        pollMgr = PollManager()
        components.add(pollMgr)
        connectedComponents.add(pollMgr)

        chatMgr = ChatManager(contactCacheMgr, userManager, webinarMgr, databaseMgr, platformServices.configStore)
        components.add(chatMgr)
        connectedComponents.add(chatMgr)

        roomMgr = RoomManager(
            chatManager = chatMgr,
            contactCacheMgr = contactCacheMgr,
            databaseMgr = databaseMgr,
            capabilities = capabilities,
            conferenceMgr = conferenceMgr,
            userManager = userManager,
            callManager = telephonyMgr,
            webinarMgr = webinarMgr
        )
        components.add(roomMgr)
        connectedComponents.add(roomMgr)

        taskMgr = TaskManager(databaseMgr)
        components.add(taskMgr)
        connectedComponents.add(taskMgr)

        pinMgr = PinManager(chatMgr)
        components.add(pinMgr)
        connectedComponents.add(pinMgr)

        // Only components holds this one, so it gets the socket but is in neither
        // connectedComponents nor any field.
        val roomContainerMgr = RoomContainerMgr(databaseMgr, roomMgr)
        components.add(roomContainerMgr)

        fileServerMgr = FileServerMgr(appContext, dataNetworkMonitor)
        components.add(fileServerMgr)
        connectedComponents.add(fileServerMgr)

        channelMgr = ChannelManager(contactCacheMgr, capabilities)
        components.add(channelMgr)
        connectedComponents.add(channelMgr)

        favoritesMgr = FavoritesManager(databaseMgr, capabilities, contactCacheMgr)
        components.add(favoritesMgr)
        connectedComponents.add(favoritesMgr)

        // Added to neither list, so it never receives the socket.
        legacyStore = ThemeManager()

        val statusEventQueues = ArrayList<Any>()

        routingMgr = RoutingManager(capabilities, appContext, platformServices, userManager)
        components.add(routingMgr)
        connectedComponents.add(routingMgr)

        acdMgr = AcdManager(userManager, capabilities)
        components.add(acdMgr)
        connectedComponents.add(acdMgr)

        // Built after routingMgr because it takes it as a parameter. voicemailMgr and callGroupMgr
        // below depend on it in turn.
        phoneStateMachine = PhoneStateMachine(
            context = appContext,
            services = platformServices,
            callContext = dataNetworkMonitor,
            contactCacheMgr = contactCacheMgr,
            callManager = telephonyMgr,
            routingMgr = routingMgr,
            userMgr = userManager
        )
        components.add(phoneStateMachine)
        connectedComponents.add(phoneStateMachine)

        voicemailMgr = VoicemailMgr(contactCacheMgr, capabilities, userManager, phoneStateMachine)
        components.add(voicemailMgr)
        connectedComponents.add(voicemailMgr)

        callGroupMgr = CallGroupMgr(userManager, voicemailMgr, capabilities, routingMgr)
        components.add(callGroupMgr)
        connectedComponents.add(callGroupMgr)

        callLogMgr = CallLogMgr(userManager, contactCacheMgr)
        components.add(callLogMgr)
        connectedComponents.add(callLogMgr)

        alertMgr = AlertMgr()
        components.add(alertMgr)
        connectedComponents.add(alertMgr)

        galnoLioMgr = GalnoLioManager(capabilities, databaseMgr)
        components.add(galnoLioMgr)
        connectedComponents.add(galnoLioMgr)

        conferenceRecordMgr = ReceiptManager()
        components.add(conferenceRecordMgr)
        connectedComponents.add(conferenceRecordMgr)

        connectionMgr = ConnectionMgr(platformServices.configStore, contactCacheMgr, databaseMgr, dataNetworkMonitor, capabilities)
        components.add(connectionMgr)
        connectedComponents.add(connectionMgr)

        whatsNewMgr = WhatsNewMgr(userManager)
        components.add(whatsNewMgr)
        connectedComponents.add(whatsNewMgr)

        // In components only, not connectedComponents.
        notificationCenterMgr = NotificationCenterMgr(platformServices)
        components.add(notificationCenterMgr)

        screenStateReceiver = ScreenStateReceiver()
        // Registered with two filters, so the single receiver instance handles both screen
        // actions.
        appContext.registerReceiver(screenStateReceiver, IntentFilter("android.intent.action.SCREEN_OFF"))
        appContext.registerReceiver(screenStateReceiver, IntentFilter("android.intent.action.SCREEN_ON"))

        val dbMgr = databaseMgr as DatabaseMgr

        val errorHandler = InfrastructureErrorHandler(this)
        // The load runs on the database manager's own scope, so initializeInfrastructure returns
        // without waiting for it. Errors are routed through DatabaseErrorHandler to the
        // InfrastructureErrorHandler that wraps this instance.
        dbMgr.scope.launch(
            DatabaseErrorHandler(dbMgr, errorHandler),
            block = DatabaseLoadCoroutine(dbMgr, errorHandler)
        )

        // Logs the state once here. The receiver registered below logs it again on every
        // POWER_SAVE_MODE_CHANGED broadcast.
        logPowerAndBatteryState()
        powerSaverReceiver = PowerSaverReceiver()
        appContext.registerReceiver(powerSaverReceiver, IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED"))
    }

    /**
     * Rejects an empty id or secret with InvalidParameterException before any state changes. After
     * that, the order matters: the context reference comes first because appContext reads it, and
     * platformServices comes next because initializeInfrastructure needs it.
     */
    fun start(application: MyApplication, applicationId: String, applicationSecret: String) {
        if (applicationId.isEmpty()) {
            throw InvalidParameterException("You must provide an applicationId")
        }
        if (applicationSecret.isEmpty()) {
            throw InvalidParameterException("You must provide an applicationSecret")
        }

        // Held weakly. If the application object is collected, appContext throws a
        // NullPointerException.
        contextWeakReference = WeakReference(application)
        platformServices = ServiceContainer(appContext)

        Logger.e(TAG, ">>>> Rainbow Application start <<<<")

        val model = Build.MODEL
        val release = Build.VERSION.RELEASE
        val version = ""
        val incremental = Build.VERSION.INCREMENTAL
        val board = Build.BOARD
        val brand = Build.BRAND
        val display = Build.DISPLAY
        val fingerprint = Build.FINGERPRINT
        val id = Build.ID
        val tags = Build.TAGS
        val type = Build.TYPE
        val deviceSDK = Build.VERSION.SDK_INT.toString()
        val codeName = Build.VERSION.CODENAME

        val usbDevices = ArrayList<String>()
        val instanceHolder = Infrastructure.InstanceHolder.getInstance()
        // With as?, a missing USB service gives null and the USB list stays empty.
        val usbManager = appContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        val deviceList: ArrayList<UsbDeviceInfo>? = usbManager?.let { manager ->
            val devices = manager.deviceList.values.toMutableList()
            val infos = ArrayList<UsbDeviceInfo>()
            for (device in devices) {
                // A null manufacturer or product name becomes an empty string.
                val manufacturer = device.manufacturerName ?: ""
                val productName = device.productName ?: ""
                val deviceVersion = device.version
                infos.add(UsbDeviceInfo(manufacturer, productName, deviceVersion))
            }
            infos
        }
        deviceList?.let { devices ->
            for (device in devices) {
                // Each device is stored in its string form for DeviceInfo.
                usbDevices.add(device.toString())
            }
        }

        val device = DeviceInfo(
            model,
            release,
            version,
            incremental,
            board,
            brand,
            display,
            fingerprint,
            id,
            tags,
            type,
            deviceSDK,
            codeName,
            usbDevices
        )

        Logger.e("DeviceInfo", ">>>> Device info <<<<\n$device")

        // Both the application id and the credentials are set before initializeInfrastructure
        // builds the managers.
        BuildConfig.applicationId = applicationId
        val credentials = Credentials(applicationId, applicationSecret)
        BuildConfig.sdkConfig.credentials = credentials

        initializeInfrastructure()
    }

    /**
     * The lazy singleton is guarded by instanceLock. When no context is stored yet, it returns a
     * bare instance whose lateinit fields stay unset until start is called on it.
     */
    object InstanceHolder {
        @JvmStatic
        fun getInstance(): Infrastructure {
            synchronized(instanceLock) {
                return instance ?: run {
                    val scope = CoroutineScope(
                        SupervisorJob() + Dispatchers.Default + CoroutineName("InfrastructureScope")
                    )
                    val newInstance = Infrastructure(scope)
                    // Published before initialization runs. The JVM monitor is reentrant, so a
                    // getInstance call reached during initializeInfrastructure on the same thread
                    // gets this instance back instead of building another.
                    instance = newInstance

                    if (contextWeakReference != null) {
                        newInstance.platformServices = ServiceContainer(appContext)
                        newInstance.initializeInfrastructure()
                    }

                    newInstance
                }
            }
        }

        @JvmStatic
        fun getShared(): Infrastructure = getInstance()
    }

    companion object {
        private const val TAG = "Infrastructure"
        var contextWeakReference: WeakReference<Context>? = null
        var instance: Infrastructure? = null
        val instanceLock = Any()

        /**
         * Both the reference and its target are force-unwrapped, so this throws
         * NullPointerException before start has run or after the context has been collected.
         */
        val appContext: Context get() = contextWeakReference!!.get()!!

        @JvmStatic
        fun broadcastToSelf(intent: Intent) {
            val context = appContext
            // setPackage limits delivery to receivers inside this app's own package.
            context.sendBroadcast(intent.setPackage(context.packageName))
        }

        /**
         * Compares detailsCode against a fixed set of seven codes. On a match, every listener of
         * connectionMgr gets onAuthenticationError with the same failure. Any other code is
         * ignored without logging.
         */
        fun handleAuthError(infrastructure: Infrastructure, failure: Failure) {
            // Error codes meaning the login session has expired
            val failureCode = failure.detailsCode
            if (failureCode == 401202 ||
                failureCode == 401210 ||
                failureCode == 401520 ||
                failureCode == 401521 ||
                failureCode == 401522 ||
                failureCode == 401500 ||
                failureCode == 401501) {
                Logger.e(TAG, "Login expired")
                val connMgr = infrastructure.connectionMgr
                for (listener in connMgr.listeners) {
                    listener.onAuthenticationError(failure)
                }
            }
        }

        /**
         * Three independent checks, each writing one log line. A null PowerManager falls into the
         * "deactivated" and "not ignored" branches; for example, when both services are missing,
         * all three else branches log.
         */
        fun logPowerAndBatteryState() {
            val context = appContext
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

            if (powerManager != null && powerManager.isPowerSaveMode) {
                Logger.w(TAG, "Power save mode is activated. PUSH may not work")
            } else {
                Logger.e(TAG, "Power save mode is deactivated")
            }

            if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(appContext.packageName)) {
                Logger.e(TAG, "Battery optimizations are ignored")
            } else {
                Logger.e(TAG, "Battery optimizations are not ignored")
            }

            if (activityManager != null && activityManager.isBackgroundRestricted) {
                Logger.w(TAG, "Background restriction activated. PUSH may not work")
            } else {
                Logger.e(TAG, "Background restriction is deactivated")
            }
        }
    }

    /**
     * Ignores the intent's contents and just re-logs the current power and background state. It is
     * registered in initializeInfrastructure for POWER_SAVE_MODE_CHANGED.
     */
    class PowerSaverReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Infrastructure.logPowerAndBatteryState()
        }
    }
}
