package app.files;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 returns the id of a {@link RainbowFileDescriptor} as a string;
 * any other kind returns true if the {@link Character} value is '-'.
 */
public final class IdOrDashSelector implements Function1<Object, Object> {
    public final int kind;

    public IdOrDashSelector(int kind) {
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
                return ((Character)value).charValue() == 45;
        }
    }
}
