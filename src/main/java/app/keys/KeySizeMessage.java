/*
 * Defines a protobuf-lite message with two int fields: key size, which is field 2, and version,
 * which is field 3. Callers read key size with getKeySize and write it with a static setter that
 * changes the message passed in. parseFrom and newBuilder both start from the shared
 * DEFAULT_INSTANCE. The runtime calls n with a MethodToInvoke value to get fresh instances,
 * builders, the field list, the default instance or the lazily created parser.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeySizeMessage extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        KeySizeMessage, KeySizeMessage.Builder> implements
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
  /**
   * Field numbers are the wire tags, so changing one makes data serialized earlier decode into the
   * wrong field.
   */
  public static final int KEY_SIZE_FIELD_NUMBER = 2;
  /**
   * Starts at 0 as a Java int, and 0 is also what an absent field decodes to.
   */
  private int keySize_;

  public int getKeySize() {
    return keySize_;
  }

  /**
   * Writes straight into the given message, so the caller must own it: a null message throws
   * NullPointerException, and passing DEFAULT_INSTANCE would change the default shared by every
   * builder and parse.
   */
  public static void setKeySize(KeySizeMessage message, int value) {
    
    message.keySize_ = value;
  }
  public static final int VERSION_FIELD_NUMBER = 3;
  // Only accessed by name through the message info.
  private int version_;

  /**
   * Bytes that are not a valid encoding throw InvalidProtocolBufferException instead of returning
   * a partial message.
   */
  public static KeySizeMessage parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.m();
  }

  public static final class Builder extends
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<
          KeySizeMessage, Builder> implements
      com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * Each builder is seeded from the shared default instance, so unset fields start at 0.
     */
    public Builder() {
      super(KeySizeMessage.getDefaultInstance());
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
  @Override
  public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite a() {
    return p();
  }
  @Override
  public final com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder c() {
    return u();
  }
  @Override
  public final Object n(
      MethodToInvoke method) {
    // Each handled case returns, and any other MethodToInvoke value falls through to the throw
    // after the switch.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new KeySizeMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The runtime looks these strings up as Java field names, in this order, so renaming
          // keySize_ or version_ without editing this array breaks parsing and serialization.
          Object[] objects = new Object[] {
            "keySize_",
            "version_",
          };
          String info = "";
          return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile field is read once into a local and re-read under
        // the class lock, so only one parser is ever published, even when threads race.
        com.google.crypto.tink.shaded.protobuf.Parser<KeySizeMessage> parser = PARSER;
        if (parser == null) {
          synchronized (KeySizeMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.b_2<KeySizeMessage>();
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Always reports 1, and the SET case below stores nothing, so no initialization state is
      // kept per instance.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final KeySizeMessage DEFAULT_INSTANCE;
  static {
    // The default instance must exist before getDefaultInstance, the Builder constructor or
    // parseFrom runs, and the class initializer guarantees this.
    DEFAULT_INSTANCE = new KeySizeMessage();
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
        KeySizeMessage.class, DEFAULT_INSTANCE);
  }

  public static KeySizeMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Volatile so that a parser assigned under the lock in n is seen fully built by threads that
   * skip the lock.
   */
  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<KeySizeMessage> PARSER;

}
