/*
 * Runnable that handles a call session ending. For a first call it restores the ringer when
 * telephony is ready and no media stats exist, then for a session that isMediapillar reports true
 * it signals idle and clears one call slot.
 */
package app.phone;

import app.rtc.stats.CallSession;

public final class CallStateTask implements Runnable {

   public final boolean isSecondCall;
   public final PhoneStateMachine machine;
   public final CallSession session;


   public CallStateTask(CallSession session, PhoneStateMachine machine, boolean isSecondCall) {
      this.isSecondCall = isSecondCall;
      this.machine = machine;
      this.session = session;
   }

   @Override
   public final void run() {
      boolean isSecondCall = this.isSecondCall;
      PhoneStateMachine machine = this.machine;
      CallSession session = this.session;
      if(!isSecondCall && machine.telephonyService.isTelephonyReady() && session.mediaStats == null) {
         machine.telephonyService.restoreRingerMode();
      }

      boolean bothCalls;
      // Both slots filled and a second-call task: only the pending slot is cleared so the active
      // call survives; otherwise the active slot is emptied.
      if(isSecondCall && machine.activeCall != null && machine.pendingCall != null) {
         bothCalls = true;
      } else {
         bothCalls = false;
      }

      if(session.isMediapillar()) {
         machine.onPhoneIdle(bothCalls);
         if(!bothCalls) {
            machine.activeCall = null;
            return;
         }
         machine.pendingCall = null;
      }

   }
}
