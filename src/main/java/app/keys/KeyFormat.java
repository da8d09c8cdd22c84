/*
 * Models a protobuf-lite message with two int fields, a version and a key size, for the protobuf
 * runtime shaded inside Tink. Values are written by the static setKeySize into a given message or
 * filled in by parseFrom decoding bytes, and read back with getKeySize. The runtime reaches the
 * class through n for instances, builders, the schema and a lazily created parser, all derived
 * from DEFAULT_INSTANCE.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeyFormat extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<KeyFormat, KeyFormat.Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * Created once in the static block; each Builder and each parse starts from this empty
     * message, whose two int fields are 0.
     */
    private static final KeyFormat DEFAULT_INSTANCE;
    /**
     * Wire tag numbers; keySize_ is listed second in the schema to match tag 2.
     */
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<KeyFormat> PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int keySize_;
    private int version_;

    public static KeyFormat getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setKeySize(KeyFormat keyFormat, int keySize) {
        // Stores the int as given with no range check, so 0 or a negative size passes through; a
        // null keyFormat throws NullPointerException.
        keyFormat.keySize_ = keySize;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.m();
    }

    public static KeyFormat parseFrom(com.google.crypto.tink.shaded.protobuf.ByteString data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
        // Delegates to the runtime with DEFAULT_INSTANCE as the prototype; bad bytes raise
        // InvalidProtocolBufferException.
        return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final int getKeySize() {
        return this.keySize_;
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
                return new KeyFormat();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Field names follow tag order, version_ before keySize_, even though keySize_ is
                // declared first in the class.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "keySize_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily creates the shared parser with double-checked locking.
                com.google.crypto.tink.shaded.protobuf.Parser<KeyFormat> parser;
                // Fast path: a single volatile read returns the parser once any thread has created
                // it.
                com.google.crypto.tink.shaded.protobuf.Parser<KeyFormat> current = PARSER;
                if (current != null) {
                    return current;
                }
                synchronized (KeyFormat.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.b_2<>();
                        PARSER = parser;
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        KeyFormat keyFormat = new KeyFormat();
        DEFAULT_INSTANCE = keyFormat;
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(KeyFormat.class, keyFormat);
    }

    /**
     * The constructor seeds the superclass with the shared default instance rather than a new
     * message.
     */
    public static final class Builder extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<KeyFormat, Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
        public Builder() {
            super(KeyFormat.getDefaultInstance());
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
