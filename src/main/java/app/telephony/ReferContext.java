/*
 * Holds a refer session-info extension together with the call manager, the telephony call id and
 * the call session it applies to. All four are kept in final fields, so they can be passed on as
 * one object.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.ReferSessionInfoPacketExtension;

import app.rtc.stats.CallSession;

public final class ReferContext {
    public final ReferSessionInfoPacketExtension referExtension;
    public final CallManager manager;
    public final String telCallId;
    public final CallSession session;

    public ReferContext(ReferSessionInfoPacketExtension referExtension, CallManager manager, String telCallId, CallSession session) {
        this.referExtension = referExtension;
        this.manager = manager;
        this.telCallId = telCallId;
        this.session = session;
    }
}
