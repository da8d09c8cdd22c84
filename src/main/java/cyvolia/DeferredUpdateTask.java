/*
 * While the manager is not started, stores the contact's PBX registration in started and calls
 * onConnectionReady. That call runs even if registration is false, which leaves started false, so
 * the next run repeats both steps.
 */
package cyvolia;

import contact.Contact;

public final class DeferredUpdateTask implements Runnable {
    public final Contact contact;
    public final CallGroupMgr callGroupMgr;

    public DeferredUpdateTask(Contact contact, CallGroupMgr callGroupMgr) {
        this.contact = contact;
        this.callGroupMgr = callGroupMgr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CallGroupMgr callGroupMgr = this.callGroupMgr;
        if (!callGroupMgr.started) {
            callGroupMgr.started = this.contact.isPbxRegistered();
            callGroupMgr.onConnectionReady();
        }
    }
}
