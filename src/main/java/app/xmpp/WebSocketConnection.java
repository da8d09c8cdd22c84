/*
 * Runs an XMPP client session over a WebSocket, using OkHttp for the socket and Smack's
 * AbstractXMPPConnection for the protocol steps. connectInternal opens the socket and sends the
 * stream open, then blocks until the listener callbacks, parsePackets and afterFeaturesReceived
 * set the flags it waits on; loginInternal then authenticates and either resumes the previous
 * stream management session or binds a new one. Incoming frames go from OpenCallback.onMessage to
 * parsePackets, which dispatches each top-level element by name, updates shared counters and
 * flags, and calls notifyWaitingThreads to release those waits. Outgoing stanzas and nonzas are
 * put on PacketWriter.outgoingQueue; writePackets takes them, records stanzas in unackedStanzas
 * and submits each send to a single-thread executor. resetConnection and shutdown keep smSessionId
 * while isSmResumptionPossible allows it, so the next login can resume.
 */
package app.xmpp;

import com.torvitec.infra.xmpp.packetextension.resume.CustomResume;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.compress.packet.Compress;
import org.jivesoftware.smack.compression.XMPPInputOutputStream;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Nonza;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StartTls;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.TopLevelStreamElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.sm.SMUtils;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.sm.packet.StreamManagement;
import org.jivesoftware.smack.sm.predicates.Predicate;
import org.jivesoftware.smack.sm.provider.ParseStreamManagement;
import org.jivesoftware.smack.util.ArrayBlockingQueueWithShutdown;
import org.jivesoftware.smack.util.Async;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.xml.XmlPullParser;

import app.util.AppInfo;
import infrastructure.Infrastructure;
import kotlin.text.StringsKt;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.jxmpp.jid.parts.Resourcepart;
import privacy.SdpCleaner;

/**
 * Session state is kept in public fields so that the static parsing helper, the inner listener and
 * the writer can read and change it directly.
 */
public final class WebSocketConnection extends AbstractXMPPConnection {


    /**
     * Supplies the socket URI, the service domain, the authzid, the security mode and the
     * compression switch.
     */
    public final XmppWebSocketConfiguration webSocketConfig;
    /**
     * The live socket, or null once closeWebSocket has run. Callbacks compare their socket with
     * this field to drop events from a socket that has been replaced, and the writer sends only
     * while it is non-null.
     */
    public WebSocket webSocket;

    /**
     * Set by onOpen and cleared at the start of every connect attempt.
     */
    public boolean opened;
    /**
     * Holds the latest socket failure; it is cleared on each connect attempt and again when the
     * socket opens.
     */
    public Exception lastException;

    @Override
    public final void connectInternal() throws SmackException, IOException, XMPPException, InterruptedException {
        Logger.info(LOG_TAG, ">connectInternal");
        opened = false;
        lastException = null;
        // Listeners moved aside by shutdown are restored here, so they receive the events of this
        // new connection.
        connectionListeners.addAll(listenersBeforeShutdown);
        listenersBeforeShutdown.clear();


        Logger.info(LOG_TAG, ">connectUsingConfiguration");
        try {
            // Any earlier socket is closed and unset first, so its late callbacks fail the
            // identity checks in OpenCallback.
            closeWebSocket();

            // OkHttp ends the opening call after 30 s and sends a ping frame every 60 s while the
            // socket is open.
            OkHttpClient client = new OkHttpClient.Builder()
                    .callTimeout(30000L, TimeUnit.MILLISECONDS)
                    .pingInterval(60000L, TimeUnit.MILLISECONDS)
                    .build();

            String uriString = webSocketConfig.buildUri().toString();
            Request request = new Request.Builder()
                    .url(uriString)
                    // RFC 7395: the WebSocket subprotocol of XMPP.
                    .addHeader("Sec-WebSocket-Protocol", "xmpp")
                    .addHeader("x-rainbow-client", AppInfo.getPlatformName())
                    .addHeader("x-rainbow-client-version", AppInfo.getSdkVersion())
                    .build();
            // newWebSocket returns at once; the handshake completes asynchronously and its outcome
            // reaches openCallback.
            webSocket = client.newWebSocket(request, openCallback);

        } catch (URISyntaxException e) {
            // A malformed URI is logged without being rethrown, so control reaches the wait below.
            Logger.error(LOG_TAG, "connectInternal - Exception ; " + e.getMessage());

        } catch (Exception e) {
            Logger.error(LOG_TAG, "connectInternal - Exception ; " + e.getMessage());
            // Any other failure is wrapped so callers see a Smack connection exception.
            throw new SmackException.GenericConnectionException(e);
        }

        // Blocks until the condition from ConnectedFlagSupplier holds or an exception is set;
        // onFailure sets one through setCurrentConnectionExceptionAndNotify before the connection
        // counts as connected.
        waitForConditionOrThrowConnectionException(new ConnectedFlagSupplier(this), "Web socket connected");
        Logger.info(LOG_TAG, ">initConnection");
        // Cleared so isUsingCompression reports false until compression is negotiated again on
        // this stream.
        compressionHandler = null;
        // A null shutdownTime marks the writer as running; checkConnected, isSmResumptionPossible
        // and writePackets all branch on it.
        packetWriter.shutdownTime = null;
        // When a stream management queue survives from the previous connection, elements still
        // waiting to be written are moved into it so they are resent if the stream is resumed.
        if (unackedStanzas != null) {
            packetWriter.moveToUnacked();
        }
        // Re-opens the queue after an earlier shutdown so enqueue can put elements again.
        packetWriter.outgoingQueue.start();
        // Starts a thread named writerName that is given this writer; the stream open below is
        // only put on the queue, so the writer must already be started.
        Async.go(new ConnectionThreadRunnable(packetWriter), packetWriter.writerName);
        sendStreamOpen();
        // tlsHandled is set in afterFeaturesReceived once the server's features arrive in reply to
        // the open.
        waitForConditionOrThrowConnectionException(() -> isTlsHandled(this), "establishing TLS");
        waitForConditionOrThrowConnectionException(() -> isSaslFeatureReceived(this), "SASL mechanisms stream feature from server");
        // The connection is marked connected only after TLS handling and the SASL feature are both
        // done.
        connected = true;
    }


    /**
     * Synchronized so two threads cannot both close and clear the same socket. Code 1000 is the
     * normal-closure code of the WebSocket protocol.
     */
    public final synchronized void closeWebSocket() {
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(1000, null);
            // Clearing the field makes any later callback from this socket fail the identity
            // checks in OpenCallback.
            webSocket = null;
        }
    }


    /**
     * OkHttp invokes these callbacks on its own threads, not on the thread that called
     * connectInternal.
     */
    public final class OpenCallback extends WebSocketListener {

        @Override
        public final void onOpen(WebSocket webSocket, Response response) {
            Logger.verbose(LOG_TAG, ">>>onOpen");
            lastException = null;
            opened = true;
            // Wakes the wait in connectInternal that was started after newWebSocket.
            notifyWaitingThreads();
        }

        // Each frame carries one or more top-level elements (RFC 7395).
        @Override
        public final void onMessage(WebSocket webSocket, String text) {
            try {
                // parsePackets rethrows every error unchecked through sneakyThrow, so the catch
                // below receives checked exceptions too.
                parsePackets(WebSocketConnection.this, text);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "onMessage - Exception ; " + e.getMessage());
                // A parse or protocol error is reported as a connection error to the listeners.
                notifyConnectionError(e);
            }
        }

        // A failure before the open ends the wait in connectInternal; after it, the connection is
        // reported lost so the reconnection manager takes over.
        @Override
        public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.warn(LOG_TAG, ">>>onFailure; " + t.getMessage());
            // Failures of a socket that is no longer the current one are ignored.
            if (webSocket != WebSocketConnection.this.webSocket) {
                return;
            }
            // OkHttp reports a Throwable; non-Exception errors are wrapped so they fit Smack's
            // exception fields.
            Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
            lastException = e;
            if (isConnected()) {
                notifyConnectionError(e);
            } else {
                setCurrentConnectionExceptionAndNotify(e);
            }
        }

        // A close frame from the server reaches onClosing only; onClosed follows once this side
        // closes too. So a server-initiated close is reported here.
        @Override
        public final void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.info(LOG_TAG, ">>>onClosing; " + code);
            if (webSocket == WebSocketConnection.this.webSocket && isConnected()) {
                notifyConnectionError(new IOException("Web socket closed; code " + code));
            }
        }

        @Override
        public final void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.info(LOG_TAG, ">>>onClosed; " + code);
        }
    }

    /**
     * A single listener instance serves every socket this connection creates, which is why the
     * callbacks compare sockets by identity.
     */
    public final OpenCallback openCallback = new OpenCallback();



    // Masks personal data in the XML before logging, unless verbose logging is enabled.
    public static String sanitizeForLog(String xml) {
        // With full logging enabled the text is returned unchanged, null included.
        if (Infrastructure.InstanceHolder.getInstance().getPlatformServices().getConfigStore().isFullLogEnabled()) {
            return xml;
        }

        if (xml == null) return null;

        String input = xml;

        // Each call gets the result of the previous one, so all masks accumulate on the same
        // string; only the entry element is passed true.
        input = SdpCleaner.maskElement("body", input, false);
        input = SdpCleaner.maskElement("content", input, false);
        input = SdpCleaner.maskElement("subject", input, false);
        input = SdpCleaner.maskElement("filename", input, false);
        input = SdpCleaner.maskElement("displayName", input, false);
        input = SdpCleaner.maskElement("entry", input, true);
        input = SdpCleaner.maskElement("name", input, false);
        input = SdpCleaner.maskElement("topic", input, false);
        input = SdpCleaner.maskElement("json", input, false);
        input = SdpCleaner.maskElement("callernumber", input, false);
        input = SdpCleaner.maskElement("displayname", input, false);
        input = SdpCleaner.maskElement("endpointTel", input, false);
        input = SdpCleaner.maskElement("lastMessageText", input, false);
        input = SdpCleaner.maskElement("caller", input, false);
        input = SdpCleaner.maskElement("callee", input, false);
        input = SdpCleaner.maskElement("room-name", input, false);
        input = SdpCleaner.maskElement("roomname", input, false);
        input = SdpCleaner.maskElement("creator-name", input, false);
        input = SdpCleaner.maskElement("requester-name", input, false);
        // Masks the name attribute on x, poll-info and room elements; the items node attribute is
        // masked last.
        input = SdpCleaner.maskAttribute("x", "name", input);
        input = SdpCleaner.maskAttribute("poll-info", "name", input);
        input = SdpCleaner.maskAttribute("room", "name", input);
        // These calls mask values by key name rather than by element.
        input = SdpCleaner.maskValue("topic", input);
        input = SdpCleaner.maskValue("displayname", input);
        input = SdpCleaner.maskValue("displayName", input);
        input = SdpCleaner.maskValue("firstName", input);
        input = SdpCleaner.maskValue("lastName", input);
        input = SdpCleaner.maskValue("endpointTel", input);
        input = SdpCleaner.maskValue("newEndpointTel", input);
        input = SdpCleaner.maskValue("calledDevice", input);
        input = SdpCleaner.maskValue("callingDevice", input);
        input = SdpCleaner.maskValue("number", input);
        input = SdpCleaner.maskValue("webinarname", input);
        input = SdpCleaner.maskValue("email", input);
        input = SdpCleaner.maskValue("firstname", input);
        input = SdpCleaner.maskValue("lastname", input);
        input = SdpCleaner.maskAttribute("items", "node", input);

        return input;
    }

    /**
     * Handles one received frame, which may contain several top-level elements. Handlers change
     * connection state and call notifyWaitingThreads to wake the waits in connectInternal,
     * loginInternal and maybeEnableCompression. Any exception leaves through sneakyThrow.
     */
    public static void parsePackets(WebSocketConnection connection, final String xml) {
        try {
            String mask = SdpCleaner.MASK;
            if (!xml.isEmpty())
                Logger.verbose(LOG_TAG, ">parsePackets; " + sanitizeForLog(xml));

            // Parsing does not start until the StreamIdSupplier condition holds.
            connection.waitFor(new StreamIdSupplier(connection));

            // A frame whose text contains type='webrtc-' is dropped whole, before any parsing.
            if (xml.contains("type='webrtc-'")) {
                Logger.verbose(LOG_TAG, "WebRtc Message received - Skip it / to manage later");
                return;
            }
            // Rewrites are textual and case-insensitive: type='management' is removed, and the
            // framing namespace is replaced so that, for example, <open
            // xmlns='urn:ietf:params:xml:ns:xmpp-framing' .../> is parsed under jabber:client.
            String cleaned = StringsKt.replace(xml, "type='management'", "", true);
            cleaned = StringsKt.replace(cleaned, "urn:ietf:params:xml:ns:xmpp-framing", "jabber:client", true);

            boolean isHeadline = cleaned.contains("type='headline'");

            // type='webrtc' is removed only when the frame contains no type='headline' anywhere,
            // so a headline frame keeps it.
            if (!isHeadline)
                cleaned = StringsKt.replace(cleaned, "type='webrtc'", "", true);

            XmlPullParser parser = PacketParserUtils.getParserFor(cleaned);
            connection.waitFor(new ProtocolSupplier(connection));

            // Only start tags are acted on. The stanza, nonza and stream management parsers read
            // their element to its end, so the loop next meets the following top-level element,
            // not its children.
            for (XmlPullParser.Event eventType = parser.getEventType(); eventType != XmlPullParser.Event.END_DOCUMENT; eventType = parser.next()) {

                switch (eventType) {
                    case START_ELEMENT: {
                        String name = parser.getName();
                        String namespace = parser.getNamespace();
                        if (name == null) {
                            break;
                        }
                        switch (name) {
                            case "stream":
                                connection.onStreamOpen(parser);
                                break;
                            case "features":
                                connection.parseFeaturesAndNotify(parser);
                                break;
                            // A proceed reply to StartTls is followed directly by a new stream
                            // open on the same socket.
                            case "proceed":
                                connection.sendStreamOpen();
                                break;
                            case "failure":
                                Logger.error(LOG_TAG, ">parsePackets; failure ELEMENT");
                                switch (namespace) {
                                    case "urn:ietf:params:xml:ns:xmpp-tls":
                                        // The exception leaves through sneakyThrow and is reported
                                        // by onMessage through notifyConnectionError.
                                        throw new SmackException.SmackMessageException("TLS negotiation has failed");


                                    case "http://jabber.org/protocol/compress":
                                        // Setting the exception and waking waiters makes the wait
                                        // in maybeEnableCompression end by throwing it.
                                        connection.currentSmackException = new SmackException.SmackMessageException("Could not establish compression");
                                        connection.notifyWaitingThreads();
                                        break;

                                    default:
                                        connection.parseAndProcessNonza(parser);
                                        break;
                                }

                                break;
                            // The stream restarts after compression is accepted; setting
                            // compressionActive lets isUsingCompression report true together with
                            // the chosen handler.
                            case "compressed":
                                connection.sendStreamOpen();
                                connection.compressionActive = true;
                                connection.notifyWaitingThreads();
                                break;
                            // A resume is accepted only when the server names the same session id
                            // this client sent.
                            case "resumed":
                                StreamManagement.Resumed resumed = ParseStreamManagement.resumed(parser);
                                if (!connection.smSessionId.equals(resumed.getPrevId())) {
                                    throw new StreamManagementException.StreamIdDoesNotMatchException(
                                            connection.smSessionId, resumed.getPrevId());
                                }

                                connection.smEnabled = true;
                                // Drops the stanzas the server confirmed. For example, with
                                // lastHandledCount 10 and a handled count of 12, the two oldest
                                // unacked stanzas are removed and the rest are resent below.
                                connection.processHandledCount(resumed.getHandledCount());

                                List<Stanza> stanzasToResend = new ArrayList<>(connection.unackedStanzas.size());
                                // The queue is emptied first because sendStanzaInternal re-adds
                                // each resent stanza to it through trackUnacknowledged.
                                connection.unackedStanzas.drainTo(stanzasToResend);

                                for (final Stanza stanza : stanzasToResend) {
                                    connection.sendStanzaInternal(stanza);
                                }

                                // One ack request follows the resent stanzas so the server
                                // confirms them promptly.
                                if (!stanzasToResend.isEmpty()) connection.packetWriter.enqueue(StreamManagement.AckRequest.INSTANCE);

                                // loginInternal waits on this state after sending its resume
                                // request.
                                connection.syncPointState = SyncPointState.successful;
                                connection.notifyWaitingThreads();
                                break;
                            case "enabled":
                                StreamManagement.Enabled enabled = ParseStreamManagement.enabled(parser);
                                if (enabled.isResumeSet()) {
                                    // Keeping the id makes isSmResumptionPossible true after a
                                    // later disconnect; without a resume attribute the id is
                                    // cleared so no resumption is attempted.
                                    connection.smSessionId = enabled.getId();

                                    if (StringUtils.isNullOrEmpty(connection.smSessionId)) {
                                        SmackException.SmackMessageException xmppException = new SmackException.SmackMessageException("Stream Management 'enabled' element with resume attribute but without session id received");
                                        connection.setCurrentConnectionExceptionAndNotify(xmppException);
                                        throw xmppException;
                                    }

                                    // Stored in seconds and used by isSmResumptionPossible as the
                                    // server's limit.
                                    connection.maxResumptionTime = enabled.getMaxResumptionTime();
                                } else {
                                    connection.smSessionId = null;
                                }
                                // Each new stream management session counts received stanzas from
                                // zero.
                                connection.handledStanzaCount = 0;

                                connection.smEnabled = true;
                                connection.notifyWaitingThreads();
                                break;
                            case "failed":
                                StreamManagement.Failed failed = ParseStreamManagement.failed(parser);
                                // During a resume attempt the failure is kept for loginInternal,
                                // which then falls back to a normal bind; at any other time it
                                // fails the connection.
                                if (connection.syncPointState == SyncPointState.request_sent) {
                                    connection.smFailed = failed;
                                    connection.notifyWaitingThreads();
                                } else {
                                    connection.setCurrentConnectionExceptionAndNotify(new XMPPException.FailedNonzaException(failed, failed.getStanzaErrorCondition()));
                                }
                                break;
                            case "a":
                                StreamManagement.AckAnswer ackAnswer = ParseStreamManagement.ackAnswer(parser);
                                connection.processHandledCount(ackAnswer.getHandledCount());
                                break;
                            case "r":
                                ParseStreamManagement.ackRequest(parser);
                                if (connection.smEnabled) {
                                    // The reply carries the number of stanzas handled so far;
                                    // putIfNotShutdown drops it when the writer queue is shut
                                    // down.
                                    StreamManagement.AckAnswer ack = new StreamManagement.AckAnswer(connection.handledStanzaCount);
                                    connection.packetWriter.outgoingQueue.putIfNotShutdown(ack);
                                } else {
                                    Logger.warn(LOG_TAG, "SM Ack Request received while SM is not enabled");
                                }
                                break;
                            case "open":
                                Logger.debug(LOG_TAG, ">parsePackets; open ELEMENT");
                                connection.onStreamOpen(parser);
                                break;
                            case "close":
                                Logger.warn(LOG_TAG, ">parsePackets; close ELEMENT");
                                // A close element resets the connection only when this side sent
                                // the close first in shutdown; otherwise it is logged.
                                if (connection.closing) {
                                    connection.resetConnection();
                                }
                                break;
                            case "error":
                                Logger.error(LOG_TAG, ">parsePackets; Error ELEMENT");
                                StreamError streamError = PacketParserUtils.parseStreamError(parser);
                                // Reaches notifyConnectionError in onMessage, and the listener
                                // registered in the constructor then drops the session id and
                                // unacked queue.
                                throw new XMPPException.StreamErrorException(streamError);
                            case "presence":
                            case "iq":
                            case "message":
                                try {
                                    connection.parseAndProcessStanza(parser);
                                } finally {
                                    // Counted in finally so the handled count matches what the
                                    // server sent even when processing throws; incrementHeight
                                    // wraps the counter as stream management counters do.
                                    connection.handledStanzaCount = SMUtils.incrementHeight(connection.handledStanzaCount);
                                }
                                break;
                            case "disconnect":
                                Logger.warn(LOG_TAG, ">parsePackets; disconnect ELEMENT");
                                // Reported as a connection error with no cause.
                                connection.notifyConnectionError(null);
                                break;
                            default:
                                // Unknown elements go to Smack's nonza handling.
                                connection.parseAndProcessNonza(parser);
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked exceptions included, without
            // declaring them.
            throw sneakyThrow(t);
        }
    }



    @Override
    public final synchronized void loginInternal(String username, String password, Resourcepart resource) throws XMPPException, SmackException, IOException, InterruptedException {
        Logger.verbose(LOG_TAG, ">loginInternal");

        // authenticate and afterFeaturesReceived set this again when the post-SASL features
        // arrive.
        saslDone = false;
        authenticate(username, password, webSocketConfig.getAuthzid(), null);

        waitForConditionOrThrowConnectionException(new ErrorSupplier(this), "compress features from server");

        maybeEnableCompression();

        syncPointState = SyncPointState.initial;
        smFailed = null;
        // Tried only while a session id is stored and the resumption window has not passed.
        if (isSmResumptionPossible()) {
            syncPointState = SyncPointState.request_sent;

            // Sends a resume request with the local handled count and the stored session id; the
            // resumed or failed branch in parsePackets ends the wait below.
            sendNonza(new CustomResume(handledStanzaCount, smSessionId));
            waitForConditionOrThrowConnectionException(new SyncPointSupplier(this),  "resume previous stream");
            // A successful resume skips resource binding, because the server keeps the earlier
            // session.
            if(syncPointState == SyncPointState.successful) {
                afterSuccessfulLogin(true);
                return;
            }
            Logger.verbose(LOG_TAG,"Stream resumption failed, continuing with normal stream establishment process: " + smFailed);
        }

        // From here a new stream management session is set up, if any.
        smEnabled = false;

        List<Stanza> previouslyUnackedStanzas = new LinkedList<>();
        if (unackedStanzas != null) {
            // Collected before the queue is nulled, so trackUnacknowledged stops tracking until
            // the writer creates a new queue when it sends the Enable nonza.
            unackedStanzas.drainTo(previouslyUnackedStanzas);
            smSessionId = null;
            unackedStanzas = null;
        }


        bindResourceAndEstablishSession(resource);


        boolean serverSupportsSM = hasFeature("sm", "urn:xmpp:sm:3") ;

        // useStreamManagement is a constant true, so this depends only on the server's feature.
        if (serverSupportsSM && useStreamManagement) {
            Logger.info(LOG_TAG, "Use StreamManagement");

            // The new session starts acknowledgements from zero, matching handledStanzaCount being
            // reset in the enabled branch.
            lastHandledCount = 0;
            // Requests resumption with no client time limit (smMaxTime is -1).
            sendNonza(new StreamManagement.Enable(resumeEnabled, smMaxTime));
            waitForConditionOrThrowConnectionException(new ReaderSupplier(this), "enabling stream mangement");


            synchronized (ackFilters) {
                // The default ack predicate is added only once, on the first enable; later logins
                // reuse it.
                if (ackFilters.isEmpty()) {
                    ackFilters.add(Predicate.forMessagesOrAfter5Stanzas());
                }
            }
        }


        // When dropped-stanza listeners exist they receive the old stanzas instead of having them
        // resent; otherwise each old stanza is sent again on the new session.
        if (!droppedStanzaListeners.isEmpty()) {
            for (Stanza stanza : previouslyUnackedStanzas) {
                for (StanzaListener listener : droppedStanzaListeners) {
                    try {
                        listener.processStanza(stanza);
                    } catch (InterruptedException | SmackException.NotConnectedException | SmackException.NotLoggedInException e) {
                        Logger.logThrowable("StanzaDroppedListener received exception", e);
                    }
                }
            }
        }
        else {
            for (Stanza stanza : previouslyUnackedStanzas) {
                sendStanzaInternal(stanza);
            }
        }

        afterSuccessfulLogin(false);
    }

    @Override
    public final void afterSuccessfulLogin(boolean resumed) throws SmackException.NotConnectedException, InterruptedException {
        // Cleared before the base class runs so the already-connected and already-logged-in checks
        // apply again.
        resumePending = false;
        super.afterSuccessfulLogin(resumed);
    }


    /**
     * Picks the first handler in SmackConfiguration's order whose method the server offers, sends
     * Compress and waits; the compressed or failure branch in parsePackets ends the wait.
     */
    public final void maybeEnableCompression() throws SmackException, InterruptedException, XMPPException {
        if (!webSocketConfig.isCompressionEnabled())
            return;

        // Without the server's compression feature nothing is sent and no warning is logged.
        Compress.Feature compression = getFeature(Compress.Feature.class);
        if (compression != null) {
            compressionHandler = null;
            for (XMPPInputOutputStream handler : SmackConfiguration.getCompressionHandlers()) {
                String method = handler.getCompressionMethod();
                if (compression.getMethods().contains(method)) {
                    compressionHandler = handler;
                    break;
                }
            }
            if (compressionHandler != null) {
                // Reset so isUsingCompression stays false until the server confirms with
                // compressed.
                compressionActive = false;
                sendNonza(new Compress(compressionHandler.getCompressionMethod()));
                waitForConditionOrThrowConnectionException(new FlagSupplier(this), "establishing stream compression");
            }
            else {
                Logger.warn(LOG_TAG,"Could not enable compression because no matching handler/method pair was found");
            }
        }
    }


    @Override
    public final boolean isSecureConnection() {
        return true;
    }

    @Override
    public final boolean isUsingCompression() {
        // Both a chosen handler and the server's confirmation are needed.
        return compressionHandler != null && compressionActive;
    }

    @Override
    public final void afterFeaturesReceived() throws SmackException.SecurityRequiredByServerException, SmackException.NotConnectedException, InterruptedException {
        StartTls startTlsFeature = getFeature(StartTls.class);
        if (startTlsFeature != null) {
            // A server that requires TLS while security is disabled fails the connection; waking
            // waiters lets the pending wait throw this exception.
            if (startTlsFeature.required() && webSocketConfig.getSecurityMode() == ConnectionConfiguration.SecurityMode.disabled) {
                SmackException.SecurityRequiredByServerException smExc = new SmackException.SecurityRequiredByServerException();
                currentSmackException = smExc;
                notifyWaitingThreads();
                throw smExc;
            }

            if (webSocketConfig.getSecurityMode() != ConnectionConfiguration.SecurityMode.disabled) {
                // When StartTls is sent, tlsHandled stays unset here; it is set on a later
                // features pass that carries no StartTls feature.
                sendNonza(new StartTls());
            } else {
                tlsHandled = true;
                notifyWaitingThreads();
            }
        }
        else {
            tlsHandled = true;
            notifyWaitingThreads();
        }

        if (isSaslAuthenticated()) {
            saslDone = true;
            notifyWaitingThreads();
        }
    }

    public boolean saslDone;

    /**
     * Volatile because the writer thread, the socket callback thread and login read it.
     */
    public volatile boolean smEnabled;
    /**
     * Null while stream management is off; the writer creates it with capacity 1024 when it sends
     * the Enable nonza.
     */
    public ArrayBlockingQueue<Stanza> unackedStanzas;
    /**
     * Moves from initial to request_sent when a resume is sent, and to successful when the server
     * confirms it.
     */
    public volatile SyncPointState syncPointState;
    public StreamManagement.Failed smFailed;

    /**
     * A value of 0 or less means no client-side limit in isSmResumptionPossible.
     */
    public final int smMaxTime = -1;

    public final boolean useStreamManagement = true;

    public final boolean resumeEnabled = true;

    /**
     * The server's last acknowledged count; processHandledCount computes new acknowledgements from
     * it.
     */
    public long lastHandledCount = 0;
    /**
     * Number of stanzas received in this stream management session, sent back in ack answers and
     * resume requests.
     */
    public long handledStanzaCount = 0;

    /**
     * Each listener here is called with every acknowledged stanza.
     */
    public final ConcurrentLinkedQueue<StanzaListener> incomingListeners = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<StanzaListener> droppedStanzaListeners = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by stanza id; a listener is removed when its stanza is acknowledged, so it fires once.
     */
    public final ConcurrentHashMap<String, StanzaListener> idListeners = new ConcurrentHashMap<>();

    public final void processHandledCount(long handledCount) throws StreamManagementException.StreamManagementCounterError {
        // calculateDelta allows for the counter wrapping. For example, lastHandledCount 10 and
        // handledCount 13 give 3, and the three oldest stanzas are taken from unackedStanzas in
        // send order.
        long ackedStanzasCount = SMUtils.calculateDelta(handledCount, lastHandledCount);
        // The list capacity is capped at Integer.MAX_VALUE because the delta is a long.
        final List<Stanza> ackedStanzas = new ArrayList<Stanza>(
                        ackedStanzasCount <= Integer.MAX_VALUE
                        ? (int) ackedStanzasCount
                        : Integer.MAX_VALUE);
        for (long i = 0; i < ackedStanzasCount; i++) {
            Stanza ackedStanza = unackedStanzas.poll();
            if (ackedStanza == null) {
                // The server acknowledged more stanzas than are queued; lastHandledCount is then
                // left unchanged.
                throw new StreamManagementException.StreamManagementCounterError(handledCount, lastHandledCount,
                                ackedStanzasCount,
                                ackedStanzas);
            }
            ackedStanzas.add(ackedStanza);
        }

        boolean atLeastOneStanzaAcknowledgedListener = false;
        // A background task is started only when some listener can receive an acknowledged stanza.
        if (!incomingListeners.isEmpty()) {
            atLeastOneStanzaAcknowledgedListener = true;
        }
        else {
            for (Stanza ackedStanza : ackedStanzas) {
                String id = ackedStanza.getStanzaId();
                if (id == null) {
                    continue;
                }
                if (idListeners.containsKey(id)) {
                    atLeastOneStanzaAcknowledgedListener = true;
                    break;
                }
            }
        }

        if (atLeastOneStanzaAcknowledgedListener) {
            // Listeners run on another thread so slow listeners do not hold up frame parsing.
            asyncGo(new Runnable() {
                @Override
                public void run() {
                    for (Stanza ackedStanza : ackedStanzas) {
                        for (StanzaListener listener : incomingListeners) {
                            try {
                                listener.processStanza(ackedStanza);
                            } catch (InterruptedException | SmackException.NotConnectedException | SmackException.NotLoggedInException e) {
                                Logger.logThrowable("Received exception", e);
                            }
                        }

                        String id = ackedStanza.getStanzaId();
                        if (StringUtils.isNullOrEmpty(id)) {
                            continue;
                        }
                        StanzaListener listener = idListeners.remove(id);
                        if (listener == null) {
                            continue;
                        }
                        try {
                            listener.processStanza(ackedStanza);
                        } catch (InterruptedException | SmackException.NotConnectedException | SmackException.NotLoggedInException e) {
                            Logger.logThrowable("Received exception", e);
                        }
                    }
                }
            });
        }
        // Updated only after every acknowledged stanza was removed.
        lastHandledCount = handledCount;
    }




    @Override
    public final void sendNonza(Nonza nonza) throws SmackException.NotConnectedException, InterruptedException {

        if (nonza.toXML(nonza.getNamespace()) != null) {
            Logger.info(LOG_TAG, ">send; " + nonza.toXML(nonza.getNamespace()).toString());
        }
        packetWriter.enqueue(nonza);
    }


    @Override
    public final synchronized void instantShutdown() {
        resetConnection();
    }

    // Shuts down and lets the ReconnectionManager's listener start a new connection.
    public final synchronized void forceReconnection() {
        resumePending = false;
        instantShutdown();
        for (ConnectionListener listener : connectionListeners) {
            if (listener.getClass().getEnclosingClass() == ReconnectionManager.class) {
                listener.connectionClosedOnError(null);
            }
        }
    }

    // Stops the writer and the web socket; keeps the session state when the stream can still be resumed.
    public final void resetConnection() {
        // The writer is shut down only once; shutdownTime also starts the resumption window.
        if (packetWriter.shutdownTime == null) {
            Logger.debug(LOG_TAG, "PacketWriter shutdown()");
            packetWriter.shutdownRequested = true;
            packetWriter.outgoingQueue.shutdown();
            packetWriter.shutdownTime = System.currentTimeMillis();
            Logger.debug(LOG_TAG, "PacketWriter has been shut down");
        }
        try {
            closeWebSocket();
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "shutdown", e);
        }
        setWasAuthenticated();
        // A second reset while a resume is pending returns here, leaving the connected and
        // authenticated flags as they are.
        if (resumePending) {
            return;
        }
        // Right after shutdown the window is open, so this is true whenever a session id exists;
        // without one the id is cleared and state is fully reset.
        resumePending = isSmResumptionPossible();
        if (!resumePending) {
            smSessionId = null;
        }
        authenticated = false;
        connected = false;
        reader = null;
        writer = null;
        // Smack's initState resets the connection's internal wait states for the next connect.
        initState();
    }

    /**
     * One writer lives for the whole connection; connectInternal restarts its queue on each
     * reconnect.
     */
    public final WebSocketConnection.PacketWriter packetWriter = new WebSocketConnection.PacketWriter();

    public boolean streamOpenSent;

    @Override
    public final void sendStreamOpen() throws SmackException.NotConnectedException, InterruptedException {
        Nonza openStream = new Nonza() {
            @Override
            public CharSequence toXML(XmlEnvironment enclosing) {
                StringBuilder sb = new StringBuilder();
                sb.append("<open xmlns='urn:ietf:params:xml:ns:xmpp-framing' ");
                sb.append("to='").append(webSocketConfig.getXMPPServiceDomain()).append("' ");
                sb.append("version='1.0'/>");
                return sb;
            }

            @Override
            public String getElementName() {
                return "open";
            }

            @Override
            public String getNamespace() {
                return "urn:ietf:params:xml:ns:xmpp-framing";
            }
        };

        Logger.info(LOG_TAG, ">openStream");
        // Cleared so a close element received later is not taken as the reply to a close this side
        // sent.
        closing = false;
        sendNonza(openStream);
        streamOpenSent = true;
        notifyWaitingThreads();
    }
    /**
     * Set by shutdown; parsePackets resets the connection on a close element only when it is true.
     */
    public boolean closing;

    private final List<ConnectionListener> listenersBeforeShutdown = new ArrayList<>();

    /**
     * Static accessors give the waits in connectInternal a condition to poll.
     */
    public static Boolean isTlsHandled(WebSocketConnection connection) {
        return connection.tlsHandled;
    }

    public static Boolean isSaslFeatureReceived(WebSocketConnection connection) {
        return connection.saslFeatureReceived;
    }

    public final boolean isSyncPointSuccessful() {
        return syncPointState == SyncPointState.successful;
    }

    public final void firePacketSending(Stanza stanza) {
        firePacketSendingListeners(stanza);
    }

    public static void markDisconnected(WebSocketConnection connection) {
        connection.connected = false;
    }

    @Override
    public final void shutdown() {

        if (smEnabled) {
            try {
                StreamManagement.AckAnswer ack = new StreamManagement.AckAnswer(handledStanzaCount);
                packetWriter.outgoingQueue.putIfNotShutdown(ack);
            } catch (InterruptedException e) {
                Logger.warn(LOG_TAG, "Can not send final SM ack as connection is not connected", e);
            }
        }

        try {
            Logger.info(LOG_TAG, ">closeStream");
            closing = true;

            sendNonza(new CloseNonza());

        } catch (Exception e) {
            Logger.error(LOG_TAG, "Error while closing the stream: ", e);
        }
        // Listeners are cleared after the close is queued, so no close or error callbacks reach
        // them afterwards. They are restored when the connection is connected again.
        listenersBeforeShutdown.addAll(connectionListeners);
        connectionListeners.clear();
    }

    @Override
    public final void throwAlreadyConnectedExceptionIfAppropriate()
                    throws SmackException.AlreadyConnectedException {
        // While a resume is pending, connect and login may be called again on a connection that
        // still reports connected or authenticated.
        if (isConnected() && !resumePending) {
            throw new SmackException.AlreadyConnectedException();
        }
    }

    @Override
    public final void throwAlreadyLoggedInExceptionIfAppropriate()
                    throws SmackException.AlreadyLoggedInException {
        if (isAuthenticated() && !resumePending) {
            throw new SmackException.AlreadyLoggedInException();
        }
    }

    @Override
    public final void throwNotConnectedExceptionIfAppropriate()
                    throws SmackException.NotConnectedException {
        PacketWriter writerToCheck = packetWriter;
        if (writerToCheck == null) {
            throw new SmackException.NotConnectedException();
        }
        // Throws only when the writer is shut down and the session can no longer be resumed.
        writerToCheck.checkConnected();
    }

    private static final String LOG_TAG = "XMPPWebSocketConnection";

    public boolean compressionActive;

    public WebSocketConnection(XmppWebSocketConfiguration webSocketConfig) {
        super(webSocketConfig);
        this.webSocketConfig = webSocketConfig;

        // Stream errors and stream management errors discard the session so the next login binds
        // anew instead of trying to resume.
        addConnectionListener(new ConnectionListener() {

            @Override
            public void connectionClosedOnError(Exception e) {
                if (e instanceof XMPPException.StreamErrorException || e instanceof StreamManagementException) {
                    smSessionId = null;
                    unackedStanzas = null;
                }
            }
        });
    }

    /**
     * Owns the outgoing queue and the sender thread; elements are written one at a time through a
     * single-thread executor, so sends keep submission order.
     */
    public final class PacketWriter {

        /**
         * Holds up to 500 elements with fair ordering; put blocks when it is full.
         */
        public final ArrayBlockingQueueWithShutdown<Element> outgoingQueue = new ArrayBlockingQueueWithShutdown<Element>(500, true);
        public final ExecutorService executor = Executors.newFixedThreadPool(1);

        public volatile boolean shutdownRequested;

        /**
         * Null while the writer runs; set by resetConnection to the shutdown time in milliseconds.
         */
        public volatile Long shutdownTime = null;

        public final String writerName;

        public PacketWriter() {
            this.writerName = "Smack Writer (" + getConnectionCounter() + ")";
        }

        /**
         * Empties the outgoing queue into unackedStanzas so the stanzas can be resent on resume.
         * Nonzas are dropped; when the unacked queue is full, the remaining elements are logged
         * and lost.
         */
        public final void moveToUnacked() {
            final List<Element> drained = new ArrayList<Element>(outgoingQueue.size());
            outgoingQueue.drainTo(drained);
            for (int i = 0; i < drained.size(); i++) {
                Element queuedElement = drained.get(i);
                if (unackedStanzas.remainingCapacity() == 0) {
                    final String message = "Some stanzas may be lost as not all could be drained to the unacknowledged stanzas queue";
                    final StreamManagementException.UnacknowledgedQueueFullException exception = StreamManagementException.UnacknowledgedQueueFullException.newWith(i, drained, unackedStanzas);
                    Logger.warn(LOG_TAG, message, exception);
                    return;
                }
                if (queuedElement instanceof Stanza) {
                    Stanza stanza = (Stanza) queuedElement;
                    unackedStanzas.add(stanza);
                }
            }
        }

        public final void enqueue(TopLevelStreamElement element) throws SmackException.NotConnectedException, InterruptedException {
            // Checked again after an interrupted put so a shutdown during the blocking put
            // surfaces as NotConnectedException.
            checkConnected();
            try {
                outgoingQueue.put(element);
            } catch (InterruptedException e) {
                checkConnected();
                throw e;
            }
        }

        /**
         * Records a sent stanza for stream management; it does nothing when the queue is null or
         * the element was not a stanza.
         */
        public final void trackUnacknowledged(Stanza stanza) throws IOException {
            ArrayBlockingQueue<Stanza> queue = unackedStanzas;
            if (queue != null && stanza != null) {
                // When the queue holds exactly 307 stanzas, an ack request is submitted straight
                // to the executor, bypassing outgoingQueue.
                if (queue.size() == 307) {
                    StreamManagement.AckRequest ackRequest = StreamManagement.AckRequest.INSTANCE;
                    SendPacketRunnable send  = new SendPacketRunnable(this, ackRequest);

                    executor.submit(send);
                }
                try {
                    // Blocks when 1024 stanzas are unacknowledged; an interrupt here becomes
                    // IllegalStateException.
                    unackedStanzas.put(stanza);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        // Sends one queued element per pass; while shut down, flushes the queue or keeps its stanzas for resumption.
        public static void writePackets(PacketWriter writer) {
            Logger.info(LOG_TAG, ">writePackets");

            while (true) {
                try {
                    if (writer.shutdownTime == null) {

                        if (writer.connection().webSocket != null) {

                            ArrayBlockingQueueWithShutdown<Element> queue = writer.outgoingQueue;
                            Stanza packet = null;
                            Element element;
                            try {
                                // Blocks until an element arrives; an interrupt after the queue is
                                // shut down is not logged and yields null.
                                element = queue.take();
                            } catch (InterruptedException e) {
                                if (!queue.isShutdown()) {
                                    final String message = "Writer thread was interrupted. Don't do that. Use disconnect() instead.";
                                    Logger.warn(LOG_TAG, message, e);
                                }
                                element = null;
                            }

                            if (element == null) {
                                continue;
                            }

                            if (element instanceof Stanza) {
                                packet = (Stanza) element;
                            } else if (element instanceof StreamManagement.Enable) {
                                // The queue is created before the Enable nonza is sent, so stanzas
                                // written after it are tracked.
                                writer.connection().unackedStanzas = new ArrayBlockingQueue<>(1024);
                            }
                            // The stanza is recorded as unacknowledged before its send is
                            // submitted.
                            writer.trackUnacknowledged(packet);
                            String eltxt = element.toXML().toString();
                            String mask = SdpCleaner.MASK;

                            if (eltxt != null && !eltxt.isEmpty())
                                Logger.verbose(LOG_TAG, "writePackets; " + sanitizeForLog(eltxt));
                            SendPacketRunnable send = new SendPacketRunnable(writer, element);
                            writer.executor.submit(send);

                            if (packet != null) {
                                writer.connection().firePacketSendingListeners(packet);
                            }
                            continue;
                        }
                    }
                    else if (!writer.shutdownRequested) {
                        try {
                            while(!writer.outgoingQueue.isEmpty()){
                                Element element = writer.outgoingQueue.remove();
                                if (element instanceof Stanza) {
                                    Stanza packet = (Stanza) element;
                                    writer.trackUnacknowledged(packet);
                                }
                                Logger.verbose(LOG_TAG, "writePackets; " + sanitizeForLog(element.toXML().toString()));
                                SendPacketRunnable send = new SendPacketRunnable(writer, element);
                                writer.executor.submit(send);
                            }
                        } catch (Exception e) {
                            Logger.warn(LOG_TAG, "Exception flushing queue during shutdown, ignore and continue", e);
                        }
                        writer.outgoingQueue.clear();
                    }
                    else if (writer.shutdownRequested && writer.connection().smEnabled) {
                        // With shutdown requested and stream management on, pending elements are
                        // kept in unackedStanzas for a later resume.
                        writer.moveToUnacked();
                    }
                }
                catch (Exception e) {
                    // Errors are reported as connection errors only while the writer is running;
                    // after shutdown they are logged at debug level.
                    if (writer.shutdownTime == null && !writer.outgoingQueue.isShutdown()) {
                        writer.connection().notifyConnectionError(e);
                    }
                    else {
                        Logger.debug(LOG_TAG, "Ignoring Exception in writePackets()", e);
                    }
                }
                return;
            }
        }

        public final void checkConnected() throws SmackException.NotConnectedException {
            boolean done = shutdownTime != null;
            if (done) {
                boolean smResumptionPossible = isSmResumptionPossible();

                if (!smResumptionPossible) {
                    throw new SmackException.NotConnectedException(WebSocketConnection.this, "done=" + done + " smResumptionPossible="
                            + smResumptionPossible);
                }
            }
        }

        final WebSocketConnection connection() {
            return WebSocketConnection.this;
        }
    }


    /**
     * The server's limit in seconds from the enabled element; -1 means none was given.
     */
    public int maxResumptionTime = -1;
    /**
     * True while a shut-down connection may still be resumed; it relaxes the already-connected
     * checks.
     */
    public boolean resumePending = false;
    public String smSessionId;


    /**
     * Resumption needs a session id and, after shutdown, a time inside the window. For example,
     * with a server limit of 300 s and shutdown at time T, it is possible until T + 300000 ms; the
     * long multiplication keeps Integer.MAX_VALUE seconds from overflowing.
     */
    public final boolean isSmResumptionPossible() {
        if (smSessionId == null)
            return false;

        final Long shutdownTimestamp = packetWriter.shutdownTime;
        if (shutdownTimestamp == null)
            return true;

        long current = System.currentTimeMillis();

        int clientResumptionTime = smMaxTime <= 0 ? Integer.MAX_VALUE : smMaxTime;
        int serverResumptionTime = maxResumptionTime > 0 ? maxResumptionTime : Integer.MAX_VALUE;
        long resumptionTime = Math.min(clientResumptionTime, serverResumptionTime) * 1000L;

        return current <= shutdownTimestamp + resumptionTime;
    }

    @Override
    public final void sendStanzaInternal(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        packetWriter.enqueue(stanza);

        if (smEnabled) {
            for (StanzaFilter requestAckPredicate : ackFilters) {
                if (requestAckPredicate.accept(stanza)) {
                    packetWriter.enqueue(StreamManagement.AckRequest.INSTANCE);
                    break;
                }
            }
        }

    }

    /**
     * Keeps filters in insertion order without duplicates; loginInternal adds the default under
     * its lock.
     */
    public final LinkedHashSet<StanzaFilter> ackFilters = new LinkedHashSet<>();

    /**
     * The unchecked cast is erased at runtime, so the original throwable is thrown as is; the
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
