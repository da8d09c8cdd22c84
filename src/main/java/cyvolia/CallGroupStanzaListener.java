/*
 * Applies call-group and supervision updates pushed in XMPP messages to the shared CallGroupMgr.
 * Each message is checked in turn for five extensions, and one message may trigger several
 * branches. Member changes are written straight into the manager's group objects and followed by
 * notifyListeners. Blacklist and hunting-group changes are refetched on coroutines launched in the
 * infrastructure's services scope, so processStanza returns before those fetches finish.
 */
package cyvolia;

import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.CallGroupExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.CallGroupExtensionNotification;
import com.torvitec.infra.xmpp.packetextension.telephony.SupervisionGroupExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.SupervisionSettingsExtension;

import infrastructure.Infrastructure;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CallGroupStanzaListener implements StanzaListener {
    public final CallGroupMgr callGroupMgr;

    public CallGroupStanzaListener(CallGroupMgr callGroupMgr) {
        this.callGroupMgr = callGroupMgr;
    }

    @Override // org.jivesoftware.smack.StanzaListener
    public final void processStanza(Stanza stanza) {
        CallGroupMgr callGroupMgr = this.callGroupMgr;
        // Every stanza is cast to Message, so this listener must receive only message stanzas;
        // anything else throws ClassCastException.
        Intrinsics.checkNotNullParameter(stanza, "packet");
        Message message = (Message) stanza;
        // Messages carrying a delay extension are ignored entirely, so none of the branches below
        // run for them.
        if (message.getExtension("urn:xmpp:delay") == null) {
            CallGroupExtension callGroupExtension = (CallGroupExtension) message.getExtension(CallGroupExtension.class);
            if (callGroupExtension != null) {
                String groupId = callGroupExtension.groupId;
                // A missing required field throws UninitializedPropertyAccessException here; the
                // throw null after it is never reached.
                if (groupId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("groupId");
                    throw null;
                }
                // This may be null for an unknown group id, in which case a member-updated event
                // changes nothing and sends no notification.
                CallGroup callGroup = callGroupMgr.getGroupById(groupId);
                String event = callGroupExtension.event;
                if (event == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("event");
                    throw null;
                } else if (event.equals("member-updated")) {
                    CallGroupMember callGroupMember = null;
                    if (callGroup != null) {
                        String memberId = callGroupExtension.memberId;
                        if (memberId == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("memberId");
                            throw null;
                        }
                        callGroupMember = callGroup.getMember(memberId);
                    }
                    if (callGroupMember != null) {
                        String memberStatus = callGroupExtension.memberStatus;
                        if (memberStatus == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("memberStatus");
                            throw null;
                        }
                        callGroupMember.status = memberStatus;
                        // Roles are replaced by the extension's list as a whole; a null list makes
                        // the parameter check throw.
                        ArrayList<String> roles = callGroupExtension.roles;
                        Intrinsics.checkNotNullParameter(roles, "<set-?>");
                        callGroupMember.roles = roles;
                        Number position = callGroupExtension.position;
                        // A null position leaves the member order as it is.
                        if (position != null) {
                            int intValue = position.intValue();
                            // The position is 1-based; move the member there if it is elsewhere
                            synchronized (callGroup.members) {
                                int currentIndex = callGroup.members.indexOf(callGroupMember);
                                int newIndex = intValue - 1;
                                // Out-of-range positions are ignored. Removing before inserting is
                                // valid because newIndex is below the old size, so it is at most
                                // the size after removal. For example, a member at index 0 of five
                                // with position 3 is removed, then inserted at index 2.
                                if (currentIndex >= 0 && newIndex >= 0 && newIndex < callGroup.members.size() && currentIndex != newIndex) {
                                    callGroup.members.remove(currentIndex);
                                    callGroup.members.add(newIndex, callGroupMember);
                                }
                            }
                        }
                        // Runs after status and roles are written, whether or not the member
                        // moved.
                        callGroupMgr.notifyListeners();
                    }
                } else if (event.equals("group-updated")) {
                    callGroupMgr.onConnectionReady();
                }
            }
            CallGroupExtensionNotification callGroupExtensionNotification = (CallGroupExtensionNotification) message.getExtension(CallGroupExtensionNotification.class);
            if (callGroupExtensionNotification != null) {
                String action = callGroupExtensionNotification.action;
                if (action == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("action");
                    throw null;
                } else if (action.equals("incoming-blacklist-updated")) {
                    BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new FetchBlockedNumbersTask(callGroupMgr, callGroupExtensionNotification.groupId).run((Continuation) continuation));
                }
            }
            CallServiceExtension callServiceExtension = (CallServiceExtension) message.getExtension(CallServiceExtension.class);
            // A non-null hunting-group value, whatever it is, refetches the session user's own
            // contact by id, asynchronously.
            if (callServiceExtension != null && callServiceExtension.getInHuntingGroup() != null) {
                BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> Infrastructure.InstanceHolder.getInstance().getContactCacheMgr().fetchContactById(callGroupMgr.getSession().getUser().getId(), (Continuation) continuation));
            }
            SupervisionGroupExtension supervisionGroupExtension = (SupervisionGroupExtension) message.getExtension(SupervisionGroupExtension.class);
            if (supervisionGroupExtension != null) {
                // Unlike the branch above, group id, event and member id are not checked for null
                // here.
                CallGroup supervisionGroup = callGroupMgr.getGroupById(supervisionGroupExtension.groupId);
                // Only fields present in the extension are written, so an updated event can change
                // one attribute and keep the rest; areEqual treats a null event as different.
                if (Intrinsics.areEqual(supervisionGroupExtension.event, "updated")) {
                    CallGroupMember callGroupMember2 = null;
                    if (supervisionGroup != null) {
                        callGroupMember2 = supervisionGroup.getMember(supervisionGroupExtension.memberId);
                    }
                    if (callGroupMember2 != null) {
                        String supervisionStatus = supervisionGroupExtension.supervisionStatus;
                        if (supervisionStatus != null) {
                            callGroupMember2.supervisionStatus = supervisionStatus;
                        }
                        String memberStatus = supervisionGroupExtension.memberStatus;
                        if (memberStatus != null) {
                            callGroupMember2.status = memberStatus;
                        }
                        String supervised = supervisionGroupExtension.supervised;
                        if (supervised != null) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // any other text sets false.
                            callGroupMember2.supervised = Boolean.parseBoolean(supervised);
                        }
                        String roles = supervisionGroupExtension.roles;
                        if (roles != null) {
                            // Roles arrive as one comma-separated string; for example,
                            // "agent,supervisor" becomes a two-element list.
                            callGroupMember2.roles = CollectionsKt.toList(StringsKt.split(roles, new String[]{","}, false, 0));
                        }
                        callGroupMgr.notifyListeners();
                    }
                } else {
                    // Any event other than updated, null included, refetches the groups with
                    // retrieveOxeGroups.
                    callGroupMgr.retrieveOxeGroups();
                }
            }
            SupervisionSettingsExtension supervisionSettingsExtension = (SupervisionSettingsExtension) message.getExtension(SupervisionSettingsExtension.class);
            if (supervisionSettingsExtension != null) {
                // Only listeners are notified, and the setting value is not stored here; a null
                // value throws.
                if (supervisionSettingsExtension.getDisableCallNotificationsOnMobiles() != null) {
                    callGroupMgr.notifyListeners();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("supervisionSettings");
                    throw null;
                }
            }
        }
    }
}
