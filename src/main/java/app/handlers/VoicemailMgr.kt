/*
 * Manages voicemail for the signed-in user: it keeps the voicemail list, per-contact lists and
 * counters, and refreshes them through REST coroutines or XMPP requests depending on whether the
 * user has the voicemail REST API. onUpdate wires it to a connection and onClose undoes that.
 * Authentication and contact updates lead to retrieveVoicemailInfo. The companion helpers convert
 * REST entries, attach contacts and start descriptor and transcript fetches for the coroutine
 * handlers.
 */
package app.handlers

import android.os.Handler
import android.os.Looper
import app.capabilities.Capabilities
import app.files.FileServerMgr
import app.files.RainbowFileDescriptor
import app.files.TranscriptionStatus
import app.manager.CallbackListener
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import rest.voicemail.BribeVikVoicemail
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.pbxstatus.PbxAgentStatusExtensionIQ
import com.torvitec.infra.xmpp.packetextension.voicemail.VisualVoicemailExtension
import com.torvitec.infra.xmpp.packetextension.voicemail.VoicemailCounterRequestIQ
import contact.Contact
import contact.ContactCacheMgr
import contact.PhoneNumber
import infrastructure.Infrastructure
import core.VoicemailCounterListener
import core.VoicemailListener
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger
import rest.voicemail.Voicemail
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource
import org.jivesoftware.smack.provider.ProviderManager
import app.phone.PhoneStateMachine
import app.ui.callbacks.ActivationStatusRunnable
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException
import rest.telephony.hybrid.Identity

/**
 * Internal, so every handler in this module logs under the same tag.
 */
internal const val _TAG = "VoicemailMgr"

class VoicemailMgr(
    val contactRepo: ContactCacheMgr,
    @JvmField
    val settings: Capabilities,
    @JvmField
    val session: UserMgr,
    val phoneStateMachine: PhoneStateMachine
) : CallbackListener, ConnectionListener, Contact.Listener, ShutdownAware {

    val counterListeners = CopyOnWriteArraySet<VoicemailCounterListener>()
    val voicemailListeners = CopyOnWriteArraySet<VoicemailListener>()
    @JvmField
    var connection2: AbstractXMPPConnection? = null
    /**
     * Becomes true once the user's contact reports PBX registration; retrieveVoicemailInfo does
     * nothing while it is false.
     */
    var registered = false

    @JvmField
    val voicemailList: ArrayItemList<Voicemail> = ArrayItemList()
    val contactVoicemailMap: HashMap<String, ArrayItemList<Voicemail>> = HashMap()
    @JvmField
    val voicemailCounters: HashMap<String?, Int?> = HashMap()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val pbxCapabilitiesRunnable = VoicemailRefreshTask(this)
    val stanzaListener = CallStanzaListener(this)
    val retryTask = ActivationStatusRunnable(this, 1)
    val contactListener = TimedTaskRunner(this, 0)
    /**
     * Filled from the PBX status reply; while null, isVoicemailAllowed is false for users without
     * the REST API.
     */
    var featureList: List<String>? = null

    init {
        contactRepo.pendingContacts.listeners.add(contactListener)
    }

    /**
     * Registers the PBX status IQ provider and the visualvoicemail extension provider globally so
     * replies parse into those types. It then listens for connection events, for headline, normal
     * and groupchat messages, and for changes of the user contact.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection2 = connection
        ProviderManager.addIQProvider(
            PbxAgentStatusExtensionIQ.ELEMENT,
            PbxAgentStatusExtensionIQ.NAMESPACE,
            PbxAgentStatusExtensionIQ.Provider()
        )
        ProviderManager.addExtensionProvider(
            "visualvoicemail",
            "jabber:iq:configuration",
            ManagementExtension.Provider(VisualVoicemailExtension::class.java)
        )
        this.connection2?.let {
            it.addConnectionListener(this)
        }
        this.connection2?.let {
            it.addSyncStanzaListener(this.stanzaListener, OrFilter(MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL, MessageTypeFilter.GROUPCHAT))
        }
        session.user.addListener(this)
    }

    /**
     * Undoes onUpdate; the provider removals are skipped when no connection was ever
     * set, while the user change listener is always unregistered.
     */
    override fun onClose() {
        connection2?.let {
            ProviderManager.removeIQProvider(
                PbxAgentStatusExtensionIQ.ELEMENT,
                PbxAgentStatusExtensionIQ.NAMESPACE
            )
            ProviderManager.removeExtensionProvider(
                "visualvoicemail",
                "jabber:iq:configuration"
            )
            it.removeConnectionListener(this)
            it.removeSyncStanzaListener(this.stanzaListener)
        }
        session.user.removeListener(this)
    }

    /**
     * Called on every authentication, whatever the resumed flag b, and requests voicemail info
     * again.
     */
    override fun authenticated(connection: XMPPConnection, b: Boolean) {
        retrieveVoicemailInfo()
    }

    override fun onContactUpdated(b_: Contact) {
        // Reacts only until registration is seen; while unregistered, retrieveVoicemailInfo
        // returns without doing anything.
        if (!registered) {
            registered = b_.isPbxRegistered
            retrieveVoicemailInfo() //retrieve audiocounter
        }
    }

    override fun shutdown() {
        // Clears listeners and cached lists but leaves the connection listeners and providers in
        // place; onClose removes those.
        counterListeners.clear()
        voicemailListeners.clear()
        voicemailList.clear()
        for (voicemails in contactVoicemailMap.values) {
            voicemails.clear()
        }
        contactRepo.pendingContacts.removeListener(contactListener)
    }

    fun isVoicemailAllowed(): Boolean {
        // Allowed only when settings.isAway is set and the user has the REST API or the feature
        // list contains "VVM"; e.g. isAway with no REST API and a null featureList gives false.
        if (settings.isAway) {
            if (session.user.hasVoicemailRestApi) {
                return true
            } else {
                featureList?.let {
                    if (featureList?.contains("VVM") == true) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun notifyTotalCounter() {
        for (c0 in counterListeners) {
            // Every listener gets the same total, recomputed per listener; e.g. counters 2 and 3
            // give 5.
            c0.onVoicemailCounterUpdated(voicemailCounters.values.sumOf { (it as Number).toInt() })
        }
    }

    fun retrieveVoicemailInfo() {
        val user = session.user
        if (registered) {
            Logger.e(_TAG, "retrieveVoicemailCounter")
            // REST users get the counter from fetchVoicemailCounter; others get it through an XMPP
            // IQ get request.
            if (user.hasVoicemailRestApi) {
                Infrastructure.InstanceHolder.getInstance().services.launch { fetchVoicemailCounter(this@VoicemailMgr) }
            } else {
                val getIq = IQ.Type.get
                val stanzaId = StandardStanzaIdSource.DEFAULT.getNewStanzaId()
                val jid = user.jid
                val iqVoiceMail = VoicemailCounterRequestIQ(
                    "callservice",
                    "urn:xmpp:pbxagent:callservice:1"
                )
                iqVoiceMail.type = getIq
                iqVoiceMail.stanzaId = stanzaId
                // With no jid the IQ keeps no recipient; a jid that fails stringprep sets the
                // recipient to null.
                if (!jid.isNullOrEmpty()) {
                    // the counter request is sent to the phone resource of the user
                    val voicemailTo: String = jid + "/phone"
                    var j: Jid? = null
                    try {
                        j = JidCreate.from(voicemailTo)
                    } catch (e: XmppStringprepException) {}
                    iqVoiceMail.to = j
                }
                // Send failures are only logged, so the PBX version, greetings and announce steps
                // below still run.
                try {
                    connection2?.let {
                        it.sendStanza(iqVoiceMail)
                    }
                } catch (e: Exception) {
                    Logger.d(_TAG, "Error while retrieving the audiomessage counter", e)
                }

            }
            Logger.e(_TAG, "retrievePbxVersionInfo")
            // The PBX version request runs on a new plain thread on every call, whatever the REST
            // API flag.
            Thread(FetchRequestTask(this, 0)).start()
            if (user.hasVoicemailRestApi) {
                Logger.e(_TAG, "retrieveGreetings")
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    RetrieveGreetingsCoroutine(this@VoicemailMgr).run()
                }
            }
            if (user.hasVoicemailRestApi) {
                Logger.e(_TAG, "retrieveAnnounces")
                Infrastructure.InstanceHolder.getInstance().services.launch(block = RetrieveAnnouncesCoroutine(this, null))
            }
        }
    }

    fun notifyCounter(counter: Int) {
        Logger.e(_TAG, "Voicemails: $counter")
        for (c0 in counterListeners) {
        }
    }

    /**
     * Looks up the caller by jid, then by phone number. If both miss, it builds and stores a new
     * contact and starts a background directory lookup. The voicemail always ends up with the
     * found or created contact.
     */
    fun fillVoicemailContact(voicemail: Voicemail) {
        var contact: Contact? = contactRepo.getContactFromJid(voicemail.jid)
        if (contact == null) {
            contact = contactRepo.getContactFromPhoneNumber(voicemail.from)
        }
        if (contact == null) {
            Logger.i(_TAG, "Contact for voicemail doesn't exist - create it")
            val newContact = Contact()
            val callerName = voicemail.identity
            if (callerName != null) {
                val lastName = callerName.lastName
                val firstName = callerName.firstName
                // Either name part is enough; e.g. only lastName "X" gives firstName null and
                // lastName "X". When both are empty, the display name becomes the last name.
                if (!firstName.isNullOrEmpty() || !lastName.isNullOrEmpty()) {
                    newContact.firstName = firstName
                    newContact.lastName = lastName
                } else {
                    newContact.lastName = callerName.displayName
                }
            }
            // Callers with a jid, or whose number is "****" or "anonymous", get the jid, which may
            // be null or empty; otherwise the number is stored as a work number.
            if (!voicemail.jid.isNullOrEmpty() || voicemail.from == "****" || voicemail.from == "anonymous") {
                newContact.jid = voicemail.jid
            } else {
                newContact.addPhoneNumber(PhoneNumber(voicemail.from, PhoneNumber.PhoneNumberType.WORK))
            }
            // The repository's result, not newContact, is what gets resolved and attached.
            contact = contactRepo.createContactIfNotExistOrUpdate(newContact)
            Infrastructure.InstanceHolder.getInstance().services.launch {
                contactRepo.resolveDirectoryContacts(setOf(contact))
            }
        }
        voicemail.contact = contact
    }

    companion object {

        @JvmStatic
        fun fillVoicemailInformation(manager: VoicemailMgr, list: ArrayList<Voicemail>) {
            Logger.e(_TAG, "fillVoicemailInformation")
            for (voicemail in list) {
                manager.fillVoicemailContact(voicemail)
                Logger.e(_TAG, "fillVoicemailInformation id:" + voicemail.id + " unread:" + voicemail.unread + " filedescriptor:" + voicemail.state)
                if (manager.session.user.hasVoicemailRestApi && voicemail.state == null) {
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        FillVoicemailInfoCoroutine(voicemail, manager).run()
                    }
                }
            }
        }

        @JvmStatic
        fun requestTranscript(manager: VoicemailMgr, fileDescriptor: RainbowFileDescriptor?) {
            // Requests a transcript only for a non-null descriptor whose status is NONE while
            // settings.isMuted is true; every other case returns quietly.
            if (fileDescriptor == null || fileDescriptor.transcriptionStatus != TranscriptionStatus.NONE || !manager.settings.isMuted) {
                return
            }
            Logger.e(_TAG, "request voicemail transcription id:" + fileDescriptor.id)
            Infrastructure.InstanceHolder.getInstance().services.launch {
                RequestTranscriptCoroutine(fileDescriptor).run()
            }
        }

        @JvmStatic
        fun toVoicemails(manager: VoicemailMgr, list: List<*>): ArrayList<Voicemail> {
            val voicemails = ArrayList<Voicemail>()
            for (entry in list as List<BribeVikVoicemail>) {
                val caller = entry.callerInfo
                val callerName = Identity(caller.firstName, caller.lastName, caller.name)
                voicemails.add(Voicemail(entry.id, caller.jid, !entry.read, entry.duration, entry.date, caller.number, callerName))
            }
            return voicemails
        }

        @JvmStatic
        fun findVoicemail(id: String?, list: List<*>): Voicemail? {
            for (item in list) {
                if ((item as Voicemail).id == id) {
                    return item
                }
            }
            return null
        }
    }

}
