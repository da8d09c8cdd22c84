/*
 * Keeps the user's call routing state for one XMPP session. onUpdate registers stanza parsers and
 * listeners on the connection, and each authentication runs startRoutingServices, which launches
 * background retrievals and a ReloadTask that repeats every 60 seconds. Results are published
 * through MutableStateFlow fields that callers observe, such as forwardState, the four forward
 * flows, cliOptions, overflowEnabled and nomadicStatus. Contact changes are queued as
 * ConfigChangeTask jobs on a single-thread executor. onUpdate has to run before authentication so
 * the connection callbacks are attached; onClose undoes that registration and cancels the timers,
 * and shutdown empties the listener set and the routine list.
 */
package app.routing

import app.manager.CallbackListener
import android.Manifest
import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.capabilities.Capabilities
import lifecycle.ShutdownAware
import app.jid.JidBuilder
import app.lifecycle.ResourceProvider
import list.ArrayItemList
import app.call.control.ConfigStore
import bribevik.BribeVikDevice
import infrastructure.RoutingStateListener
import java.util.TimerTask
import app.network.api.RetrofitBuilder
import app.user.UserMgr
import logging.Logger
import app.xmpp.WebSocketConnection
import call.control.CallControl
import com.torvitec.infra.xmpp.packetextension.mediapillar.MediaPillarRegisterRequestIQ
import com.torvitec.infra.xmpp.packetextension.mediapillar.MediaPillarRegisterStatusIQ
import com.torvitec.infra.xmpp.packetextension.overflow.OverflowUpdateExtension
import com.torvitec.infra.xmpp.packetextension.telephony.CliExtension
import com.torvitec.infra.xmpp.packetextension.telephony.ClirExtension
import com.torvitec.infra.xmpp.packetextension.telephony.PersonalRoutineExtension
import com.torvitec.infra.xmpp.packetextension.telephony.RoutingExtension
import contact.Contact
import contact.PresenceStatus
import contact.PhoneNumber
import datamodel.Routine
import infrastructure.Infrastructure
import java.util.Timer
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource
import org.jivesoftware.smack.provider.ProviderManager
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException
import bribevik.OverflowStatus

/**
 * Being a ConnectionListener lets authentication start the routing services and a closed
 * connection stop the register check; routingProvider.settings is dereferenced with !! during
 * construction, so a provider without settings makes the constructor throw.
 */
class RoutingManager(val featureConfig : Capabilities, val context : Context, routingProvider : ResourceProvider, val sdk: UserMgr) : ConnectionListener, Contact.Listener, CallbackListener, ShutdownAware {

    /**
     * Replaced on every restartFirstMediaPillarCheck call and cancelled in onClose.
     */
    @JvmField
    var firstMediaPillarCheckTimer: Timer? = null

    /**
     * The stored number is the fallback destination for automatic activation and for
     * matchesCurrentNumber; updateForwardNumber is what writes it.
     */
    val phoneNumberHolder: ConfigStore = routingProvider.settings!!
    /**
     * A copy-on-write set lets callers add or remove listeners while it is being iterated;
     * shutdown empties it.
     */
    @JvmField
    val listeners = CopyOnWriteArraySet<RoutingStateListener>()

    // Executor
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Connection
    var connection: AbstractXMPPConnection? = null

    // State
    var connectionReady = false
    /**
     * startRoutingServices does nothing while this is false.
     */
    @JvmField
    var started = false

    // User data
    var userAddress: String? = null
    /**
     * Combined with userAddress in buildUserJid.
     */
    var userDomain: String? = null

    /**
     * Only cancelled in onClose.
     */
    @JvmField
    var userUpdatedTimer: Timer? = null

    // Media pillars
    @JvmField
    val mediaPillarEndpoints = ArrayList<JidRegistration>()
    /**
     * Holds the timer that runs ReloadTask every 60 seconds; startRoutingServices cancels the
     * previous one before storing a new one.
     */
    var registerCheckTimer: Timer? = null

    // Routines
    @JvmField
    val stateHolder = ArrayItemList<Routine>()

    var cachedList: ArrayList<*>? = null

    // Forward status
    val forwardState = MutableStateFlow<NomadicStatus?>(null)
    /**
     * handleForwardActivation decides which of these four flows receives a ForwardStatus.
     */
    val forwardActivated = MutableStateFlow<ForwardStatus?>(null)
    val busyForward = MutableStateFlow<ForwardStatus?>(null)
    val noAnswerForward = MutableStateFlow<ForwardStatus?>(null)
    val overflowForward = MutableStateFlow<ForwardStatus?>(null)

    // Automatic VoIP activation
    var firstRun = true
    /**
     * When false, checkAutomaticVoIPActivation returns without doing anything.
     */
    @JvmField
    var autoVoipEnabled = true

    // Listeners
    val presenceListener: PresenceStanzaListener = PresenceStanzaListener(this)

    // State
    var mediaPillars: List<BribeVikDevice>? = null
    /**
     * Set only when retrieveCliOptions succeeds; it stays null until then.
     */
    val cliOptions = MutableStateFlow<List<Any>?>(null)
    val overflowEnabled = MutableStateFlow(false)
    /**
     * Starts as true, so hasRouting reports true until something writes false.
     */
    val routingEnabled = MutableStateFlow(true)

    // Sync
    val syncListener = SyncMessageListener(this, 0)

    // MediaPillar register state
    var mediaPillarRegistered = false

    // Devices the user's calls ring on
    @JvmField
    val nomadicStatus = MutableStateFlow<List<BribeVikDevice>?>(null)

    // Forward status of the managers, by manager JID
    val stateMap = MutableStateFlow<Map<String, ForwardStatus>>(emptyMap())

    // The device of this app, as the BribeVik call service names it
    val deviceId: String?
        get() = userAddress

    /**
     * Reads the flow's current value without suspending.
     */
    fun hasRouting(): Boolean = routingEnabled.value

    /**
     * Returns false while forwardState has not been loaded yet (null).
     */
    fun isNomadicActivated(): Boolean = forwardState.value?.modeActivated == true

    /**
     * Returns at once; the retrieval runs later on the shared services scope.
     */
    fun retrieveManagerForwardStatus(managerId: String) {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            ManagerForwardStatusRetrieval(this@RoutingManager, managerId).run()
        }
    }

    // region Service lifecycle
    override fun onUpdate(connection: WebSocketConnection) {
        // Assigned first so the let blocks below see the new connection.
        this.connection = connection

        // onClose removes this same listener.
        sdk.user.addListener(this)

        // ProviderManager is static, so these parsers apply to every connection in the process;
        // onClose removes them by the same element and namespace pairs.
        ProviderManager.addIQProvider(MediaPillarRegisterStatusIQ.ELEMENT, MediaPillarRegisterStatusIQ.NAMESPACE, MediaPillarRegisterStatusIQ.Provider())
        ProviderManager.addExtensionProvider("overflowOnSubscriberUpdated", "urn:xmpp:pbxagent:overflowOnSubscriberUpdated:1", OverflowUpdateExtension.Provider())
        // routing, cli and clir share one namespace and are told apart only by element name.
        ProviderManager.addExtensionProvider("routing", "urn:xmpp:rvcp:userConfiguration:1", RoutingExtension.Provider())
        ProviderManager.addExtensionProvider("cli", "urn:xmpp:rvcp:userConfiguration:1", CliExtension.Provider())
        ProviderManager.addExtensionProvider("clir", "urn:xmpp:rvcp:userConfiguration:1", ClirExtension.Provider())
        ProviderManager.addExtensionProvider("personalRoutines", "urn:xmpp:pbxagent:telephony:1", PersonalRoutineExtension.Provider())
        this.connection?.let {
            // MediaPillarRegisterStatusIQ stanzas go to presenceListener on an async listener, so
            // handling them does not block stanza parsing.
            it.addAsyncStanzaListener(presenceListener, StanzaTypeFilter(MediaPillarRegisterStatusIQ::class.java))
        }
        this.connection?.let {
            // A sync listener receives headline and normal messages in their arrival order.
            it.addSyncStanzaListener(
                syncListener,
                OrFilter(MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL)
            )
        }
        this.connection?.let {
            // This registration is what makes authenticated, connectionClosed and
            // connectionClosedOnError below run for this connection.
            it.addConnectionListener(this)
        }
    }

    /**
     * When userAddress is null the result is an empty string rather than null; otherwise
     * JidBuilder.build joins userDomain and userAddress.
     */
    fun buildUserJid(): String? {
        val address = userAddress
        return if (address != null) JidBuilder.build(userDomain, address) else ""
    }

    /**
     * Cancelling before scheduling means repeated calls push the check back, so only the timer
     * from the last call fires, 5 seconds after that call.
     */
    fun restartFirstMediaPillarCheck() {
        Logger.info("RoutingMgr", "stopFirstMediaPillarCheckTimer")
        firstMediaPillarCheckTimer?.cancel()

        Logger.info("RoutingMgr", "startFirstMediaPillarCheckTimer")
        val timer = Timer("FirstMediaPillarCheckTimer")
        timer.schedule(object : TimerTask() {
            // Runs on the timer's own thread, not on the caller's thread.
            override fun run() = checkAutomaticVoIPActivation()
        }, 5000L)
        firstMediaPillarCheckTimer = timer
    }

    /**
     * Acts only once forwardState is known, nomadic mode is still off and autoVoipEnabled is true;
     * the destination is the user JID when the feature is enabled, an endpoint exists and a
     * primary phone is set, and otherwise the number in phoneNumberHolder.
     */
    fun checkAutomaticVoIPActivation() {
        val state = forwardState.value
        if (state != null && !state.modeActivated && autoVoipEnabled) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                val address: String? = if (featureConfig.isEnabled && mediaPillarEndpoints.isNotEmpty() && sdk.user.getPrimaryPhone() != null)
                    this@RoutingManager.buildUserJid() else {
                    phoneNumberHolder.number
                }

                activateNomadic(address)
            }
        }
    }

    /**
     * Runs again on every authentication, including resumed sessions, and each run restarts the
     * 60-second register check.
     */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        startRoutingServices()
    }

    override fun connectionClosed() {
        // Only the register check timer stops here; the other timers keep their schedule.
        stopRegisterMediaPillarCheckTimer()
    }

    override fun connectionClosedOnError(e: Exception) {
        stopRegisterMediaPillarCheckTimer()
    }
    // endregion

    // region Media pillar
    fun hasActiveMediaPillar(): Boolean {
        // An empty endpoint list gives false; otherwise the result is true as soon as any endpoint
        // reports isRegistered.
        if (mediaPillarEndpoints.isEmpty()) return false
        for (mediaPillar in mediaPillarEndpoints) {
            if (mediaPillar.isRegistered) return true
        }
        return false
    }

    /**
     * Send the register request to the media pillar for the configured user.
     */
    fun registerWithMediaPillars() {
        val user = sdk.user

        // Nothing is sent, and nothing is logged, unless all five conditions hold at the moment of
        // the call.
        if (this.featureConfig.isEnabled && mediaPillarEndpoints.isNotEmpty() && connection?.isConnected == true && connection?.isAuthenticated == true && user.isMediaPillarRegistrationReady) {
            // Send IQ message for every registered media pillar
            for (mediaPillar in mediaPillarEndpoints) {
                try {
                    val connection = this.connection
                    if (connection != null) {
                        // A new IQ is built for each endpoint so that each request gets its own
                        // stanza id.
                        val requestIQ = MediaPillarRegisterRequestIQ(user.jid,
                                user.getPrimaryPhone()?.number, userAddress, user.getDisplayName(""), userAddress)
                        requestIQ.type = IQ.Type.set
                        // The request action is "register" by default (the IQ's own value).

                        val address = mediaPillar.jid + "/mediapillar"
                        var to: Jid? = null
                        try {
                            to = JidCreate.from(address)
                        } catch (e: XmppStringprepException) {
                        }
                        requestIQ.to = to
                        requestIQ.stanzaId = StandardStanzaIdSource.DEFAULT.newStanzaId
                        // The collector is cancelled right after sending, so no reply is awaited
                        // here; register status IQs reach presenceListener through its type filter
                        // instead.
                        connection.createStanzaCollectorAndSend(requestIQ).cancel()
                    }
                } catch (e: Exception) {
                    // A failure for one endpoint is logged and the loop goes on to the next one.
                    Logger.warning("RoutingMgr", e.message)
                }
            }
        }
    }

    /**
     * Only PBX users request CLI options.
     */
    fun retrieveCliOptions() {
        if (!sdk.user.hasPbx) return

        Infrastructure.InstanceHolder.getInstance().services.launch {
            val result = RetrofitBuilder.groupService.getCliOptions()
            if (result.isSuccess) {
                // Relies on a successful result always carrying a value; a failed call leaves
                // cliOptions unchanged.
                val options = result.value!!
                this@RoutingManager.cliOptions.value = options
            }
        }
    }

    fun retrieveOverflowStatus() {
        val user = this.sdk.user

        if (!user.hasPbx) return

        // Both values come from the primary phone; a missing phone or either missing field ends
        // the method before any request is made.
        val pbxId = user.getPrimaryPhone()?.pbxId
        val shortNumber = user.getPrimaryPhone()?.shortNumber

        if (pbxId == null || shortNumber == null) return

        Infrastructure.InstanceHolder.getInstance().services.launch {
            val result = RetrofitBuilder.groupService.getOverflowStatus(pbxId, shortNumber)

            // Success and error are checked separately: a failure only logs and leaves
            // overflowEnabled at its previous value.
            if (result.isSuccess) {
                val activated = result.value!!.activate
                this@RoutingManager.overflowEnabled.value = activated
            }

            if (result.error != null) {
                Logger.error("RoutingMgr", "Impossible to get overflow status")
            }
        }
    }

    /**
     * PBX users always get true; for other users the result is false unless both the feature and
     * the mode are activated, and otherwise depends on whether the forward destination matches the
     * expected number.
     */
    fun matchesCurrentNumber(): Boolean {
        val user = sdk.user

        if (!user.hasPbx) {
            val state = forwardState.value
            if (state == null || !state.featureActivated || !state.modeActivated) return false

            val number = state.destination
            // The expected value is the user JID when the destination already matches it and the
            // feature conditions hold; otherwise it is the stored number.
            val current = if (isSameLocalNumber() && this.featureConfig.isEnabled && mediaPillarEndpoints.isNotEmpty() && user.getPrimaryPhone() != null) buildUserJid() else phoneNumberHolder.number

            if (number == null || current == null) {
                // Two nulls count as a match; exactly one null does not.
                return number == current
            }
            // Equal strings skip the phone comparison and fall through to true; for example
            // destination "123" against a stored "123" returns true without calling
            // TelephonyManager.
            if (number != current) {
                val telephonyManager = this.context.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager?
                if (telephonyManager != null) {
                    val simCountryIso = telephonyManager.simCountryIso
                    // The SIM country is preferred, and the network country is used when the SIM
                    // reports none.
                    return PhoneNumberUtils.areSamePhoneNumber(number, current,
                        if (simCountryIso == null) telephonyManager.networkCountryIso else simCountryIso)
                }
                // Without a TelephonyManager the comparison runs with no country information.
                return PhoneNumberUtils.compare(number, current)
            }
        }
        return true
    }

    /**
     * Same checks as matchesCurrentNumber, but the destination is always compared with
     * buildUserJid.
     */
    fun isSameLocalNumber() : Boolean {
        if (!sdk.user.hasPbx) {
            val state = forwardState.value
            if (state == null || !state.featureActivated || !state.modeActivated) return false

            val number = state.destination
            val jid = buildUserJid()

            if (number == null || jid == null) {
                return number == jid
            }
            if (number != jid) {
                val telephonyManager = this.context.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager?
                if (telephonyManager != null) {
                    val simCountryIso = telephonyManager.simCountryIso
                    return PhoneNumberUtils.areSamePhoneNumber(number, jid,
                        if (simCountryIso == null) telephonyManager.networkCountryIso else simCountryIso)
                }
                return PhoneNumberUtils.compare(number, jid)
            }
        }
        return true
    }

    /**
     * Stores the device number matching the given number, otherwise the first device number,
     * and falls back to the user's default phone number.
     *
     * @param phoneNumber The number to look for among the device numbers.
     */
    fun updateForwardNumber(phoneNumber: NomadicStatus) {
        // Collects this device's own line numbers.
        val list0 = ArrayList<String>()
        val context = this.context

        val telephonyManager = context.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as TelephonyManager?
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == 0) {
                try {
                    subscriptionManager?.activeSubscriptionInfoList?.forEach {
                        val subscriptionId = it.subscriptionId
                        val subscriptionNumber = subscriptionManager.getPhoneNumber(subscriptionId)
                        list0.add(subscriptionNumber)
                    }

                    if (subscriptionManager != null) {
                        PhoneNumberHelper.clearPhoneNumber(subscriptionManager)
                    }
                } catch (e: Exception) {
                    if (telephonyManager != null) {
                        telephonyManager.line1Number?.let { list0.add(it) }
                    }
                }
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == 0 && telephonyManager != null) {
            telephonyManager.line1Number?.let { list0.add(it) }
        }

        // A matching device number overwrites the stored number, and while the stored number is
        // empty each device number fills it. For example, with devices ["A","B"], destination B
        // and an empty store: A is stored first, then B replaces it. A non-empty number stored
        // earlier is kept when no device number matches.
        for (deviceNumber in list0) {
            val number = phoneNumber.destination
            val same: Boolean
            if (number != null) {
                if (number == deviceNumber) {
                    same = true
                } else {
                    val telephonyManager2 = context.getSystemService(
                            Context.TELEPHONY_SERVICE
                        ) as TelephonyManager?
                    if (telephonyManager2 != null) {
                        var simCountryIso = telephonyManager2.simCountryIso
                        if (simCountryIso == null) {
                            simCountryIso = telephonyManager2.networkCountryIso
                        }
                        same = PhoneNumberUtils.areSamePhoneNumber(number, deviceNumber, simCountryIso)
                    } else {
                        same = PhoneNumberUtils.compare(number, deviceNumber)
                    }
                }
            } else {
                // A null destination never equals a device number, so "same" is false.
                same = number == deviceNumber
            }
            if (same) {
                phoneNumberHolder.number = deviceNumber
            }
            val current = phoneNumberHolder.number
            if (current.isNullOrEmpty()) {
                phoneNumberHolder.number = deviceNumber
            }
        }

        // If nothing has been stored after the loop, the primary phone's number is used, and that
        // may itself be null.
        val current = phoneNumberHolder.number
        if (current.isNullOrEmpty()) {
            val defaultPhone = sdk.user.getPrimaryPhone()
            phoneNumberHolder.number = defaultPhone?.number
        }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so repeated calls do no harm.
     */
    fun stopRegisterMediaPillarCheckTimer() {
        Logger.info("RoutingMgr", "stopRegisterMediaPillarCheckTimer")
        registerCheckTimer?.cancel()
    }

    /**
     * Publishes the forward status to the flow matching its type.
     * @param forwardStatus ForwardStatus
     */
    fun handleForwardActivation(forwardStatus: ForwardStatus) {
        // Ignored unless featureConfig.isReady. For PBX users, a forwardType of NO_ANSWER or BUSY
        // goes to its own flow; for other users, a forwardDestinationType of
        // OVERFLOW_TO_ASSOCIATED goes to overflowForward; every other status lands in
        // forwardActivated.
        val user = sdk.user
        val forwardType = forwardStatus.forwardType
        val forwardDestinationType = forwardStatus.forwardDestinationType
        val hasPbx = user.hasPbx
        // For non-PBX users the logged state is true unless forwardType is "Deactivation".
        Logger.info("RoutingMgr", "Forward " + forwardType + " activated: " + (if (hasPbx) forwardStatus.isActivated else "Deactivation" != forwardType) + " to: " + forwardStatus.forwardDestination)

        if (this@RoutingManager.featureConfig.isReady) {
            if (user.hasPbx && if (hasPbx) ForwardType.NO_ANSWER.toString() == forwardType else ForwardType.NO_ANSWER.toString() == forwardDestinationType) {
                noAnswerForward.value = forwardStatus
                return
            }
            if (user.hasPbx && if (hasPbx) ForwardType.BUSY.toString() == forwardType else ForwardType.BUSY.toString() == forwardDestinationType) {
                busyForward.value = forwardStatus
                return
            }
            if (if (!hasPbx) ForwardType.OVERFLOW_TO_ASSOCIATED.toString() == forwardDestinationType else false) {
                overflowForward.value = forwardStatus
                return
            }
            this.forwardActivated.value = forwardStatus
        }
    }

    /**
     * Requests the routing configuration and starts the periodic media pillar register check.
     */
    fun startRoutingServices() {
        // Every retrieval is launched on its own and the method returns before any of them
        // finishes; the order of their results is not fixed.
        val user = sdk.user

        if (started) {
            retrieveOverflowStatus()
            retrieveCliOptions()

            if (user.hasPbx)
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    ServiceAvailabilityTask(this@RoutingManager).run()
                }

            Infrastructure.InstanceHolder.getInstance().services.launch {
                ForwardStatusRetrieval(this@RoutingManager).run()
            }

            if (!user.hasPbx)
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    OverflowForwardStatusRetrieval().run()
                }

            Logger.info("RoutingMgr", "Get nomadic status is called")
            Infrastructure.InstanceHolder.getInstance().services.launch {
                NomadicStatusRetrieval(this@RoutingManager).run()
            }

            Infrastructure.InstanceHolder.getInstance().services.launch {
                RoutinesListLoad(this@RoutingManager).run()
            }

            // Stopping first keeps a repeated authentication from leaving two register timers
            // running.
            stopRegisterMediaPillarCheckTimer()
            Logger.info("RoutingMgr", "startRegisterMediaPillarCheckTimer")
            val timer = Timer("RegisterCheckTimer")
            // A delay of 0 runs ReloadTask immediately, then every 60000 ms.
            timer.schedule(ReloadTask(this), 0L, 60000L)
            registerCheckTimer = timer
        }
    }
    // endregion

    override fun onContactUpdated(contact : Contact) {
        // The single-thread executor handles contact changes one at a time, in the order they
        // arrive.
        executor.submit(ConfigChangeTask(this, contact))
    }

    /**
     * Parsers and stanza listeners are removed only if a connection was ever stored; the user
     * listener and the timers are handled either way.
     */
    override fun onClose() {
        sdk.user.removeListener(this)

        val connection = this.connection
        if (connection != null) {
            // Remove the MediaPillar stanza listeners
            ProviderManager.removeIQProvider(MediaPillarRegisterStatusIQ.ELEMENT, MediaPillarRegisterStatusIQ.NAMESPACE)
            ProviderManager.removeExtensionProvider("overflowOnSubscriberUpdated", "urn:xmpp:pbxagent:overflowOnSubscriberUpdated:1")
            ProviderManager.removeExtensionProvider("routing", "urn:xmpp:rvcp:userConfiguration:1")
            ProviderManager.removeExtensionProvider("cli", "urn:xmpp:rvcp:userConfiguration:1")
            ProviderManager.removeExtensionProvider("clir", "urn:xmpp:rvcp:userConfiguration:1")
            ProviderManager.removeExtensionProvider("personalRoutines", "urn:xmpp:pbxagent:telephony:1")
            connection.removeAsyncStanzaListener(presenceListener)
            connection.removeSyncStanzaListener(syncListener)
            connection.removeConnectionListener(this)
        }

        // Don't track responses anymore, we're shutting down
        stopRegisterMediaPillarCheckTimer()
        Logger.info("RoutingMgr", "stopUserUpdatedTimer")
        userUpdatedTimer?.cancel()
        Logger.info("RoutingMgr", "stopFirstMediaPillarCheckTimer")
        firstMediaPillarCheckTimer?.cancel()
    }

    /**
     * Empties the listener set and the routine list; timers and connection hooks are released in
     * onClose instead.
     */
    override fun shutdown() {
        this.listeners.clear()
        this.stateHolder.clear()
    }
}
