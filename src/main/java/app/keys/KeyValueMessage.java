/*
 * Defines a protobuf-lite message with an int version, which is field 1, and a byte-string key
 * value, which is field 3. Version can be read and reset, and the key value can be read and
 * replaced, through static methods that change the message passed in. parseFrom and newBuilder
 * start from DEFAULT_INSTANCE, which is created and registered when the class loads. The runtime
 * drives creation, field layout and parsing through the MethodToInvoke dispatch in n.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class KeyValueMessage extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        KeyValueMessage, KeyValueMessage.Builder> implements
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
  /**
   * Field numbers are the wire tags, so field 2 is unused here and a stored field 2 would not map
   * to either member.
   */
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;

  public int getVersion() {
    return version_;
  }

  /**
   * Setting 0 makes the message look the same as one where version was never set, because 0 is the
   * int default.
   */
  public static void clearVersion(KeyValueMessage message) {

    message.version_ = 0;
  }

  public static final int KEY_VALUE_FIELD_NUMBER = 3;
  /**
   * Starts as the empty byte string, so a fresh or default message returns a non-null value of
   * length 0.
   */
  private com.google.crypto.tink.shaded.protobuf.ByteString keyValue_ = com.google.crypto.tink.shaded.protobuf.ByteString.EMPTY;

  public com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue() {
    return keyValue_;
  }

  /**
   * Stores the reference as given, with no null check, so getKeyValue later returns whatever was
   * passed, null included.
   */
  public static void setKeyValue(KeyValueMessage message, com.google.crypto.tink.shaded.protobuf.ByteString.f_2 value) {
  
    message.keyValue_ = value;
  }

  /**
   * Malformed input throws InvalidProtocolBufferException, and the runtime builds the result from
   * DEFAULT_INSTANCE.
   */
  public static KeyValueMessage parseFrom(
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
          KeyValueMessage, Builder> implements
      com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * Builders begin from the shared default, so version starts at 0 and the key value starts
     * empty.
     */
    public Builder() {
      super(KeyValueMessage.getDefaultInstance());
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
    // Unhandled MethodToInvoke values reach the UnsupportedOperationException at the end.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new KeyValueMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The runtime resolves these strings to the Java fields by name and in this order, so
          // they must track any rename of version_ or keyValue_.
          Object[] objects = new Object[] {
            "version_",
            "keyValue_",
          };
          String info = "";
          return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazy creation with double-checked locking: the volatile read, then a second read under
        // the class lock, ensure every caller gets the same single parser.
        com.google.crypto.tink.shaded.protobuf.Parser<KeyValueMessage> parser = PARSER;
        if (parser == null) {
          synchronized (KeyValueMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.b_2<KeyValueMessage>();
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Always 1, and the matching SET case returns null without recording anything.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final KeyValueMessage DEFAULT_INSTANCE;
  static {
    // Registering here, during class loading, makes the default available before any parse or
    // builder can ask for it.
    DEFAULT_INSTANCE = new KeyValueMessage();
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
        KeyValueMessage.class, DEFAULT_INSTANCE);
  }

  public static KeyValueMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Null until the first GET_PARSER request in n, and volatile so that later readers see the fully
   * built parser.
   */
  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<KeyValueMessage> PARSER;

}
