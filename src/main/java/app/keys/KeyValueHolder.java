/*
 * Models a protobuf-lite message with an int version and a ByteString key value, with the same
 * field layout and tags as KeyData, on the shaded protobuf runtime. Static helpers write straight
 * into a given message, getters read values back, and parseFrom decodes bytes through the runtime
 * using the default instance as the prototype. The runtime calls n for new instances, builders,
 * the two-field schema and one shared parser, which it creates on first request.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeyValueHolder extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<KeyValueHolder, KeyValueHolder.Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * Shared empty message; newBuilder, parseFrom and the GET_DEFAULT_INSTANCE case all hand it
     * out or start from it.
     */
    private static final KeyValueHolder DEFAULT_INSTANCE;
    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    /**
     * Starts null and is filled in once by GET_PARSER; volatile makes the unlocked read in n see a
     * completed parser.
     */
    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<KeyValueHolder> PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * Initialized from ByteString.d, so getKeyValue returns that value on a message whose key
     * value was never set.
     */
    private com.google.crypto.tink.shaded.protobuf.ByteString keyValue_ = com.google.crypto.tink.shaded.protobuf.ByteString.d;

    public static KeyValueHolder getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void clearVersion(KeyValueHolder keyValueHolder) {
        // Mutates the given message directly, returning version to its initial 0.
        keyValueHolder.version_ = 0;
    }

    public static void setKeyValue(KeyValueHolder keyValueHolder, com.google.crypto.tink.shaded.protobuf.ByteString.f_2 keyValue) {
        // getClass throws NullPointerException when keyValueHolder is null; the value is then
        // stored into the holder as passed.
        keyValueHolder.getClass();
        keyValueHolder.keyValue_ = keyValue;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.m();
    }

    public static KeyValueHolder parseFrom(com.google.crypto.tink.shaded.protobuf.ByteString data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
        // Decodes with DEFAULT_INSTANCE as the prototype; errors in the data surface as
        // InvalidProtocolBufferException.
        return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue() {
        return this.keyValue_;
    }

    public final int getVersion() {
        return this.version_;
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite a() {
        return p();
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder c() {
        return u();
    }

    // Answers the protobuf runtime's per-message requests (instances, builder, schema, parser).
    @Override
    public final Object n(com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke method) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new KeyValueHolder();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // These strings must equal the Java field names, tag 1 first and tag 2 second, or
                // the runtime cannot bind the schema.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "keyValue_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily creates the shared parser with double-checked locking.
                com.google.crypto.tink.shaded.protobuf.Parser<KeyValueHolder> parser;
                com.google.crypto.tink.shaded.protobuf.Parser<KeyValueHolder> current = PARSER;
                // Returns without locking once any thread has published the parser.
                if (current != null) {
                    return current;
                }
                synchronized (KeyValueHolder.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.b_2<>();
                        PARSER = parser;
                    }
                }
                return parser;
            default:
                // Requests the class does not handle fail instead of returning null.
                throw new UnsupportedOperationException();
        }
    }

    static {
        KeyValueHolder keyValueHolder = new KeyValueHolder();
        DEFAULT_INSTANCE = keyValueHolder;
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(KeyValueHolder.class, keyValueHolder);
    }

    public static final class Builder extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<KeyValueHolder, Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
        /**
         * Passes the default instance to the superclass, so a new Builder starts from the empty
         * message's values.
         */
        public Builder() {
            super(KeyValueHolder.getDefaultInstance());
        }

        @Override
        public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite a() {
            return c;
        }

        @Override
        public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite e() {
            return l();
        }
    }
}
