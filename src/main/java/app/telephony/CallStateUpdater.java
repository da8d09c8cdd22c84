/*
 * Copies an endpoint's device, jid and phone number, plus a contact, onto the call found by id in
 * the CallManager; a missing call makes the task do nothing.
 */
package app.telephony;

import app.rtc.stats.CallSession;
import com.torvitec.infra.manager.webrtc.CallManager;
import contact.Contact2;
import bribevik.Device;
import bribevik.BribeVikEndpoint;

public final class CallStateUpdater implements Runnable {
    public final CallManager manager;
    public final String callId;
    public final BribeVikEndpoint stats;
    public final Contact2 config;

    public CallStateUpdater(CallManager callManager, String callId, BribeVikEndpoint bribeVikEndpoint, Contact2 contact2) {
        this.manager = callManager;
        this.callId = callId;
        this.stats = bribeVikEndpoint;
        this.config = contact2;
    }

    @Override // java.lang.Runnable
    public void run() {
        CallSession callSession = this.manager.findCall(this.callId);
        if (callSession == null) {
            return;
        }
        BribeVikEndpoint endpoint = this.stats;
        Device device = endpoint.getDevice();
        // A null device is replaced by a new Device, so this task never stores null in logger.
        callSession.logger = device == null ? new Device("") : device;
        callSession.token = endpoint.getJid();
        callSession.userId = endpoint.getPhoneNumber();
        Contact2 contact2 = this.config;
        // The contact is stored as given, null included.
        callSession.peer = contact2;
    }
}
