/*
 * Probes three endpoints in sequence and broadcasts a combined reachability code to the app's own
 * package under the "value" extra, then logs it. Each probe contributes a distinct weight, so a
 * receiver can recover which probes succeeded from the sum.
 */
package app.config;

import android.content.Intent;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InternetAvailabilityCheck implements Function0<Unit> {
    @Override
	public final Unit invoke() {
        Intent intent = new Intent("scc_display_internet_availability");
        // Setting the package limits delivery to receivers in that one app.
        intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
		// Each reachable endpoint adds its own weight to the code.
		int availabilityCode;
        if (InternetChecker.INSTANCE.isInternetAvailable("https://8.8.8.8")) {
			availabilityCode = 100;
		} else {
			availabilityCode = 0;
		}
        if (InternetChecker.INSTANCE.isInternetAvailable("https://google.com")) {
			availabilityCode += 200;
		}
        if (InternetChecker.INSTANCE.isInternetAvailable("https://web.service.example/")) {
			availabilityCode += 400;
		}
        // Example: if only the first and third probes succeed the code is 100 + 400 = 500; every
        // subset gives a different sum, from 0 to 700.
        intent.putExtra("value", availabilityCode);
        MyApplication.Companion.getAppContext().sendBroadcast(intent);
		AppLog.logDebug("InternetAvailability", "isInternetAvailable availabilityCode:" + availabilityCode);
		return Unit.INSTANCE;
	}
}
