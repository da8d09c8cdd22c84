/*
 * KeyFormat2 is a protobuf-lite message with an int version and a DirectoryContact params field,
 * built through KeyFormatBuilder. One shared default instance backs the builder, the parser and
 * the fallback value in getParams. The n method answers the framework's requests, creating one
 * shared parser lazily under a lock.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;
import com.google.crypto.tink.shaded.protobuf.i_2;

public final class KeyFormat2 extends GeneratedMessageLite<KeyFormat2, KeyFormat2.KeyFormatBuilder> implements MessageLiteOrBuilder {
    public static final int PARAMS_FIELD_NUMBER = 2;
    /**
     * Volatile so the double-checked creation in n hands a fully built parser to other threads.
     */
    private static volatile Parser<KeyFormat2> PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 3;
    /**
     * Static initializers run in textual order, so this instance exists before the static block
     * registers it.
     */
    private static final KeyFormat2 DEFAULT_INSTANCE = new KeyFormat2();
    private int version_;
    private DirectoryContact params_;

    static {
        GeneratedMessageLite.y(KeyFormat2.class, DEFAULT_INSTANCE);
    }

    public static KeyFormat2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setParams(KeyFormat2 keyFormat, DirectoryContact directoryContact) {
        // Throws NullPointerException for a null message before any write; a null directoryContact
        // is accepted and later read back as the default.
        keyFormat.getClass();
        // Writes straight into the given message rather than through a builder, so that instance
        // changes in place.
        keyFormat.params_ = directoryContact;
    }

    public static KeyFormat2.KeyFormatBuilder newBuilder() {
        return DEFAULT_INSTANCE.m();
    }

    public static KeyFormat2 parseFrom(i_2 input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.w(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public final DirectoryContact getParams() {
        // Reads the field once so the null check and the return see the same value.
        DirectoryContact directoryContact = params_;
        // Never returns null: an unset params yields the shared DirectoryContact default instance.
        return directoryContact == null ? DirectoryContact.getDefaultInstance() : directoryContact;
    }

    @Override
    public final GeneratedMessageLite a() {
        return p();
    }

    @Override
    public final GeneratedMessageLite.Builder c() {
        return u();
    }

    @Override
    public final Object n(GeneratedMessageLite.MethodToInvoke method) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new KeyFormat2();
            case NEW_BUILDER:
                return new KeyFormatBuilder();
            case BUILD_MESSAGE_INFO:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"params_", "version_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The first read skips the lock once a parser exists; the second read inside the
                // lock stops two racing threads from each creating one.
                Parser<KeyFormat2> parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Every instance reports itself initialized, so the matching set request below has
                // nothing to store.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class KeyFormatBuilder extends GeneratedMessageLite.Builder<KeyFormat2, KeyFormat2.KeyFormatBuilder>
            implements MessageLiteOrBuilder {
        public KeyFormatBuilder() {
            // Each builder starts from the shared default instance.
            super(KeyFormat2.getDefaultInstance());
        }

        @Override
        public final GeneratedMessageLite a() {
            return c;
        }

        @Override
        public final GeneratedMessageLite e() {
            return l();
        }
    }
}
