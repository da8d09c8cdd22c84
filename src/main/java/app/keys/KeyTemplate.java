/*
 * Models a protobuf-lite message holding an int version and a nested ChatDao message called
 * params, for the shaded protobuf runtime. Static helpers write fields straight into a given
 * message, getParams and getVersion read them, and parseFrom decodes bytes against the shared
 * default instance. The runtime obtains instances, builders, the schema and a lazily built parser
 * through n. The static block must have set DEFAULT_INSTANCE before any of that.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeyTemplate extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<KeyTemplate, KeyTemplate.Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    private static final KeyTemplate DEFAULT_INSTANCE;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<KeyTemplate> PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * Null until set or parsed; getParams hides this by substituting ChatDao's default instance.
     */
    private ChatDao params_;
    private int version_;

    public static KeyTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Resets version in place to 0, the value every new KeyTemplate starts with.
     */
    public static void clearVersion(KeyTemplate keyTemplate) {
        keyTemplate.version_ = 0;
    }

    public static void setParams(KeyTemplate keyTemplate, ChatDao chatDao) {
        // Both getClass calls throw NullPointerException on null input, so this method never sets
        // params_ back to null.
        keyTemplate.getClass();
        chatDao.getClass();
        keyTemplate.params_ = chatDao;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.m();
    }

    public static KeyTemplate parseFrom(com.google.crypto.tink.shaded.protobuf.ByteString data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
        // Runs the runtime's decoder with DEFAULT_INSTANCE as the prototype; invalid bytes raise
        // InvalidProtocolBufferException.
        return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final ChatDao getParams() {
        ChatDao chatDao = this.params_;
        // Never returns null: for a fresh KeyTemplate, params_ is null and the result is
        // ChatDao.getDefaultInstance(); after setParams(t, p) the result is p itself.
        return chatDao == null ? ChatDao.getDefaultInstance() : chatDao;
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
                // Always 1: the message is reported initialized without inspecting params_ or
                // version_.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new KeyTemplate();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Order and spelling must follow the Java fields, version_ then params_, as the
                // runtime binds the schema to fields by these names.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "params_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily creates the shared parser with double-checked locking.
                com.google.crypto.tink.shaded.protobuf.Parser<KeyTemplate> parser;
                com.google.crypto.tink.shaded.protobuf.Parser<KeyTemplate> current = PARSER;
                if (current != null) {
                    return current;
                }
                synchronized (KeyTemplate.class) {
                    // The second check under the lock keeps concurrent first callers from each
                    // installing their own parser.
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
        KeyTemplate keyTemplate = new KeyTemplate();
        DEFAULT_INSTANCE = keyTemplate;
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(KeyTemplate.class, keyTemplate);
    }

    public static final class Builder extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<KeyTemplate, Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
        public Builder() {
            super(KeyTemplate.getDefaultInstance());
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
