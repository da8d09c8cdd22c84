/*
 * Runnable that, for a BribeVik user whose machine has no callbacks set yet, launches the
 * emergency-numbers coroutine on the shared services scope.
 */
package app.phone;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import infrastructure.Infrastructure;

public final class DelayedStartTask implements Runnable {

   public final PhoneStateMachine machine;


   public DelayedStartTask(PhoneStateMachine machine) {
      this.machine = machine;
   }

   @Override
   public final void run() {
      PhoneStateMachine machine = this.machine;
      if(machine.userMgr.getUser().isBribeVikUser() && machine.callbacks == null) {
         // Started at once with an empty extra context, so it runs under the scope's own context;
         // run returns without waiting for it.
         BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               (scope, continuation) -> EmergencyNumbersCoroutineKt.emergencyNumbersCoroutine(machine, continuation));
      }

   }
}
