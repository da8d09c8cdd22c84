/*
 * Builds an XMPP message carrying a propose extension for the call and passes it to the manager's
 * sendMessage. The propose is given the call sid with "id", an RTP description child given "audio"
 * with "media", and a UnifiedPlan child. The message gets a fresh stanza id and is addressed to
 * the peer's JID.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.UnifiedPlanPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.RtpDescriptionPacketExtension;
import contact.Contact2;
import app.rtc.stats.CallSession;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public final class ProposeMessageTask implements Runnable {
    public final CallManager manager;
    public final CallSession call;
    public final Contact2 peerSource;

    public ProposeMessageTask(CallManager manager, CallSession call, Contact2 peerSource) {
        this.manager = manager;
        this.call = call;
        this.peerSource = peerSource;
    }

    @Override
    public final void run() {
        AbstractPacketExtension tmpPacketExtension = new ProposePacketExtension();

        String id = this.call.sid;
        tmpPacketExtension.setAttribute(id, "id");

        AbstractPacketExtension tmpRtpDescription = new RtpDescriptionPacketExtension();

        tmpRtpDescription.setAttribute("audio", "media");
        tmpPacketExtension.addChildExtension(tmpRtpDescription);
        tmpPacketExtension.addChildExtension(new UnifiedPlanPacketExtension());

        // A new id is drawn on every run, so repeated proposes for the same call are distinct
        // stanzas.
        String stanzaId = StandardStanzaIdSource.DEFAULT.getNewStanzaId();
        StanzaBuilder tmpStanzaBuilder = StanzaBuilder.buildMessage(stanzaId);

        String peerId = this.peerSource.getJid();
        Jid peerJid = null;
        try {
            // If the JID string fails stringprep, peerJid stays null and the message is built and
            // sent with a null recipient.
            peerJid = JidCreate.from(peerId);
        } catch (XmppStringprepException e) {
            // Do nothing, just keep peerJid as null
        }
        tmpStanzaBuilder.to(peerJid);

        // buildMessage returns a MessageBuilder, so this cast holds.
        MessageBuilder tmpMessageBuilder = ((MessageBuilder) tmpStanzaBuilder).addExtension(tmpPacketExtension);
        Message message = tmpMessageBuilder.build();

        this.manager.sendMessage(message);
    }
}
