/*
 * Turns pin stanzas pushed over XMPP into edits of PinManager's per-peer cache. Each message,
 * after a carbon copy is unwrapped, is checked for a pin extension, and the sender or recipient
 * JID is mapped to a conversation peerId. The pin id the local user knows is then chosen from the
 * extension's ids. create and update decode the JSON content into a PinMessage, replace or prepend
 * it in the cached list and hand it to resolveTasksIfNeeded; delete removes it and notifies
 * listeners.
 */
package pins2

import com.torvitec.infra.xmpp.packetextension.pin.JsonContentExtension
import com.torvitec.infra.xmpp.packetextension.pin.PinExtension
import app.network.api.RetrofitBuilder
import app.pin.PinMessage
import app.tasks.resolveTasksIfNeeded
import privacy.SdpCleaner
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.carbons.packet.CarbonExtension

class PinPacketListener(val pinManager: PinManager) : StanzaListener {

    override fun processStanza(packet: Stanza) {
        // The MessageTypeFilter set in PinManager.onUpdate matches only Message stanzas, so this
        // cast holds for what that registration delivers.
        var messageStanza = packet as Message
        val peerPins = pinManager.peerPins

        // For a carbon copy the forwarded inner message is processed instead, and carbonExtension
        // stays non-null so the peer is taken from that message's to address.
        val carbonExtension = messageStanza.getExtension("urn:xmpp:carbons:2") as CarbonExtension?
        carbonExtension?.let { messageStanza = it.forwarded.forwardedStanza as Message }

        val extension =
            messageStanza.getExtensionElement(
                "pin",
                "jabber:iq:configuration",
            ) as PinExtension?

        val contentExtension =
            messageStanza.getExtensionElement(
                "content",
                "urn:xmpp:json:0",
            ) as JsonContentExtension?

        if (null != extension) {
            val type = extension.action
            var id = extension.ownerPinId
            var peerPinId = extension.peerPinId
            // A carbon-wrapped stanza yields the bare JID of its recipient, and any other stanza
            // yields the bare JID of its sender.
            var peerJid =
                SdpCleaner.getBareJid(if (carbonExtension != null) messageStanza.to.toString() else messageStanza.from.toString())
            var peerId =
                Infrastructure.InstanceHolder.getInstance().chatMgr.findConversation(peerJid)?.peerId
            if (peerId != null) {
                // Picks the id from the local user's side. If the extension's peerId is this user
                // and peerPinId is non-empty, peerPinId is used; else if ownerId is this user with
                // a non-empty ownerPinId, that id is used; otherwise extension.id. For example,
                // with peerId equal to the user id and peerPinId "b", id becomes "b" even when
                // ownerPinId is set.
                id = if (extension.peerId == (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.userId && !peerPinId.isNullOrEmpty()) {
                    peerPinId
                }
                else if (extension.ownerId == (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.userId && !id.isNullOrEmpty()) {
                    id
                }
                else {
                    extension.id
                }

                Logger.debug("PinMgr", ">Parse Pin Packet: $type pinId:$id peerId:$peerId")

                when (type) {
                    "create", "update" -> {
                        if (contentExtension != null) {
                            val pinPeerPins = peerPins.firstOrNull { it.peerId == peerId }
                            // Pushes for a peer whose pins are not cached are ignored rather than
                            // creating a partial entry.
                            if (pinPeerPins == null) return

                            val peerPinsList = pinPeerPins.pins

                            val pinMessage =
                                RetrofitBuilder.json.decodeFromString(PinMessage.serializer(), contentExtension.content!!)
                            pinMessage.id = id
                            // An updated pin keeps its position in the list; a new id goes to the
                            // front, at index 0.
                            val index = peerPinsList.indexOfFirst { it.id == pinMessage.id }
                            if (index != -1) {
                                peerPinsList.removeAt(index)
                                peerPinsList.add(index, pinMessage)
                            }
                            else {
                                peerPinsList.add(0, pinMessage)
                            }

                            // This branch notifies no listener itself; the callback receives the
                            // manager, the cached entry and the chosen pin id.
                            resolveTasksIfNeeded(
                                listOf(pinMessage),
                                jid = peerJid,
                                onDone = MemberUpdateCallback(pinManager, pinPeerPins, id),
                            )
                        } else {
                            Logger.warn("PinMgr", ">Parse Pin Packet: No pin content extension")
                        }
                    }

                    "delete" -> {
                        peerPins.firstOrNull { it.peerId == peerId }?.let {
                            // Every pin with the chosen id is removed, and listeners get
                            // onPinsRemoved even when nothing matched.
                            it.pins.removeAll { pin -> pin.id == id }
                            pinManager.listeners.forEach { listener -> listener.onPinsRemoved() }
                        }
                    }

                    else -> {}
                }
            }
            else {
                Logger.warn("PinMgr", ">Parse Pin Packet: conversation not found")
            }
        }
    }
}
