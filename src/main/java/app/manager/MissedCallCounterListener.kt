/*
 * Handles the call-log IQ reply that carries the missed-call count. It detaches itself from the
 * manager's connection so it reacts once. It then publishes the count both as an app-internal
 * broadcast and to every registered manager listener.
 */
package app.manager

import android.content.Intent
import app.prefs.LogUtils
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogIQResult
import infrastructure.Infrastructure
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class MissedCallCounterListener(private val manager: CallLogMgr) : StanzaListener {
    override fun processStanza(packet: Stanza) {
        val result = packet as CallLogIQResult
        LogUtils.logWithTag("fetchMissedCallCounter done - missed counter = : ", result.count.toString(), "CallLogMgr")

        // Remove listener which has already been called
        manager.connection?.let {
            it.removeSyncStanzaListener(this)
        }

        // A null count is reported as -1 to both the broadcast and the listeners.
        var counter = result.count?.toInt() ?: -1

        // And broadcast the action
        val intent = Intent("act_rainbow_calllog_counter_changed")
        intent.putExtra("COUNTER", counter)
        Infrastructure.broadcastToSelf(intent)

        // The snapshot is taken under the list's lock, and the callbacks then run outside it.
        val listeners = synchronized(manager.listeners) {
            manager.listeners.toTypedArray()
        }
        listeners.forEach { listener ->
            listener.missedCallCounterChanged(-1, counter, null)
        }
    }
}
