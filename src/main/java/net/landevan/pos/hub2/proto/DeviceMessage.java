package net.landevan.pos.hub2.proto;

public final class DeviceMessage extends
    com.google.protobuf.GeneratedMessageLite<
        DeviceMessage, DeviceMessage.Builder> implements
    DeviceMessageOrBuilder {
  private DeviceMessage() {
  }
  private int messageCase_ = 0;
  private java.lang.Object message_;
  public enum MessageCase {
    REGISTRATION(1),
    COMMAND_RESPONSE(2),
    TELEMETRY(3),
    LOG_ENTRY(4),
    HEARTBEAT(5),
    QUERY_REQUEST(6),
    MESSAGE_NOT_SET(0);
    private final int value;
    private MessageCase(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static MessageCase valueOf(int value) {
      return forNumber(value);
    }

    public static MessageCase forNumber(int value) {
      switch (value) {
        case 1: return REGISTRATION;
        case 2: return COMMAND_RESPONSE;
        case 3: return TELEMETRY;
        case 4: return LOG_ENTRY;
        case 5: return HEARTBEAT;
        case 6: return QUERY_REQUEST;
        case 0: return MESSAGE_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public MessageCase
  getMessageCase() {
    return MessageCase.forNumber(
        messageCase_);
  }

  private void clearMessage() {
    messageCase_ = 0;
    message_ = null;
  }

  public static final int REGISTRATION_FIELD_NUMBER = 1;
  @java.lang.Override
  public boolean hasRegistration() {
    return messageCase_ == REGISTRATION_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.DeviceRegistration getRegistration() {
    if (messageCase_ == REGISTRATION_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.DeviceRegistration) message_;
    }
    return net.landevan.pos.hub2.proto.DeviceRegistration.getDefaultInstance();
  }
  private void setRegistration(net.landevan.pos.hub2.proto.DeviceRegistration value) {
    value.getClass();
  message_ = value;
    messageCase_ = REGISTRATION_FIELD_NUMBER;
  }
  private void mergeRegistration(net.landevan.pos.hub2.proto.DeviceRegistration value) {
    value.getClass();
  if (messageCase_ == REGISTRATION_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.DeviceRegistration.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.DeviceRegistration.newBuilder((net.landevan.pos.hub2.proto.DeviceRegistration) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = REGISTRATION_FIELD_NUMBER;
  }
  private void clearRegistration() {
    if (messageCase_ == REGISTRATION_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static final int COMMAND_RESPONSE_FIELD_NUMBER = 2;
  @java.lang.Override
  public boolean hasCommandResponse() {
    return messageCase_ == COMMAND_RESPONSE_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.CommandResponse getCommandResponse() {
    if (messageCase_ == COMMAND_RESPONSE_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.CommandResponse) message_;
    }
    return net.landevan.pos.hub2.proto.CommandResponse.getDefaultInstance();
  }
  private void setCommandResponse(net.landevan.pos.hub2.proto.CommandResponse value) {
    value.getClass();
  message_ = value;
    messageCase_ = COMMAND_RESPONSE_FIELD_NUMBER;
  }
  private void mergeCommandResponse(net.landevan.pos.hub2.proto.CommandResponse value) {
    value.getClass();
  if (messageCase_ == COMMAND_RESPONSE_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.CommandResponse.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.CommandResponse.newBuilder((net.landevan.pos.hub2.proto.CommandResponse) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = COMMAND_RESPONSE_FIELD_NUMBER;
  }
  private void clearCommandResponse() {
    if (messageCase_ == COMMAND_RESPONSE_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static final int TELEMETRY_FIELD_NUMBER = 3;
  @java.lang.Override
  public boolean hasTelemetry() {
    return messageCase_ == TELEMETRY_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.Telemetry getTelemetry() {
    if (messageCase_ == TELEMETRY_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.Telemetry) message_;
    }
    return net.landevan.pos.hub2.proto.Telemetry.getDefaultInstance();
  }
  private void setTelemetry(net.landevan.pos.hub2.proto.Telemetry value) {
    value.getClass();
  message_ = value;
    messageCase_ = TELEMETRY_FIELD_NUMBER;
  }
  private void mergeTelemetry(net.landevan.pos.hub2.proto.Telemetry value) {
    value.getClass();
  if (messageCase_ == TELEMETRY_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.Telemetry.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.Telemetry.newBuilder((net.landevan.pos.hub2.proto.Telemetry) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = TELEMETRY_FIELD_NUMBER;
  }
  private void clearTelemetry() {
    if (messageCase_ == TELEMETRY_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static final int LOG_ENTRY_FIELD_NUMBER = 4;
  @java.lang.Override
  public boolean hasLogEntry() {
    return messageCase_ == LOG_ENTRY_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.LogEntry getLogEntry() {
    if (messageCase_ == LOG_ENTRY_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.LogEntry) message_;
    }
    return net.landevan.pos.hub2.proto.LogEntry.getDefaultInstance();
  }
  private void setLogEntry(net.landevan.pos.hub2.proto.LogEntry value) {
    value.getClass();
  message_ = value;
    messageCase_ = LOG_ENTRY_FIELD_NUMBER;
  }
  private void mergeLogEntry(net.landevan.pos.hub2.proto.LogEntry value) {
    value.getClass();
  if (messageCase_ == LOG_ENTRY_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.LogEntry.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.LogEntry.newBuilder((net.landevan.pos.hub2.proto.LogEntry) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = LOG_ENTRY_FIELD_NUMBER;
  }
  private void clearLogEntry() {
    if (messageCase_ == LOG_ENTRY_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static final int HEARTBEAT_FIELD_NUMBER = 5;
  @java.lang.Override
  public boolean hasHeartbeat() {
    return messageCase_ == HEARTBEAT_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.Heartbeat getHeartbeat() {
    if (messageCase_ == HEARTBEAT_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.Heartbeat) message_;
    }
    return net.landevan.pos.hub2.proto.Heartbeat.getDefaultInstance();
  }
  private void setHeartbeat(net.landevan.pos.hub2.proto.Heartbeat value) {
    value.getClass();
  message_ = value;
    messageCase_ = HEARTBEAT_FIELD_NUMBER;
  }
  private void mergeHeartbeat(net.landevan.pos.hub2.proto.Heartbeat value) {
    value.getClass();
  if (messageCase_ == HEARTBEAT_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.Heartbeat.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.Heartbeat.newBuilder((net.landevan.pos.hub2.proto.Heartbeat) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = HEARTBEAT_FIELD_NUMBER;
  }
  private void clearHeartbeat() {
    if (messageCase_ == HEARTBEAT_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static final int QUERY_REQUEST_FIELD_NUMBER = 6;
  @java.lang.Override
  public boolean hasQueryRequest() {
    return messageCase_ == QUERY_REQUEST_FIELD_NUMBER;
  }
  @java.lang.Override
  public net.landevan.pos.hub2.proto.QueryRequest getQueryRequest() {
    if (messageCase_ == QUERY_REQUEST_FIELD_NUMBER) {
       return (net.landevan.pos.hub2.proto.QueryRequest) message_;
    }
    return net.landevan.pos.hub2.proto.QueryRequest.getDefaultInstance();
  }
  private void setQueryRequest(net.landevan.pos.hub2.proto.QueryRequest value) {
    value.getClass();
  message_ = value;
    messageCase_ = QUERY_REQUEST_FIELD_NUMBER;
  }
  private void mergeQueryRequest(net.landevan.pos.hub2.proto.QueryRequest value) {
    value.getClass();
  if (messageCase_ == QUERY_REQUEST_FIELD_NUMBER
        && message_ != net.landevan.pos.hub2.proto.QueryRequest.getDefaultInstance()) {
      message_ = net.landevan.pos.hub2.proto.QueryRequest.newBuilder((net.landevan.pos.hub2.proto.QueryRequest) message_)
          .mergeFrom(value).buildPartial();
    } else {
      message_ = value;
    }
    messageCase_ = QUERY_REQUEST_FIELD_NUMBER;
  }
  private void clearQueryRequest() {
    if (messageCase_ == QUERY_REQUEST_FIELD_NUMBER) {
      messageCase_ = 0;
      message_ = null;
    }
  }

  public static DeviceMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static DeviceMessage parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DeviceMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static DeviceMessage parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DeviceMessage parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static DeviceMessage parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DeviceMessage parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static DeviceMessage parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static DeviceMessage parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static DeviceMessage parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static DeviceMessage parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static DeviceMessage parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(net.landevan.pos.hub2.proto.DeviceMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        net.landevan.pos.hub2.proto.DeviceMessage, Builder> implements
      net.landevan.pos.hub2.proto.DeviceMessageOrBuilder {
    // Construct using net.landevan.pos.hub2.proto.DeviceMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public MessageCase
        getMessageCase() {
      return instance.getMessageCase();
    }

    public Builder clearMessage() {
      copyOnWrite();
      instance.clearMessage();
      return this;
    }


    @java.lang.Override
    public boolean hasRegistration() {
      return instance.hasRegistration();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.DeviceRegistration getRegistration() {
      return instance.getRegistration();
    }
    public Builder setRegistration(net.landevan.pos.hub2.proto.DeviceRegistration value) {
      copyOnWrite();
      instance.setRegistration(value);
      return this;
      }
    public Builder setRegistration(
        net.landevan.pos.hub2.proto.DeviceRegistration.Builder builderForValue) {
      copyOnWrite();
      instance.setRegistration(builderForValue.build());
      return this;
    }
    public Builder mergeRegistration(net.landevan.pos.hub2.proto.DeviceRegistration value) {
      copyOnWrite();
      instance.mergeRegistration(value);
      return this;
    }
    public Builder clearRegistration() {  copyOnWrite();
      instance.clearRegistration();
      return this;
    }

    @java.lang.Override
    public boolean hasCommandResponse() {
      return instance.hasCommandResponse();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.CommandResponse getCommandResponse() {
      return instance.getCommandResponse();
    }
    public Builder setCommandResponse(net.landevan.pos.hub2.proto.CommandResponse value) {
      copyOnWrite();
      instance.setCommandResponse(value);
      return this;
      }
    public Builder setCommandResponse(
        net.landevan.pos.hub2.proto.CommandResponse.Builder builderForValue) {
      copyOnWrite();
      instance.setCommandResponse(builderForValue.build());
      return this;
    }
    public Builder mergeCommandResponse(net.landevan.pos.hub2.proto.CommandResponse value) {
      copyOnWrite();
      instance.mergeCommandResponse(value);
      return this;
    }
    public Builder clearCommandResponse() {  copyOnWrite();
      instance.clearCommandResponse();
      return this;
    }

    @java.lang.Override
    public boolean hasTelemetry() {
      return instance.hasTelemetry();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.Telemetry getTelemetry() {
      return instance.getTelemetry();
    }
    public Builder setTelemetry(net.landevan.pos.hub2.proto.Telemetry value) {
      copyOnWrite();
      instance.setTelemetry(value);
      return this;
      }
    public Builder setTelemetry(
        net.landevan.pos.hub2.proto.Telemetry.Builder builderForValue) {
      copyOnWrite();
      instance.setTelemetry(builderForValue.build());
      return this;
    }
    public Builder mergeTelemetry(net.landevan.pos.hub2.proto.Telemetry value) {
      copyOnWrite();
      instance.mergeTelemetry(value);
      return this;
    }
    public Builder clearTelemetry() {  copyOnWrite();
      instance.clearTelemetry();
      return this;
    }

    @java.lang.Override
    public boolean hasLogEntry() {
      return instance.hasLogEntry();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.LogEntry getLogEntry() {
      return instance.getLogEntry();
    }
    public Builder setLogEntry(net.landevan.pos.hub2.proto.LogEntry value) {
      copyOnWrite();
      instance.setLogEntry(value);
      return this;
      }
    public Builder setLogEntry(
        net.landevan.pos.hub2.proto.LogEntry.Builder builderForValue) {
      copyOnWrite();
      instance.setLogEntry(builderForValue.build());
      return this;
    }
    public Builder mergeLogEntry(net.landevan.pos.hub2.proto.LogEntry value) {
      copyOnWrite();
      instance.mergeLogEntry(value);
      return this;
    }
    public Builder clearLogEntry() {  copyOnWrite();
      instance.clearLogEntry();
      return this;
    }

    @java.lang.Override
    public boolean hasHeartbeat() {
      return instance.hasHeartbeat();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.Heartbeat getHeartbeat() {
      return instance.getHeartbeat();
    }
    public Builder setHeartbeat(net.landevan.pos.hub2.proto.Heartbeat value) {
      copyOnWrite();
      instance.setHeartbeat(value);
      return this;
      }
    public Builder setHeartbeat(
        net.landevan.pos.hub2.proto.Heartbeat.Builder builderForValue) {
      copyOnWrite();
      instance.setHeartbeat(builderForValue.build());
      return this;
    }
    public Builder mergeHeartbeat(net.landevan.pos.hub2.proto.Heartbeat value) {
      copyOnWrite();
      instance.mergeHeartbeat(value);
      return this;
    }
    public Builder clearHeartbeat() {  copyOnWrite();
      instance.clearHeartbeat();
      return this;
    }

    @java.lang.Override
    public boolean hasQueryRequest() {
      return instance.hasQueryRequest();
    }
    @java.lang.Override
    public net.landevan.pos.hub2.proto.QueryRequest getQueryRequest() {
      return instance.getQueryRequest();
    }
    public Builder setQueryRequest(net.landevan.pos.hub2.proto.QueryRequest value) {
      copyOnWrite();
      instance.setQueryRequest(value);
      return this;
      }
    public Builder setQueryRequest(
        net.landevan.pos.hub2.proto.QueryRequest.Builder builderForValue) {
      copyOnWrite();
      instance.setQueryRequest(builderForValue.build());
      return this;
    }
    public Builder mergeQueryRequest(net.landevan.pos.hub2.proto.QueryRequest value) {
      copyOnWrite();
      instance.mergeQueryRequest(value);
      return this;
    }
    public Builder clearQueryRequest() {  copyOnWrite();
      instance.clearQueryRequest();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new net.landevan.pos.hub2.proto.DeviceMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "message_",
            "messageCase_",
            net.landevan.pos.hub2.proto.DeviceRegistration.class,
            net.landevan.pos.hub2.proto.CommandResponse.class,
            net.landevan.pos.hub2.proto.Telemetry.class,
            net.landevan.pos.hub2.proto.LogEntry.class,
            net.landevan.pos.hub2.proto.Heartbeat.class,
            net.landevan.pos.hub2.proto.QueryRequest.class,
          };
          java.lang.String info =
              "\u0000\u0006\u0001\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001<\u0000\u0002" +
              "<\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000\u0006<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<net.landevan.pos.hub2.proto.DeviceMessage> parser = PARSER;
        if (parser == null) {
          synchronized (net.landevan.pos.hub2.proto.DeviceMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<net.landevan.pos.hub2.proto.DeviceMessage>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final net.landevan.pos.hub2.proto.DeviceMessage DEFAULT_INSTANCE;
  static {
    DeviceMessage defaultInstance = new DeviceMessage();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      DeviceMessage.class, defaultInstance);
  }

  public static net.landevan.pos.hub2.proto.DeviceMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<DeviceMessage> PARSER;

  public static com.google.protobuf.Parser<DeviceMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
