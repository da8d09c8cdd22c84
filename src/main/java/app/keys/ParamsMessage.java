/*
 * Defines a protobuf-lite message with an int version, which is field 1, and a nested Viewer
 * message, which is field 2. The version can be reset and the Viewer set through static methods
 * that change the message passed in. getParams never returns null because an unset field falls
 * back to Viewer's default instance. Parsing and building start from DEFAULT_INSTANCE, which is
 * registered at class load, and the runtime reaches instances, field layout and the parser through
 * the dispatch in n.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class ParamsMessage extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        ParamsMessage, ParamsMessage.Builder> implements
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
  public static final int VERSION_FIELD_NUMBER = 1;
  /**
   * Reads as 0 until set, and 0 is the same value an absent field decodes to.
   */
  private int version_;

  public int getVersion() {
    return version_;
  }

  /**
   * Assigning 0 makes version indistinguishable from never having been set.
   */
  public static void clearVersion(ParamsMessage message) {

    message.version_ = 0;
  }

  public static final int PARAMS_FIELD_NUMBER = 2;
  /**
   * Null means not set, and the getter below hides this from callers.
   */
  private Viewer params_;

  public Viewer getParams() {
    // A null params_ returns Viewer's shared default, not a new object, so callers get an empty
    // Viewer rather than null.
    return params_ == null ? Viewer.getDefaultInstance() : params_;
  }

  public static void setParams(ParamsMessage message, Viewer value) {
    // Calling getClass throws NullPointerException for a null value before assignment, so params_
    // cannot become null through this setter.
    value.getClass();
  message.params_ = value;
    
    }
  /**
   * Invalid bytes throw InvalidProtocolBufferException, and parsing is seeded with
   * DEFAULT_INSTANCE.
   */
  public static ParamsMessage parseFrom(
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
          ParamsMessage, Builder> implements
      com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * Each builder starts from the shared default, whose params_ is null.
     */
    public Builder() {
      super(ParamsMessage.getDefaultInstance());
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
    // Any MethodToInvoke value not listed falls out of the switch to the
    // UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ParamsMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // These names are matched to the Java fields in this order, so renaming version_ or
          // params_ requires changing these strings too.
          Object[] objects = new Object[] {
            "version_",
            "params_",
          };
          String info = "";
          return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // One parser is created lazily: a volatile read, then a re-check under the class lock, so
        // concurrent first calls share a single instance.
        com.google.crypto.tink.shaded.protobuf.Parser<ParamsMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ParamsMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.b_2<ParamsMessage>();
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Reports 1 unconditionally, and SET returns null without storing anything.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }



  private static final ParamsMessage DEFAULT_INSTANCE;
  static {
    // The default must be registered before getDefaultInstance, the builders or parseFrom use it,
    // and class loading does that here.
    DEFAULT_INSTANCE = new ParamsMessage();
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ParamsMessage.class, DEFAULT_INSTANCE);
  }

  public static ParamsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Assigned once inside the locked block in n, and volatile so that the unlocked read sees it
   * fully built.
   */
  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<ParamsMessage> PARSER;

}
