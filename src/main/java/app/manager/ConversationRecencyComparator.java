/*
 * Two-argument Kotlin function that orders conversations most recent first, taking each
 * conversation's time as the later of its last message timestamp and its last update time;
 * RecencyComparatorAdapter wraps it as a Comparator.
 */
package app.manager;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationRecencyComparator implements Function2 {

    // Most recent conversation first
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Conversation conversation = (Conversation) obj;
        Conversation conversation2 = (Conversation) obj2;
        Intrinsics.checkNotNullParameter(conversation, "conv1");
        Intrinsics.checkNotNullParameter(conversation2, "conv2");
        // A missing last message counts as 0, so the update time alone decides.
        long j = (long) Math.max((double) (conversation.getLastMessage() == null ? 0L : conversation.getLastMessage().getTimestamp()), conversation.getLastUpdateTime());
        // The arguments are swapped so later times sort first: with times 500 and 900,
        // compare(900, 500) is positive and the 900 conversation goes ahead.
        return Intrinsics.compare((long) Math.max((double) (conversation2.getLastMessage() == null ? 0L : conversation2.getLastMessage().getTimestamp()), conversation2.getLastUpdateTime()), j);
    }
}
