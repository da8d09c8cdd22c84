/*
 * Stanza listener that routes by kind: kind 0 treats the stanza as a Message of routing-state
 * updates for a RoutingManager, and any other kind forwards it to a RoomManager. For kind 0 each
 * known extension is checked in turn and handled independently, so one message can update several
 * flows. Most updates run inline, while forward status retrieval and routine fetching are launched
 * as coroutines in the Infrastructure services scope. Messages carrying a delay element are
 * ignored whole.
 */
package app.routing;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension;
import com.torvitec.infra.xmpp.packetextension.overflow.OverflowUpdateExtension;
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionForwardedExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.CliExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.ClirExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.PersonalRoutineExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.RoutingExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.TelephonyExtension;

import app.room2.RoomManager;

import datamodel.Routine;

import infrastructure.Infrastructure;

import java.util.Map;

import list.ArrayItemList;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;


public final class SyncMessageListener implements StanzaListener {

    /**
     * 0 selects RoutingManager handling and every other value sends the stanza to RoomManager, so
     * target must match the kind.
     */
    public final int kind;
    public final Object target;

    public SyncMessageListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void processStanza(final Stanza stanza) {
        switch(kind) {
            case 0:
                final RoutingManager mgr = (RoutingManager) target;
                final Message message = (Message) stanza;

                final MutableStateFlow overflow = mgr.getOverflowEnabled();
                final ArrayItemList<Routine> routinesMap = mgr.stateHolder;

                // urn:xmpp:delay marks delayed delivery, so stored or replayed messages change no
                // state.
                final ExtensionElement delayed = message.getExtension("urn:xmpp:delay");
                if (delayed != null) {
                    return;
                }

                final CallServiceExtension callService = message.getExtension(CallServiceExtension.class);

                if (callService != null) {
                    // Nomadic status updates the forward number first, publishes to the forward
                    // state only while the feature config is pending, re-registers with media
                    // pillars when the local number matches, and then rechecks automatic VoIP.
                    final NomadicStatus nomadic = callService.getNomadicStatus();
                    if (nomadic != null) {
                        mgr.updateForwardNumber(nomadic);
                        if (mgr.getFeatureConfig().isPending()) {
                            final MutableStateFlow forwardState = mgr.getForwardState();
                            forwardState.setValue(nomadic);
                        }

                        Logger.e("RoutingMgr", "Nomadic activated: " + nomadic.modeActivated + " to: " + nomadic.destination);

                        if (mgr.isSameLocalNumber()) {
                            mgr.registerWithMediaPillars();
                        }
                        mgr.checkAutomaticVoIPActivation();
                    }

                    final ForwardStatus forwardStatus = callService.getForwarding();
                    if (forwardStatus != null) {
                        mgr.handleForwardActivation(forwardStatus);
                    }

                    // The secret identity value goes into the flow named overflow; a Clir
                    // extension later in the same message writes that same flow and so wins.
                    final Boolean overflowEnabled = callService.getSecretIdentity();
                    if (overflowEnabled != null) {
                        overflow.setValue(overflowEnabled);
                    }

                    // Ringing-activated sets the routing enabled flow; absent values leave each
                    // flow as it was.
                    final Boolean twinSetActive = callService.getRingingActivated();
                    if (twinSetActive != null) {
                        final MutableStateFlow routing = mgr.getRoutingEnabled();
                        routing.setValue(twinSetActive);
                    }
                }

                final TelephonyExtension telephony = message.getExtension(TelephonyExtension.class);
                if (telephony != null && telephony.getForwardUpdated()) {
                    // Retrieval runs asynchronously; this listener returns before the new forward
                    // status is known.
                    BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new ForwardStatusRetrieval(mgr).run(continuation));
                }

                final OverflowUpdateExtension overflowUpdate = message.getExtension(OverflowUpdateExtension.class);
                if (overflowUpdate != null && overflowUpdate.getOverflowUpdated()) {
                    // Overflow status is refetched inline, unlike the forward status retrieval
                    // above.
                    mgr.retrieveOverflowStatus();
                }

                final RoutingExtension routing = message.getExtension(RoutingExtension.class);
                if (routing != null) {
                    // Writes the routing value straight into nomadicStatus, separate from the
                    // call-service nomadic handling above.
                    mgr.nomadicStatus.setValue(routing.routing);
                }

                final CliExtension cli = message.getExtension(CliExtension.class);
                if (cli != null) {
                    mgr.retrieveCliOptions();
                }

                final ClirExtension clir = message.getExtension(ClirExtension.class);
                if (clir != null) {
                    overflow.setValue(clir.getActive());
                }

                final PersonalRoutineExtension routine = message.getExtension(PersonalRoutineExtension.class);
                if (routine != null) {
                    final String routineId = routine.routineId;
                    final String action = routine.action;
                    // Messages missing either the routine ID or the action are ignored, as are
                    // actions other than the four listed.
                    if (routineId != null && action != null) {
                        boolean needsRefresh = false;
                        switch (action) {
                            // create and update both only set needsRefresh, which leads to a fetch
                            // of that routine below.
                            case "create":
                                needsRefresh = true;
                                break;
                            case "update":
                                needsRefresh = true;
                                break;
                            case "delete":
                                // Iterating a snapshot lets matching routines be removed during
                                // the loop; every routine with that ID is removed.
                                for (final Routine r : routinesMap.snapshot()) {
                                    if (Intrinsics.areEqual(r.getRoutineId(), routineId)) {
                                        routinesMap.remove(r);
                                    }
                                }
                                break;
                            case "activate":
                                // Activation is exclusive: the named routine becomes active and
                                // every other one inactive, followed by a single change
                                // notification; an unknown ID leaves all inactive.
                                for (final Routine personalRoutine : routinesMap.snapshot()) {
                                    personalRoutine.setActive(routineId.equals(personalRoutine.getRoutineId()));
                                }
                                routinesMap.notifyChanged();
                                break;
                            default:
                        }

                        if (needsRefresh) {
                            BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> new ProcessMessageFetch(mgr, routineId).run(continuation));
                        }
                    }
                }

                // Wraps a nested call service; only its forwarding status is kept, keyed by the
                // sender bare JID from its delay information.
                final SupervisionForwardedExtension forwarded = message.getExtension(SupervisionForwardedExtension.class);
                if (forwarded != null) {
                    final CallServiceExtension forwardedService = forwarded.callService;
                    if (forwardedService != null) {
                        ForwardStatus forwardStatus2 = forwardedService.getForwarding();
                        if (forwardStatus2 != null) {
                            BareJid fromJid = null;
                            try {
                                // If the delay sender cannot be parsed the exception is swallowed
                                // and fromJid stays null, so the entry is stored under the key
                                // null.
                                fromJid = JidCreate.bareFrom(forwarded.getDelayInformation().getFrom());
                            } catch (final XmppStringprepException e) {
                            }
                            final MutableStateFlow stateMap = mgr.getStateMap();

                            Map<String, ForwardStatus> previous;
                            Map updated;
                            // Lock-free update: build a new map with this sender's entry added or
                            // replaced, and retry if another writer changed the flow between read
                            // and compareAndSet, so concurrent updates are not lost.
                            do {
                                previous = (Map<String, ForwardStatus>) stateMap.getValue();
                                updated = MapsKt.plus(previous, new Pair(String.valueOf(fromJid), forwardStatus2));
                            } while (!stateMap.compareAndSet(previous, updated));
                        }
                    }
                }
                break;
            default:
                ((RoomManager) target).handleStanza(stanza);
        }
    }
}
