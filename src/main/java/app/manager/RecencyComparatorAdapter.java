/*
 * Adapts ConversationRecencyComparator to java.util.Comparator by calling its invoke and
 * converting the returned Number to an int, so lists of conversations sort most recent first.
 */
package app.manager;

import java.util.Comparator;

public final class RecencyComparatorAdapter implements Comparator {

    public final ConversationRecencyComparator comparator;

    public RecencyComparatorAdapter(ConversationRecencyComparator conversationRecencyComparator) {
        this.comparator = conversationRecencyComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Number) this.comparator.invoke(obj, obj2)).intValue();
    }
}
