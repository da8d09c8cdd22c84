/*
 * Routes incoming XMPP messages to the phone state machine by checking three extension elements in
 * turn: call-service events, telephony events and supervision forwards. Once a message passes the
 * delay check, one message can reach up to all three handlers, always in that fixed order. The
 * listener keeps no state besides the machine reference.
 */
package app.phone;

import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension;
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionForwardedExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.TelephonyExtension;

import kotlin.jvm.internal.Intrinsics;

import rest.telephony.hybrid.CallDraft;

import bribevik.BribeVikCall;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public final class CallServiceStanzaListener implements StanzaListener {

   public final PhoneStateMachine manager;

   public CallServiceStanzaListener(PhoneStateMachine manager) {
      this.manager = manager;
   }

   @Override
   public final void processStanza(Stanza packet) {
      Intrinsics.checkNotNullParameter(packet, "packet");
      // Assumes the listener is registered only for message stanzas; any other stanza type fails
      // this cast with a ClassCastException.
      Message msg = (Message)packet;
      PhoneStateMachine manager = this.manager;
      // Delayed (offline) messages are ignored.
      if(msg.getExtension("urn:xmpp:delay") == null) {
         CallServiceExtension ext = (CallServiceExtension)msg.getExtensionElement("callservice", "urn:xmpp:pbxagent:callservice:1");
         if(ext != null) {
            CallDraft callInfo = ext.getCallInfo();
            // Call-service events go on only with a non-empty session id and a device type other
            // than "MAIN"; putting the literal first keeps a null device type from throwing.
            if(callInfo != null && callInfo.getSessionId().length() > 0 && !"MAIN".equals(callInfo.getDeviceType())) {
               manager.handleCallEvent(callInfo);
            }
         }

         TelephonyExtension extensionElement = (TelephonyExtension)msg.getExtensionElement("telephony", "urn:xmpp:pbxagent:telephony:1");
         if(extensionElement != null) {
            // Only BribeVik events with a non-empty call id are forwarded.
            BribeVikCall bribeVikCall = extensionElement.getCallInfo();
            String callId = bribeVikCall.getCallId();
            if(callId != null && callId.length() != 0) {
               manager.handleBribeVikEvent(bribeVikCall);
            }
         }

         // Checked whether or not the two payloads above were present, so a message carrying call
         // data and a supervision forward triggers both handlers.
         SupervisionForwardedExtension supervisionForwardedExtension = (SupervisionForwardedExtension)msg.getExtensionElement("forwarded", "urn:xmpp:supervision:0");
         if(supervisionForwardedExtension != null) {
            // The sender's address travels with the forwarded extension, since the extension alone
            // does not carry the stanza's from field.
            manager.updateSupervision(supervisionForwardedExtension, msg.getFrom());
         }
      }

   }
}
