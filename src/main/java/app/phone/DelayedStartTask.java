package app.phone;

import infrastructure.Infrastructure;

public final class DelayedStartTask implements Runnable {

   public final PhoneStateMachine machine;


   public DelayedStartTask(PhoneStateMachine machine) {
      this.machine = machine;
   }

   @Override
   public final void run() {
      PhoneStateMachine machine = this.machine;
      // Emergency numbers are loaded only when the setting is on and no callbacks are set yet.
      if(machine.settings.settings.p2Enabled && machine.callbacks == null) {
         yd.h.c(Infrastructure.InstanceHolder.getInstance().services, null, null, new EmergencyNumbersCoroutine(machine, null), 3);
      }

   }
}
