/*
 * Registers a call-state telephony callback for the GSM phone at most once, and only when
 * READ_PHONE_STATE is granted.
 */
package app.phone;

import android.content.Context;

import androidx.core.content.ContextCompat;

import logging.Logger;

public final class TelephonyListenerRegistrar implements Runnable {

   public final GsmPhoneImpl gsmPhone;


   public TelephonyListenerRegistrar(GsmPhoneImpl gsmPhone) {
      this.gsmPhone = gsmPhone;
   }

   @Override
   public final void run() {
      GsmPhoneImpl gsmPhone = this.gsmPhone;
      Context ctx = gsmPhone.context;
      // A stored callback means registration already happened, so repeated runs do nothing.
      if(gsmPhone.telephonyCallback != null) {
         return;
      }

      // 0 is PackageManager.PERMISSION_GRANTED; without it only a log line is written and no
      // callback is stored, so a later run can try again.
      if(ctx.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
         Logger.log("GsmPhone", "READ_PHONE_STATE permission is missing, cannot listen to GSM calls");
         return;
      }

      CallStateTelephonyCallback telephonyCallback = new CallStateTelephonyCallback(gsmPhone);
      gsmPhone.telephonyManager.registerTelephonyCallback(ContextCompat.getMainExecutor(ctx), telephonyCallback);
      // Stored after registering so the early return above skips later runs; events arrive on the
      // main-thread executor.
      gsmPhone.telephonyCallback = telephonyCallback;
   }
}
