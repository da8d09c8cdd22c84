/*
 * Runnable that registers a newly created call session with the phone state machine, creating the
 * slot's session and signalling its creation.
 */
package app.phone;

import app.rtc.stats.CallSession;

import app.session.CallState;

public final class CallUpdateTask implements Runnable {

   public final CallSession session;
   public final boolean isSecondCall;
   public final PhoneStateMachine machine;


   public CallUpdateTask(CallSession session, PhoneStateMachine machine, boolean isSecondCall) {
      this.session = session;
      this.isSecondCall = isSecondCall;
      this.machine = machine;
   }

   @Override
   public final void run() {
      CallSession session = this.session;
      boolean isMediapillar = session.isMediapillar();
      PhoneStateMachine machine = this.machine;
      if(isMediapillar) {
         boolean secondCall;
         // Example: isSecondCall true with no active call yet, so the session fills the active
         // slot instead of the pending one.
         if(this.isSecondCall && machine.activeCall != null) {
            secondCall = true;
         } else {
            secondCall = false;
         }

         if(secondCall) {
            // The pending slot is used only for a second call alongside an existing active call.
            machine.pendingCall = machine.createSession(session);
         } else {
            machine.activeCall = machine.createSession(session);
         }

         machine.onCallCreated(secondCall);
         return;
      }

      // Sessions that isMediapillar reports false for only trigger a state check, and only while
      // ringing outgoing.
      if(session.state == CallState.RINGING_OUTGOING) {
         machine.handleCallStates();
      }

   }
}
