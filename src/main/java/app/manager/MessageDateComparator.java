/*
 * Comparator that orders messages by date, oldest first, placing undated messages before dated
 * ones and treating two undated messages as equal.
 */
package app.manager;

import java.util.Comparator;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDateComparator implements Comparator<Message2> {

    @Override
    public final int compare(Message2 message, Message2 message2) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(message2, "otherMessage");
        
        if (message.getDate() == null && message2.getDate() == null) {
            return 0;
        } else {
            Date date;
            // This is reached only when exactly one date is missing, and the undated message sorts
            // first.
            if (message.getDate() == null) {
                return -1;
            } else if (message2.getDate() == null) {
                return 1;
            } else {
                date = message.getDate();
                Intrinsics.checkNotNull(date);
                // Both dates are present here, so Date.compareTo gives chronological order.
                return date.compareTo(message2.getDate());
            }
        }
    }
}
