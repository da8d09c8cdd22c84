/*
 * Handles incoming XMPP messages carrying poll data for the poll manager. Each message is checked
 * for two independent payloads: a room notification event with poll info, which drives publish,
 * terminate, vote, unpublish and delete handling, and a poll management extension with a create,
 * update or delete action. Work needing further processing is launched as coroutines on the shared
 * services scope, while plain deletions call deletePollInternal directly.
 */
package app.poll;

import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.PollExtension;
import com.torvitec.infra.xmpp.packetextension.room.PollInfoExtension;
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension;

import app.room2.Room;
import app.room2.RoomParticipant;

import infrastructure.Infrastructure;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import logging.Logger;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MUCRole;

public final class PollStanzaListener implements StanzaListener {

   public final PollManager manager;

   public PollStanzaListener(PollManager manager) {
      this.manager = manager;
   }

   @Override
   public final void processStanza(Stanza packet) {
      Intrinsics.checkNotNullParameter(packet, "packet");
      // Assumes registration for message stanzas only; any other stanza type fails this cast.
      Message msg = (Message)packet;
      RoomMultiUserChatEventExtension channelEvent = (RoomMultiUserChatEventExtension)msg.getExtensionElement("event", "jabber:iq:notification");
      PollManager manager = this.manager;
      if(channelEvent != null) {
         // Poll info comes from its own namespace and may be absent even when the event is
         // present.
         PollInfoExtension pollInfo = (PollInfoExtension)msg.getExtensionElement("poll-info", "urn:xmpp:polling:0");
         // Each event goes on when the poll id, or failing that the room id, is present.
         switch(channelEvent.eventType) {
         case POLL_PUBLISH:
         case POLL_TERMINATE:
         case POLL_VOTE: {
            String pollId;
            // Goes on when the poll id is non-empty, or else when the room id is; with no poll
            // info at all the event is logged and dropped. Example: poll id "" with room id "r1"
            // still passes.
            if(pollInfo == null || (pollId = pollInfo.getPollId()) == null || pollId.length() <= 0) {
               if(pollInfo == null) {
                  Logger.log("PollMgr", ">processMessage modify poll: empty poll Id or room Id");
                  break;
               }
               String roomId = pollInfo.getRoomId();
               if(roomId == null || roomId.length() <= 0) {
                  Logger.log("PollMgr", ">processMessage modify poll: empty poll Id or room Id");
                  break;
               }
            }

            // Publish, terminate and vote share one coroutine that receives the poll info; the
            // listener returns without waiting for it.
            BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, ProcessPollInfoCoroutineKt.processPollInfoCoroutine(manager, pollInfo));
            break;
         }
         case POLL_UNPUBLISH: {
            String pollId;
            if(pollInfo == null || (pollId = pollInfo.getPollId()) == null || pollId.length() <= 0) {
               if(pollInfo == null) {
                  Logger.log("PollMgr", ">processMessage modify poll: empty poll Id or room Id");
                  break;
               }
               String roomId = pollInfo.getRoomId();
               if(roomId == null || roomId.length() <= 0) {
                  Logger.log("PollMgr", ">processMessage modify poll: empty poll Id or room Id");
                  break;
               }
            }

            // The room is looked up by the poll info's room id through the infrastructure room
            // manager.
            Room room = Infrastructure.InstanceHolder.getInstance().getRoomMgr().findRoomByJid(pollInfo.getRoomId());
            if(room != null) {
               RoomParticipant ownParticipant = room.getOwnParticipant();
               // A moderator of the room gets the retrying coroutine instead of a local delete;
               // anyone else, or an unknown room or own participant, falls through to the local
               // removal below.
               if(ownParticipant != null && ownParticipant.getRole() == MUCRole.moderator) {
                  BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, ProcessPollInfoRetryCoroutineKt.processPollInfoRetryCoroutine(manager, pollInfo));
                  break;
               }
            }

            manager.deletePollInternal(pollInfo.getPollId(), pollInfo.getRoomId());
            break;
         }
         case POLL_DELETE: {
            String pollId;
            if(pollInfo == null || (pollId = pollInfo.getPollId()) == null || pollId.length() <= 0) {
               if(pollInfo == null) {
                  Logger.log("PollMgr", ">processMessage delete poll: empty poll Id or room Id");
                  break;
               }
               String roomId = pollInfo.getRoomId();
               if(roomId == null || roomId.length() <= 0) {
                  Logger.log("PollMgr", ">processMessage delete poll: empty poll Id or room Id");
                  break;
               }
            }

            // Deletion skips the room and role checks and removes the poll by poll id and room id,
            // one of which may be empty here.
            manager.deletePollInternal(pollInfo.getPollId(), pollInfo.getRoomId());
            break;
         }
         default:
            break;
         }
      }

      String namespace = ManagementExtension.NAMESPACE;
      // Checked even after a notification event was handled, so one message can act on both
      // payloads.
      PollExtension extension = (PollExtension)msg.getExtension(PollExtension.class);
      if(extension != null) {
         String action = extension.getAction();
         if(action != null) {
            // Hash codes narrow the action and equals confirms it, so a colliding string never
            // counts as a match; two hash codes share one branch, where either "create" or
            // "update" launches processPollCoroutine, and unknown actions are ignored.
            switch(action.hashCode()) {
            case -1352294148:
            case -838846263:
               if(action.equals("create") || action.equals("update")) {
                  BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, ProcessPollCoroutineKt.processPollCoroutine(manager, extension));
               }
               break;
            case -1335458389:
               if(action.equals("delete")) {
                  String pollId = extension.getPollId();
                  // A delete missing its poll id or room id throws
                  // UninitializedPropertyAccessException instead of being skipped, ending handling
                  // of this message.
                  if(pollId == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("pollId");
                     throw null;
                  }

                  String roomId = extension.getRoomId();
                  if(roomId == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("roomId");
                     throw null;
                  }

                  manager.deletePollInternal(pollId, roomId);
               }
            }
         }
      }

   }
}
