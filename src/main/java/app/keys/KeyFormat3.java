/*
 * Defines a protobuf-lite message with a single integer field, version_, numbered 1. A registered
 * default instance is the template for parsing, for builders and for the parser. The runtime
 * drives the class through n, which answers each MethodToInvoke request.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeyFormat3 extends GeneratedMessageLite<KeyFormat3, KeyFormat3.Builder> implements MessageLiteOrBuilder {
    private static final KeyFormat3 DEFAULT_INSTANCE;
    /**
     * Volatile so a parser stored inside the synchronized block in n is seen fully built by
     * threads that read it without the lock.
     */
    private static volatile Parser<KeyFormat3> PARSER;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    public static final class Builder extends GeneratedMessageLite.Builder<KeyFormat3, Builder> implements MessageLiteOrBuilder {
        public Builder(GeneratedMessageLite defaultInstance) {
            super(defaultInstance);
        }

        @Override
        public final GeneratedMessageLite e() {
            return l();
        }

        @Override
        public final GeneratedMessageLite a() {
            return c;
        }
    }

    public KeyFormat3() {
    }

    static {
        // The default instance must exist before it is registered or passed to parseFrom, since
        // both give it to the runtime as the template for new messages.
        DEFAULT_INSTANCE = new KeyFormat3();
        GeneratedMessageLite.registerDefaultInstance(KeyFormat3.class, DEFAULT_INSTANCE);
    }

    public static KeyFormat3 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyFormat3 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // Decodes data into a new message based on DEFAULT_INSTANCE; malformed bytes raise
        // InvalidProtocolBufferException.
        return (KeyFormat3) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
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
                return new KeyFormat3();
            case NEW_BUILDER:
                return new Builder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // The object array names the backing field for the runtime's schema, so it has to
                // match the declared field.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unlocked read returns at once after the first call,
                // and the second read under the lock stops two threads from each installing a
                // parser.
                Parser<KeyFormat3> parser = PARSER;
                if (parser != null) {
                    return parser;
                }
                synchronized (KeyFormat3.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                        PARSER = parser;
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Always reports the message as initialized, so the set case below has nothing to
                // record.
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
