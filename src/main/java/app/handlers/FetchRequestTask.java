/*
 * Sends one request IQ over a manager's XMPP connection and waits for its reply, choosing the
 * manager and the request by kind: 0 sends a PBX version query for a VoicemailMgr, anything else a
 * call-log request for a CallLogMgr. Both branches follow the same order: build the IQ with a
 * fresh stanza id, register a sync listener filtered by the expected result class, then send
 * through a stanza collector and block up to 30 seconds. The listener, not this task, handles the
 * result. run blocks its thread while waiting.
 */
package app.handlers;

import com.torvitec.infra.xmpp.packetextension.calllog.CallLogIQResult;
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogRequestIQ;
import com.torvitec.infra.xmpp.packetextension.pbxstatus.PbxAgentStatusExtensionIQ;
import com.torvitec.infra.xmpp.packetextension.pbxstatus.PbxVersionRequestIQ;

import app.manager.CallLogMgr;

import app.manager.MissedCallCounterListener;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;

import logging.Logger;

import org.jxmpp.jid.Jid;

import org.jxmpp.jid.impl.JidCreate;

import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Класс для выполнения запросов на получение данных
 * 
 * В зависимости от типа отправляет запрос версии PBX
 * или запрос счетчика пропущенных вызовов.
 */
public final class FetchRequestTask implements Runnable {
    /** Тип задачи (0 - для VoicemailMgr, иначе - для CallLogMgr) */
    public final int kind;
    /** Цель задачи (объект, к которому применяется задача) */
    public final Object target;

    /**
     * Конструктор класса FetchRequestTask
     * @param source объект для выполнения задачи
     * @param requestType тип задачи
     */
    public FetchRequestTask(Object source, int requestType) {
        // kind and target must agree: run casts target to VoicemailMgr for kind 0 and to
        // CallLogMgr otherwise, throwing ClassCastException on a mismatch.
        this.kind = requestType;
        this.target = source;
    }

    /**
     * Метод запуска задачи
     * 
     * Выполняет в зависимости от типа kind:
     * VoicemailMgr - запрос версии PBX
     * CallLogMgr - запрос счетчика пропущенных вызовов
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                VoicemailMgr manager = (VoicemailMgr) this.target;
                IQ.Type type = IQ.Type.get;
                String stanzaId = StandardStanzaIdSource.DEFAULT.getNewStanzaId();
                // A null or empty JID from the session leaves the IQ with no to address.
                String from = manager.session.getUser().getJid();

                PbxVersionRequestIQ iq0 = new PbxVersionRequestIQ(PbxVersionRequestIQ.ELEMENT, PbxVersionRequestIQ.NAMESPACE);
                iq0.setType(type);
                iq0.setStanzaId(stanzaId);

                if (from != null && from.length() != 0) {
                    // The phone resource is appended to the user's own JID, so a JID J is
                    // addressed as J/phone. If JidCreate rejects the string, to becomes null and
                    // the request is still sent, with no to address.
                    String phoneAddress = from + "/phone";
                    Jid to;
                    try {
                        to = JidCreate.from(phoneAddress);
                    } catch (XmppStringprepException e) {
                        to = null;
                    }

                    iq0.setTo(to);
                }

                StanzaListener listener0 = new PbxCapabilitiesListener(manager);

                try {
                    // The listener is added before the IQ is sent so that a reply arriving right
                    // after sending is not missed; the filter passes only
                    // PbxAgentStatusExtensionIQ stanzas to it.
                    StanzaFilter filter = (StanzaFilter) (new StanzaTypeFilter(PbxAgentStatusExtensionIQ.class));

                    AbstractXMPPConnection connection;
                    // connection2 is checked at each use; when it is null nothing is registered or
                    // sent, collector stays null and run returns without waiting or logging.
                    connection = manager.connection2;
                    if (connection != null) {
                        connection.addSyncStanzaListener(listener0, filter);
                    }

                    StanzaCollector collector;
                    connection = manager.connection2;
                    if (connection != null) {
                        collector = connection.createStanzaCollectorAndSend(iq0);
                    } else {
                        collector = null;
                    }

                    if (collector != null) {
                        // nextResultOrThrow waits up to 30000 ms for the reply matching this
                        // stanza id and throws on timeout or on an error reply, which leads to the
                        // catch block.
                        collector.nextResultOrThrow(30000L);
                    }

                    // On success the listener stays registered on the connection.
                    return;
                } catch (Exception ex) {
                    Logger.warning("VoicemailMgr", ex.getMessage());
                    AbstractXMPPConnection connection = manager.connection2;
                    if (connection != null) {
                        // Only this failure path unregisters listener0; a bad JID was already
                        // handled above and never reaches here.
                        connection.removeSyncStanzaListener(listener0);
                    }
                    return;
                }
            }
            default -> {
                CallLogMgr callLogMgr = (CallLogMgr) this.target;

                CallLogRequestIQ iq1 = new CallLogRequestIQ();
                // The call-log request uses IQ type set, where the version query uses get; the
                // same add-listener, send and wait order follows, with MissedCallCounterListener
                // behind a CallLogIQResult filter.
                iq1.setType(IQ.Type.set);
                iq1.setStanzaId(StandardStanzaIdSource.DEFAULT.getNewStanzaId());

                StanzaListener listener1 = (StanzaListener) (new MissedCallCounterListener(callLogMgr));

                try {
                    AbstractXMPPConnection connection;
                    StanzaFilter filter = (StanzaFilter) (new StanzaTypeFilter(CallLogIQResult.class));

                    connection = callLogMgr.connection;
                    if (connection != null) {
                        connection.addSyncStanzaListener(listener1, filter);
                    }

                    StanzaCollector collector;
                    connection = callLogMgr.connection;
                    if (connection != null) {
                        collector = connection.createStanzaCollectorAndSend(iq1);
                    } else {
                        collector = null;
                    }

                    if (collector != null) {
                        // The same 30-second wait applies; on success the branch ends with
                        // listener1 still registered.
                        collector.nextResultOrThrow(30000L);
                    }
                } catch (Exception ex) {
                    // Failures are logged at error level with the exception, unlike the
                    // message-only warning of the version branch, and then listener1 is removed.
                    Logger.error("CallLogMgr", "Error while fetching missed call counter", ex);
                    AbstractXMPPConnection connection = callLogMgr.connection;
                    if (connection != null) {
                        connection.removeSyncStanzaListener(listener1);
                    }
                }
            }
        }
    }
}
