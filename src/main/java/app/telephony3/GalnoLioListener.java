/*
 * Dispatches incoming messages that carry a GalnoLioExtension according to their action string.
 * Update and delete each launch a coroutine on the infrastructure services scope with the manager
 * and the extension. Create converts the extension into a GalnoLioEntity; if the key's origin is
 * SHARED, it first removes any entry with that key id from the manager's matching state list, and
 * then launches a coroutine to process the key. Messages without the extension, with a null action
 * or with any other action are ignored. Work is launched rather than awaited, so processStanza
 * returns before it finishes.
 */
package app.telephony3;

import app.telephony2.GalnoLioEntity;
import app.telephony3.model.KeyType;
import featurecode.SpeedDial;
import featurecode.FeatureCode;

import com.torvitec.infra.xmpp.packetextension.managementreceipt.GalnoLioExtension;

import infrastructure.Infrastructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public final class GalnoLioListener implements StanzaListener {

    public final GalnoLioManager manager;

    public GalnoLioListener(GalnoLioManager galnoLioManager) {
        this.manager = galnoLioManager;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        Intrinsics.checkNotNullParameter(stanza, "packet");
        GalnoLioExtension tke = ((Message) stanza).getExtension(GalnoLioExtension.class);
        if (tke != null) {
            String action = tke.getAction();
            if (action != null) {
                // The action's hash picks a branch and equals then confirms the exact text, so a
                // different string with a colliding hash still ends in a plain return.
                int hashCode = action.hashCode();
                GalnoLioManager galnoLioManager;
                if (hashCode != -1352294148) {
                    if (hashCode != -1335458389) {
                        // An update action hands the whole extension to
                        // processReceiptAckCoroutine.
                        if (hashCode == -838846263 && action.equals("update")) {
                            galnoLioManager = this.manager;
                            BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> ProcessReceiptAckCoroutineKt.processReceiptAckCoroutine(manager, tke, continuation));
                            return;
                        } else {
                            return;
                        }
                    } else if (action.equals("delete")) {
                        galnoLioManager = this.manager;
                        BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> ProcessReceiptCoroutineKt.processReceiptCoroutine(manager, tke, continuation));
                        return;
                    } else {
                        return;
                    }
                } else if (action.equals("create")) {
                    GalnoLioEntity keyObj = tke.toKey();
                    String keyId = keyObj.getKeyId();
                    // Only SHARED keys are pruned from local state before processing; keys of
                    // other origins go straight to processKeyCoroutine.
                    if (keyObj.getOrigin() == KeyType.SHARED) {
                        GalnoLioManager galnoLioManager2;
                        Iterable keyList;
                        ArrayList arrayList;
                        Iterator it;
                        Object element;
                        MutableStateFlow speedDials;
                        Object current;
                        // Drop the entries referring to the created key, retrying until the state update succeeds
                        switch (keyObj.getType()) {
                            case FEATURE_CODE:
                                galnoLioManager2 = this.manager;
                                // Feature codes are held in the telephony keys state, and each
                                // element is cast to FeatureCode.
                                MutableStateFlow keys = galnoLioManager2.getTelephonyKeysState();
                                while (true) {
                                    Object value = keys.getValue();
                                    keyList = (List) value;
                                    arrayList = new ArrayList();
                                    it = keyList.iterator();
                                    while (it.hasNext()) {
                                        Object next = it.next();
                                        FeatureCode key = (FeatureCode) next;
                                        if (!(Intrinsics.areEqual(key.getId(), keyId))) {
                                            arrayList.add(next);
                                        }
                                    }
                                    // compareAndSet fails if another thread replaced the list
                                    // after getValue, and the filter then reruns on the newer
                                    // list. For example, if [A, B] became [A, B, C] in the
                                    // meantime, the retry stores [A, B, C] minus the entry with
                                    // this key id.
                                    if (keys.compareAndSet(value, arrayList)) break;
                                }
                                break;
                            case SPEED_DIAL:
                                galnoLioManager2 = this.manager;
                                // Speed dials are held in the shareable keys state instead, and
                                // each element is cast to SpeedDial.
                                speedDials = galnoLioManager2.getShareableKeysState();
                                while (true) {
                                    current = speedDials.getValue();
                                    keyList = (List) current;
                                    // A fresh list is built on each attempt, even when no entry
                                    // matches the key id.
                                    arrayList = new ArrayList();
                                    it = keyList.iterator();
                                    while (it.hasNext()) {
                                        element = it.next();
                                        if (!(Intrinsics.areEqual(((SpeedDial) element).getId(), keyId))) {
                                            arrayList.add(element);
                                        }
                                    }
                                    if (speedDials.compareAndSet(current, arrayList)) break;
                                }
                                break;
                            default:
                                // Any other key type throws here, so the key-processing coroutine
                                // below is never launched for it.
                                throw new NoWhenBranchMatchedException();
                        }
                    }
                    // The launch comes after pruning, so for SHARED keys the entry with this id is
                    // already gone from state when processing begins.
                    BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> ProcessKeyCoroutineKt.processKeyCoroutine(manager, keyObj, continuation));
                    return;
                } else {
                    return;
                }
            } else { return; }
        }
        return;
    }
}
