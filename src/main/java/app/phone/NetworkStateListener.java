/*
 * Reacts to being switched off: when no call is connected it clears stored sessions and, if calls
 * are blocked while the GSM call is not idle, broadcasts a hide intent to the app itself.
 */
package app.phone;

import android.content.Intent;

import app.lifecycle.Switchable;

import infrastructure.Infrastructure;

public final class NetworkStateListener implements Switchable {

   public final PhoneStateMachine manager;

   public NetworkStateListener(PhoneStateMachine manager) {
      this.manager = manager;
   }

   @Override
   public final void setEnabled(boolean enabled) {
      // Enabling has no effect; only the disable transition does work.
      if(!enabled) {
         PhoneStateMachine manager = this.manager;
         if(!manager.hasConnectedCall()) {
            manager.sessionStore.clear();
            if(manager.isCallBlocked() && !manager.telephonyService.isCallIdle()) {
               Infrastructure.broadcastToSelf(new Intent("act_rainbow_hide"));
            }
         }
      }

   }
}
