/*
 * Routes incoming XMPP message stanzas either to the webinar manager or to the channel manager. On
 * the webinar path it turns webinar, recording-file and invitation extensions into invite updates,
 * removals and recording handling on WebinarMgr. On the channel path it sends item events to
 * retract, reaction-update or new-item handling, then applies mute, unmute, channel and
 * subscription changes, but only while the manager's connection is up. Each extension is looked up
 * on its own, so one message can trigger several handlers in a fixed order.
 */
package app.webinar;

import com.torvitec.infra.xmpp.packetextension.channel.ChannelItemEventExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ChannelExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ChannelSubscriptionExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.MuteExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UnMuteExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarInvitationExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WebinarRecordingFileExtension;

import app.channel.Channel;
import app.channel.ChannelItem2;
import app.channel.ChannelManager;
import app.channel.ChannelUpdate;
import contact.Contact;
import contact.ContactField;
import infrastructure.Infrastructure;
import infrastructure.WebinarListener;
import kotlin.jvm.internal.Intrinsics;
import list.ArrayItemList;
import list.ListChangeListener;
import logging.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * One listener class for two stanza streams. Kind 0 expects a WebinarMgr target and any
 * other kind a ChannelManager, and the target is cast without a check.
 */
public final class WebinarAndChannelListener implements StanzaListener {
    /**
     * Picks the branch in processStanza: 0 for webinar messages, any other value for channel
     * messages.
     */
    public final int kind;
    /**
     * Held as Object and cast on every call, so a target that does not match the kind fails only
     * when the first stanza arrives, with ClassCastException.
     */
    public final Object target;

    public WebinarAndChannelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        switch (kind) {
            case 0:
                {
                    WebinarMgr manager = (WebinarMgr) target;
                    // The stanza is cast to Message without a check, so the listener must only
                    // receive message stanzas; any other stanza type throws here.
                    Message message = (Message) stanza;
                    WebinarExtension webinarExtension = message.getExtension(WebinarExtension.class);
                    if (webinarExtension != null) {
                        // A null action, or one not listed below, is ignored, and the recording
                        // and invitation checks further down still run.
                        String action = webinarExtension.getAction();
                        if (action != null) {
                            switch (action) {
                                case "update":
                                    manager.processWebinarInvite(webinarExtension);
                                    break;
                                case "invitation":
                                    manager.processWebinarInviteDirect(webinarExtension);
                                    break;
                                // Deletion, cancelled invitation and unsubscribe all drop the
                                // webinar locally before notifying listeners, so listeners see the
                                // list after the removal.
                                case "delete":
                                case "invitation-cancelled":
                                case "unsubscribe":
                                    {
                                        String webinarId = webinarExtension.webinarId;
                                        // webinarId is a late-initialized field; if the extension
                                        // arrived without one, this throws, and the recording and
                                        // invitation extensions of the same message are skipped.
                                        if (webinarId == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("webinarId");
                                            throw null;
                                        }
                                        manager.removeWebinar(webinarId);
                                        manager.notifyListeners();
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                    // Checked whatever happened with the webinar extension, so one message can
                    // carry both an invite change and a recording file.
                    WebinarRecordingFileExtension recordingFileExtension = message.getExtension(WebinarRecordingFileExtension.class);
                    if (recordingFileExtension != null) {
                        manager.processRecordingFile(recordingFileExtension);
                    }
                    WebinarInvitationExtension invitationExtension = message.getExtension(WebinarInvitationExtension.class);
                    if (invitationExtension != null) {
                        if (Infrastructure.InstanceHolder.getInstance().getContactCacheMgr().getContactFromIdInternal(invitationExtension.getUserId()) == null) {
                            Contact contact = new Contact();
                            contact.setId(invitationExtension.getUserId());
                            contact.setFirstName(invitationExtension.getFirstName());
                            contact.setLastName(invitationExtension.getLastName());
                            String email = invitationExtension.getEmail();
                            if (email != null) {
                                contact.addEmailAddress(ContactField.ContactFieldType.WORK, email);
                            }
                        }
                        // Both webinarId and webinarName must have been set on the extension; a
                        // missing one throws before any listener is visited.
                        if (invitationExtension.webinarId == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webinarId");
                            throw null;
                        }
                        if (invitationExtension.webinarName == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webinarName");
                            throw null;
                        }
                        // Listener callbacks for invitations do nothing
                        Iterator<WebinarListener> iterator = manager.getListeners().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().getClass();
                        }
                    }
                    return;
                }
            default:
                {
                    ChannelManager manager = (ChannelManager) target;
                    Message message = (Message) stanza;
                    ChannelItemEventExtension itemEventExtension = message.getExtension(ChannelItemEventExtension.class);
                    if (itemEventExtension != null) {
                        // A delay element marks the item as replayed rather than live, and the
                        // item processing receives that flag.
                        boolean delayed = DelayInformation.from(message) != null;
                        Logger.debug("ChannelMgr", ">processChannelItemEvent");
                        String retractItemId = itemEventExtension.getRetractId();
                        // A non-empty retract id means this is a deletion event, and it takes
                        // priority over the reaction and new-item paths. The channel is the node
                        // of the items element.
                        if (retractItemId != null && retractItemId.length() > 0) {
                            Channel channel = manager.findChannelById(itemEventExtension.getNodeName());
                            if (channel != null) {
                                ArrayItemList<ChannelItem2> items = channel.getItems();
                                if (retractItemId.length() != 0) {
                                    // Iterates a snapshot, so removing from items inside the loop
                                    // does not disturb the iteration, and the break means only the
                                    // first match goes. Example: items named a, b, b with retract
                                    // id b lose only the first b.
                                    List<ChannelItem2> list = items.snapshot();
                                    int size = list.size();
                                    for (int i = 0; i < size; i++) {
                                        ChannelItem2 item = list.get(i);
                                        if (Intrinsics.areEqual(item.getName(), retractItemId)) {
                                            items.remove(item);
                                            channel.notifyChanged();
                                            break;
                                        }
                                    }
                                }
                                // Manager listeners are notified whenever the channel exists, even
                                // when no item matched the retract id.
                                manager.notifyListeners();
                                // Listener callbacks for retracted items do nothing
                                for (ListChangeListener listener : manager.listeners) {
                                    listener.getClass();
                                }
                            }
                        } else if (itemEventExtension.isUpdate()) {
                            Channel channel = manager.findChannelById(itemEventExtension.getChannelId());
                            if (channel != null && channel.getItem(itemEventExtension.getItemId()) != null) {
                                Logger.debug("ChannelMgr", ">updateReaction");
                                channel.notifyChanged();
                                manager.notifyListeners();
                            }
                        } else {
                            // The entry's timestamp is kept as expiryDate.
                            ChannelItem2 item = itemEventExtension.getChannelItem();
                            Date updateDate = item.getExpiryDate();
                            if ((updateDate == null ? item.getCreatedDate() : updateDate) == null) {
                                Date creationDate = item.getCreatedDate();
                                if (creationDate != null) {
                                    item.setExpiryDate(creationDate);
                                }
                            }
                            // An item is marked unedited when it has a creation date and its
                            // expiry date is missing or equal to it. Example: created 10:00 with
                            // expiry 10:00 gives edited false, while expiry 10:05 leaves the flag
                            // as the item carried it.
                            Date creationDate = item.getCreatedDate();
                            if (creationDate != null) {
                                Date currentUpdateDate = item.getExpiryDate();
                                if (creationDate.equals(currentUpdateDate == null ? creationDate : currentUpdateDate)) {
                                    item.setEdited(false);
                                }
                            }
                            // For an unknown channel, the channel is fetched first.
                            manager.onChannelItem(item, delayed);
                        }
                    }
                    // With a null or disconnected connection, the mute, unmute, channel and
                    // subscription extensions are dropped, while the item event above has already
                    // been handled.
                    if (manager.connection != null && manager.connection.isConnected()) {
                        MuteExtension muteExtension = message.getExtension(MuteExtension.class);
                        if (muteExtension != null) {
                            // Mute and unmute find the channel by the extension's peer id; an
                            // unknown id is ignored, and the flag change notifies only the
                            // channel, not the manager's listeners.
                            Channel channel = manager.findChannelById(muteExtension.getPeerId());
                            if (channel != null) {
                                channel.setMuted(true);
                                channel.notifyChanged();
                            }
                        }
                        UnMuteExtension unMuteExtension = message.getExtension(UnMuteExtension.class);
                        if (unMuteExtension != null) {
                            Channel channel = manager.findChannelById(unMuteExtension.getPeerId());
                            if (channel != null) {
                                channel.setMuted(false);
                                channel.notifyChanged();
                            }
                        }
                        ChannelExtension channelExtension = message.getExtension(ChannelExtension.class);
                        if (channelExtension != null) {
                            String channelId = channelExtension.getChannelId();
                            ChannelUpdate channelChange = channelExtension.channelChange;
                            // channelChange is late-initialized; if it is missing, this throws and
                            // the subscription extension of the same message is never reached.
                            if (channelChange == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("channelChange");
                                throw null;
                            }
                            manager.onChannelChange(channelExtension.getAction(), channelId, channelChange);
                        }
                        ChannelSubscriptionExtension subscriptionExtension = message.getExtension(ChannelSubscriptionExtension.class);
                        if (subscriptionExtension != null) {
                            String channelId = subscriptionExtension.getChannelId();
                            ChannelUpdate channelChange = subscriptionExtension.channelChange;
                            if (channelChange == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("channelChange");
                                throw null;
                            }
                            // Subscription messages go through the same onChannelChange handler as
                            // channel messages, with their own action, channel id and change.
                            manager.onChannelChange(subscriptionExtension.getAction(), channelId, channelChange);
                        }
                    }
                    return;
                }
        }
    }
}
