/*
 * Defines a protobuf-lite message for a private key with three fields: an integer version (field
 * 1), raw key bytes (field 2) and a FileServerManager public key (field 3). Static setters write
 * fields straight into a given instance, and getters read them back, with a default substituted
 * for an unset public key. The runtime calls n for new instances, builders, schema info and a
 * lazily built shared parser, all based on the registered default instance.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class PrivateKey extends GeneratedMessageLite<PrivateKey, PrivateKey.Builder> implements MessageLiteOrBuilder {
    private static final PrivateKey DEFAULT_INSTANCE;
    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    private static volatile Parser<PrivateKey> PARSER;
    public static final int PUBLIC_KEY_FIELD_NUMBER = 3;
    public static final int VERSION_FIELD_NUMBER = 1;
    private ByteString keyValue_;
    /**
     * Stays null until setPublicKey runs; getPublicKey keeps that null from callers.
     */
    private FileServerManager publicKey_;
    private int version_;

    public static final class Builder extends GeneratedMessageLite.Builder<PrivateKey, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(PrivateKey.getDefaultInstance());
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

    public PrivateKey() {
        // Starts the bytes field at ByteString.EMPTY, so a new or default message reports empty
        // key bytes instead of null.
        this.keyValue_ = ByteString.EMPTY;
    }

    static {
        DEFAULT_INSTANCE = new PrivateKey();
        GeneratedMessageLite.registerDefaultInstance(PrivateKey.class, DEFAULT_INSTANCE);
    }

    public static Builder newBuilder() {
        // Gets a builder from the default instance through m; the cast assumes it returns this
        // class's Builder.
        return (Builder) DEFAULT_INSTANCE.m();
    }

    public static PrivateKey getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PrivateKey parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (PrivateKey) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final int getVersion() {
        return this.version_;
    }

    public final ByteString getKeyValue() {
        return this.keyValue_;
    }

    public final FileServerManager getPublicKey() {
        FileServerManager fileServerManager = this.publicKey_;
        // An unset public key reads as FileServerManager.getDefaultInstance(), so this getter
        // cannot tell an unset key from a default one.
        return fileServerManager == null ? FileServerManager.getDefaultInstance() : fileServerManager;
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
                return new PrivateKey();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Lists the three backing fields in the same order as their field-number
                // constants: version_ 1, keyValue_ 2, publicKey_ 3.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "keyValue_", "publicKey_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Same double-checked locking as in KeyFormat3: the first request creates the
                // single shared parser, and later requests reuse it.
                Parser<PrivateKey> parser = PARSER;
                if (parser != null) {
                    return parser;
                }
                synchronized (PrivateKey.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                        PARSER = parser;
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static void clearVersion(PrivateKey obj) {
        // Resets to 0, the value a new message holds, and changes obj in place rather than through
        // a builder.
        obj.version_ = 0;
    }

    public static void setKeyValue(PrivateKey obj, ByteString.f_2 value) {
        // Calling getClass makes a null obj fail with NullPointerException before any field is
        // written.
        obj.getClass();
        obj.keyValue_ = value;
    }

    public static void setPublicKey(PrivateKey obj, FileServerManager value) {
        // Same null guard on obj; value itself is stored as given and read back through
        // getPublicKey.
        obj.getClass();
        obj.publicKey_ = value;
    }
}
