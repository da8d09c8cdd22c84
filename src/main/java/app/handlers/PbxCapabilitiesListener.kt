/*
 * Handles the PBX status reply: it stores the reply's feature list and PBX type on the manager.
 * When voicemail is then allowed, it schedules the manager's refresh runnable on the manager's
 * main handler.
 */
package app.handlers


import com.torvitec.infra.xmpp.packetextension.pbxstatus.PbxAgentStatusExtensionIQ
import infrastructure.Infrastructure
import core.PbxType
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class PbxCapabilitiesListener(private val manager: VoicemailMgr) : StanzaListener {
    override fun processStanza(packet: Stanza) {
        val info = packet as PbxAgentStatusExtensionIQ
        val isOXO = info.oxo
        val isOXE = info.oxe
        val runnable = manager.pbxCapabilitiesRunnable
        val handler = manager.mainHandler
        val callStateMachine = manager.phoneStateMachine
        // a single answer is expected, so the listener unregisters itself
        manager.connection2?.removeSyncStanzaListener(this)
        // The feature list, with null entries dropped, is stored inside this log call, so
        // isVoicemailAllowed below already sees the new list.
        Logger.e(_TAG, ">retrievePbxVersionInfo version:" + info.version + " isOXE:" + isOXE + " isOXO:" + isOXO + " featureList:" + manager.also { it.featureList = info.features?.filterNotNull() }.featureList.toString())
        // OXO wins if both flags are set; with neither flag, pbxType keeps its previous value.
        if (isOXO) {
            callStateMachine.pbxType = PbxType.OXO
        } else if (isOXE) {
            callStateMachine.pbxType = PbxType.OXE
        }
        if (manager.isVoicemailAllowed()) {
            Logger.e(_TAG, "capabilitiesListener TELEPHONY_VOICE_MAIL allowed")
            if (!manager.session.user.hasVoicemailRestApi) {
                Infrastructure.InstanceHolder.getInstance().services.launch(block = ContactRefreshCoroutine(manager, null))
            }
            // Removing before posting leaves at most one refresh pending, delayed 500 ms from the
            // latest reply.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 500L)
        }
    }
}
