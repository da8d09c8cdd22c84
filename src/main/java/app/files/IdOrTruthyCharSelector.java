package app.files;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 returns the id of a {@link RainbowFileDescriptor} as a string;
 * any other kind returns true if the {@link Character} value is 'T' or 't'.
 */
public final class IdOrTruthyCharSelector implements Function1<Object, Object> {
    public final int kind;

    public IdOrTruthyCharSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // Any kind other than 0 takes the character branch. A value of the wrong type throws
        // ClassCastException.
        switch (kind) {
            case 0:
                return String.valueOf(((RainbowFileDescriptor)value).id);
            default:
                char charValue = ((Character)value).charValue();
                // Only these two letters give true; every other character gives false.
                return charValue == 84 || charValue == 116;
        }
    }
}
