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
import app.channel.ChannelChange;
import app.channel.ChannelFetchJob;
import app.channel.ChannelItem;
import app.channel.ChannelManager;
import app.channel.ProcessItemEvent;
import common.ArrayItemList;
import contact.Contact;
import contact.ContactField;
import infrastructure.ChannelListener;
import infrastructure.Infrastructure;
import infrastructure.WebinarListener;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * One listener class for two stanza streams. Kind 0 expects a WebinarManagerImpl target and any
 * other kind a ChannelManager, and the target is cast without a check.
 */
public final class WebinarAndChannelListener implements StanzaListener {
    public final int kind;
    public final Object target;

    public WebinarAndChannelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        // Every stanza is cast to Message, so this listener must only be registered for message
        // stanzas.
        switch (kind) {
            case 0:
                {
                    WebinarManagerImpl manager = (WebinarManagerImpl) target;
                    Message message = (Message) stanza;
                    WebinarExtension webinarExtension = message.getExtension(WebinarExtension.class);
                    // A message can carry several extensions. Each one is checked on its own, so
                    // the webinar, recording-file and invitation handlers can all run for the same
                    // message.
                    if (webinarExtension != null) {
                        String action = webinarExtension.action;
                        // A null action and any unlisted action are ignored.
                        if (action != null) {
                            switch (action) {
                                case "update":
                                    // Update and invitation work is launched as a job on the
                                    // infrastructure scope, so it finishes after processStanza
                                    // returns.
                                    yd.h.c(Infrastructure.Companion.getInstance().scope, null, null,
                                            new WebinarUpdateJob(manager, webinarExtension, null), 3);
                                    break;
                                case "invitation":
                                    yd.h.c(Infrastructure.Companion.getInstance().scope, null, null,
                                            new WebinarInvitationJob(manager, webinarExtension, null), 3);
                                    break;
                                case "delete":
                                // These three actions share one path that drops the webinar
                                // locally and then notifies listeners.
                                case "invitation-cancelled":
                                case "unsubscribe":
                                    {
                                        String webinarId = webinarExtension.webinarId;
                                        // A removal event without a webinarId throws here instead
                                        // of removing anything.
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
                    WebinarRecordingFileExtension recordingFileExtension = message.getExtension(WebinarRecordingFileExtension.class);
                    if (recordingFileExtension != null) {
                        yd.h.c(Infrastructure.Companion.getInstance().scope, null, null,
                                new RecordingFileJob(manager, recordingFileExtension, null), 3);
                    }
                    WebinarInvitationExtension invitationExtension = message.getExtension(WebinarInvitationExtension.class);
                    if (invitationExtension != null) {
                        // A contact is built for an unknown invitation sender, but it is neither
                        // cached nor stored. It is discarded once this block ends.
                        if (Infrastructure.Companion.getInstance().getContactCacheMgr().getContactFromJid(invitationExtension.jid) == null) {
                            Contact contact = new Contact();
                            contact.setJid(invitationExtension.jid);
                            contact.firstName = invitationExtension.firstName;
                            contact.lastName = invitationExtension.lastName;
                            String email = invitationExtension.email;
                            if (email != null) {
                                contact.addEmailAddress(ContactField.Type.WORK, email);
                            }
                        }
                        // The webinarId and webinarName checks make an invitation missing either
                        // field fail with an exception.
                        if (invitationExtension.webinarId == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webinarId");
                            throw null;
                        }
                        if (invitationExtension.webinarName == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webinarName");
                            throw null;
                        }
                        // Listener callbacks for invitations do nothing
                        Iterator<WebinarListener> iterator = manager.listeners.iterator();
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
                        // A delay element marks the item as replayed rather than live, and
                        // ProcessItemEvent receives that flag.
                        boolean delayed = DelayInformation.from(message) != null;
                        Logger.debug("ChannelMgr", ">processChannelItemEvent");
                        String retractItemId = itemEventExtension.retractItemId;
                        // A non-empty retract id means this is a deletion event, and it takes
                        // priority over the reaction and new-item paths.
                        if (retractItemId.length() > 0) {
                            Channel channel = manager.getChannel(itemEventExtension.retractChannelId);
                            if (channel != null) {
                                ArrayItemList<ChannelItem> items = channel.items;
                                if (retractItemId.length() != 0) {
                                    // The loop walks a copy of the list, so deleting from items
                                    // does not disturb it. Only the first item whose id matches is
                                    // removed.
                                    ArrayList list = items.getCopyOfDataList();
                                    int size = list.size();
                                    for (int i = 0; i < size; i++) {
                                        ChannelItem item = (ChannelItem) list.get(i);
                                        if (Intrinsics.areEqual(item.id, retractItemId)) {
                                            items.delete(item);
                                            channel.notifyUpdated();
                                            break;
                                        }
                                    }
                                }
                                // Channel listeners are notified even when no item matched the
                                // retract id.
                                manager.notifyChannelsChanged();
                                // Listener callbacks for retracted items do nothing
                                for (ChannelListener listener : manager.listeners) {
                                    listener.getClass();
                                }
                            }
                        } else if (itemEventExtension.reaction) {
                            Channel channel = manager.getChannel(itemEventExtension.reactionChannelId);
                            if (channel != null && channel.getItem(itemEventExtension.reactionItemId) != null) {
                                Logger.debug("ChannelMgr", ">updateReaction");
                                channel.notifyUpdated();
                                manager.notifyChannelsChanged();
                            }
                        } else {
                            ChannelItem item = itemEventExtension.toChannelItem();
                            Date updateDate = item.updateDate;
                            // When neither date is set, this inner check on creationDate can never
                            // be true, so updateDate stays null.
                            if ((updateDate == null ? item.creationDate : updateDate) == null) {
                                Date creationDate = item.creationDate;
                                if (creationDate != null) {
                                    item.updateDate = creationDate;
                                }
                            }
                            Date creationDate = item.creationDate;
                            if (creationDate != null) {
                                Date currentUpdateDate = item.updateDate;
                                // When updateDate is missing or equals creationDate, the item
                                // counts as unedited.
                                if (creationDate.equals(currentUpdateDate == null ? creationDate : currentUpdateDate)) {
                                    item.setEdited(false);
                                }
                            }
                            ProcessItemEvent event = new ProcessItemEvent(item, manager, delayed);
                            // For an unknown channel, the channel is fetched asynchronously and
                            // the event is processed afterwards.
                            Channel channel = manager.getChannel(item.channelId);
                            if (channel != null) {
                                event.process(channel);
                            } else {
                                yd.h.c(Infrastructure.Companion.getInstance().scope, null, null,
                                        new ChannelFetchJob(manager, item, event, null), 3);
                            }
                        }
                    }
                    // Mute, unmute and channel-change extensions are ignored while the connection
                    // is down, but item events above are still handled.
                    if (manager.connection.isConnected()) {
                        MuteExtension muteExtension = message.getExtension(MuteExtension.class);
                        if (muteExtension != null) {
                            // Mute state only changes for channels already known. Events for other
                            // channels are dropped.
                            Channel channel = manager.getChannel(muteExtension.channelId);
                            if (channel != null) {
                                channel.muted = true;
                                channel.notifyUpdated();
                            }
                        }
                        UnMuteExtension unMuteExtension = message.getExtension(UnMuteExtension.class);
                        if (unMuteExtension != null) {
                            Channel channel = manager.getChannel(unMuteExtension.channelId);
                            if (channel != null) {
                                channel.muted = false;
                                channel.notifyUpdated();
                            }
                        }
                        ChannelExtension channelExtension = message.getExtension(ChannelExtension.class);
                        if (channelExtension != null) {
                            String channelId = channelExtension.channelId;
                            String jid = channelExtension.jid;
                            ChannelChange channelChange = channelExtension.channelChange;
                            // A channel or subscription change with no channelChange value throws
                            // instead of being applied.
                            if (channelChange == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("channelChange");
                                throw null;
                            }
                            manager.handleChannelChange(channelId, jid, channelChange);
                        }
                        ChannelSubscriptionExtension subscriptionExtension = message.getExtension(ChannelSubscriptionExtension.class);
                        if (subscriptionExtension != null) {
                            String channelId = subscriptionExtension.channelId;
                            String jid = subscriptionExtension.jid;
                            ChannelChange channelChange = subscriptionExtension.channelChange;
                            if (channelChange == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("channelChange");
                                throw null;
                            }
                            manager.handleChannelChange(channelId, jid, channelChange);
                        }
                    }
                    return;
                }
        }
    }
}
