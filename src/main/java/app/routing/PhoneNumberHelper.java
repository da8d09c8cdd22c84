/*
 * Calls SubscriptionManager.getPhoneNumber for the default subscription ID and discards the
 * returned number.
 */
package app.routing;

import android.telephony.SubscriptionManager;

public final class PhoneNumberHelper {

    public static void clearPhoneNumber(final SubscriptionManager subscriptionManager) {
        subscriptionManager.getPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
    }
}
