/*
 * Runnable that brings the phone state machine in line with a call session that has become active.
 * For a first call it adjusts the GSM ringer mode. Then, for an active session that isMediapillar
 * reports true for, it binds the session to the active or pending call slot and signals off-hook.
 */
package app.phone;

import app.lifecycle.GsmPhone;

import app.rtc.stats.CallSession;

import app.session.CallState;

public final class CallStateSyncTask implements Runnable {

   public final boolean isSecondCall;
   public final PhoneStateMachine machine;
   public final CallSession session;


   public CallStateSyncTask(CallSession session, PhoneStateMachine machine, boolean isSecondCall) {
      this.isSecondCall = isSecondCall;
      this.machine = machine;
      this.session = session;
   }

   @Override
   public final void run() {
      boolean isSecondCall = this.isSecondCall;
      PhoneStateMachine machine = this.machine;
      CallSession session = this.session;
      // Ringer handling applies only to the first call and only once GSM telephony reports ready:
      // no media stats disables the ringer, otherwise it is restored.
      if(!isSecondCall) {
         GsmPhone telephonyService = machine.telephonyService;
         if(telephonyService.isTelephonyReady()) {
            if(session.mediaStats == null) {
               telephonyService.disableRingerMode();
            } else {
               telephonyService.restoreRingerMode();
            }
         }
      }

      if(session.isMediapillar() && session.state == CallState.ACTIVE) {
         boolean secondCall;
         // A task flagged as second call counts as one only while an active call exists; example:
         // flag true but no active call, so the session takes the active-slot path.
         if(isSecondCall && machine.activeCall != null) {
            secondCall = true;
         } else {
            secondCall = false;
         }

         if(secondCall) {
            app.session.CallSession pendingCall = machine.pendingCall;
            if(pendingCall != null) {
               machine.refreshSession(session, pendingCall);
            }
         } else {
            app.session.CallSession activeCall = machine.activeCall;
            if(activeCall != null) {
               // With both slots filled and the active call's status pointing at a different
               // session, that other session is refreshed against the pending call before this
               // session is bound to the active call.
               app.session.CallSession pendingCall = machine.pendingCall;
               if(pendingCall != null) {
                  CallSession activeSession = activeCall.getStatus();
                  if(activeSession != null && !activeSession.equals(session)) {
                     machine.refreshSession(activeSession, pendingCall);
                  }
               }

               machine.refreshSession(session, activeCall);
            }
         }

         // Reached for every active session of this kind, even when no slot was refreshed, and
         // reports whether it was handled as the second call.
         machine.onPhoneOffhook(secondCall);
      }

   }
}
