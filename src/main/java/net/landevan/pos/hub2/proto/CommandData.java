package net.landevan.pos.hub2.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CommandData extends
    GeneratedMessageLite<
        CommandData, CommandData.Builder> implements
    CommandDataOrBuilder {
  private CommandData() {
    type_ = "";
    data_ = "";
    target_ = "";
    version_ = "";
    guid_ = "";
    time_ = "";
    expires_ = "";
    html_ = "";
  }
  public static final int TYPE_FIELD_NUMBER = 1;
  private String type_;
  /**
   * <code>string type = 1;</code>
   */
  @Override
  public String getType() {
    return type_;
  }
  /**
   * <code>string type = 1;</code>
   */
  @Override
  public ByteString
      getTypeBytes() {
    return ByteString.copyFromUtf8(type_);
  }
  /**
   * <code>string type = 1;</code>
   */
  private void setType(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    type_ = value;
  }
  /**
   * <code>string type = 1;</code>
   */
  private void clearType() {
    
    type_ = getDefaultInstance().getType();
  }
  /**
   * <code>string type = 1;</code>
   */
  
  private void setTypeBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    type_ = value.toStringUtf8();
    
  }
  
  public static final int DATA_FIELD_NUMBER = 2;
  private String data_;
  /**
   * <code>string data = 2;</code>
   */
  @Override
  public String getData() {
    return data_;
  }
  /**
   * <code>string data = 2;</code>
   */
  @Override
  public ByteString
      getDataBytes() {
    return ByteString.copyFromUtf8(data_);
  }
  /**
   * <code>string data = 2;</code>
   */
  private void setData(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    data_ = value;
  }
  /**
   * <code>string data = 2;</code>
   */
  private void clearData() {
    
    data_ = getDefaultInstance().getData();
  }
  /**
   * <code>string data = 2;</code>
   */
  
  private void setDataBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    data_ = value.toStringUtf8();
    
  }
  
  public static final int TARGET_FIELD_NUMBER = 3;
  private String target_;
  /**
   * <code>string target = 3;</code>
   */
  @Override
  public String getTarget() {
    return target_;
  }
  /**
   * <code>string target = 3;</code>
   */
  @Override
  public ByteString
      getTargetBytes() {
    return ByteString.copyFromUtf8(target_);
  }
  /**
   * <code>string target = 3;</code>
   */
  private void setTarget(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    target_ = value;
  }
  /**
   * <code>string target = 3;</code>
   */
  private void clearTarget() {
    
    target_ = getDefaultInstance().getTarget();
  }
  /**
   * <code>string target = 3;</code>
   */
  
  private void setTargetBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    target_ = value.toStringUtf8();
    
  }
  
  public static final int VERSION_FIELD_NUMBER = 4;
  private String version_;
  /**
   * <code>string version = 4;</code>
   */
  @Override
  public String getVersion() {
    return version_;
  }
  /**
   * <code>string version = 4;</code>
   */
  @Override
  public ByteString
      getVersionBytes() {
    return ByteString.copyFromUtf8(version_);
  }
  /**
   * <code>string version = 4;</code>
   */
  private void setVersion(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    version_ = value;
  }
  /**
   * <code>string version = 4;</code>
   */
  private void clearVersion() {
    
    version_ = getDefaultInstance().getVersion();
  }
  /**
   * <code>string version = 4;</code>
   */
  
  private void setVersionBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    version_ = value.toStringUtf8();
    
  }
  
  public static final int GUID_FIELD_NUMBER = 5;
  private String guid_;
  /**
   * <code>string guid = 5;</code>
   */
  @Override
  public String getGuid() {
    return guid_;
  }
  /**
   * <code>string guid = 5;</code>
   */
  @Override
  public ByteString
      getGuidBytes() {
    return ByteString.copyFromUtf8(guid_);
  }
  /**
   * <code>string guid = 5;</code>
   */
  private void setGuid(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    guid_ = value;
  }
  /**
   * <code>string guid = 5;</code>
   */
  private void clearGuid() {
    
    guid_ = getDefaultInstance().getGuid();
  }
  /**
   * <code>string guid = 5;</code>
   */
  
  private void setGuidBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    guid_ = value.toStringUtf8();
    
  }
  
  public static final int TIME_FIELD_NUMBER = 6;
  private String time_;
  /**
   * <code>string time = 6;</code>
   */
  @Override
  public String getTime() {
    return time_;
  }
  /**
   * <code>string time = 6;</code>
   */
  @Override
  public ByteString
      getTimeBytes() {
    return ByteString.copyFromUtf8(time_);
  }
  /**
   * <code>string time = 6;</code>
   */
  private void setTime(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    time_ = value;
  }
  /**
   * <code>string time = 6;</code>
   */
  private void clearTime() {
    
    time_ = getDefaultInstance().getTime();
  }
  /**
   * <code>string time = 6;</code>
   */
  
  private void setTimeBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    time_ = value.toStringUtf8();
    
  }
  
  public static final int EXPIRES_FIELD_NUMBER = 7;
  private String expires_;
  /**
   * <code>string expires = 7;</code>
   */
  @Override
  public String getExpires() {
    return expires_;
  }
  /**
   * <code>string expires = 7;</code>
   */
  @Override
  public ByteString
      getExpiresBytes() {
    return ByteString.copyFromUtf8(expires_);
  }
  /**
   * <code>string expires = 7;</code>
   */
  private void setExpires(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    expires_ = value;
  }
  /**
   * <code>string expires = 7;</code>
   */
  private void clearExpires() {
    
    expires_ = getDefaultInstance().getExpires();
  }
  /**
   * <code>string expires = 7;</code>
   */
  
  private void setExpiresBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    expires_ = value.toStringUtf8();
    
  }
  
  public static final int HTML_FIELD_NUMBER = 8;
  private String html_;
  /**
   * <code>string html = 8;</code>
   */
  @Override
  public String getHtml() {
    return html_;
  }
  /**
   * <code>string html = 8;</code>
   */
  @Override
  public ByteString
      getHtmlBytes() {
    return ByteString.copyFromUtf8(html_);
  }
  /**
   * <code>string html = 8;</code>
   */
  private void setHtml(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    html_ = value;
  }
  /**
   * <code>string html = 8;</code>
   */
  private void clearHtml() {
    
    html_ = getDefaultInstance().getHtml();
  }
  /**
   * <code>string html = 8;</code>
   */
  
  private void setHtmlBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    html_ = value.toStringUtf8();
    
  }
  
  public static CommandData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static CommandData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static CommandData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static CommandData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static CommandData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static CommandData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static CommandData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static CommandData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static CommandData parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static CommandData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static CommandData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static CommandData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  
  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(CommandData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }
  
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        CommandData, Builder> implements
      CommandDataOrBuilder {
    // Construct using net.landevan.pos.hub2.proto.CommandData.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    
    
    /**
     * <code>string type = 1;</code>
     */
    @Override
    public String getType() {
      return instance.getType();
    }
    /**
     * <code>string type = 1;</code>
     */
    @Override
    public ByteString
        getTypeBytes() {
      return instance.getTypeBytes();
    }
    /**
     * <code>string type = 1;</code>
     */
    public Builder setType(
        String value) {
      copyOnWrite();
      instance.setType(value);
      return this;
    }
    /**
     * <code>string type = 1;</code>
     */
    public Builder clearType() {
      copyOnWrite();
      instance.clearType();
      return this;
    }
    /**
     * <code>string type = 1;</code>
     */
    public Builder setTypeBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTypeBytes(value);
      return this;
    }
    
    /**
     * <code>string data = 2;</code>
     */
    @Override
    public String getData() {
      return instance.getData();
    }
    /**
     * <code>string data = 2;</code>
     */
    @Override
    public ByteString
        getDataBytes() {
      return instance.getDataBytes();
    }
    /**
     * <code>string data = 2;</code>
     */
    public Builder setData(
        String value) {
      copyOnWrite();
      instance.setData(value);
      return this;
    }
    /**
     * <code>string data = 2;</code>
     */
    public Builder clearData() {
      copyOnWrite();
      instance.clearData();
      return this;
    }
    /**
     * <code>string data = 2;</code>
     */
    public Builder setDataBytes(
        ByteString value) {
      copyOnWrite();
      instance.setDataBytes(value);
      return this;
    }
    
    /**
     * <code>string target = 3;</code>
     */
    @Override
    public String getTarget() {
      return instance.getTarget();
    }
    /**
     * <code>string target = 3;</code>
     */
    @Override
    public ByteString
        getTargetBytes() {
      return instance.getTargetBytes();
    }
    /**
     * <code>string target = 3;</code>
     */
    public Builder setTarget(
        String value) {
      copyOnWrite();
      instance.setTarget(value);
      return this;
    }
    /**
     * <code>string target = 3;</code>
     */
    public Builder clearTarget() {
      copyOnWrite();
      instance.clearTarget();
      return this;
    }
    /**
     * <code>string target = 3;</code>
     */
    public Builder setTargetBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTargetBytes(value);
      return this;
    }
    
    /**
     * <code>string version = 4;</code>
     */
    @Override
    public String getVersion() {
      return instance.getVersion();
    }
    /**
     * <code>string version = 4;</code>
     */
    @Override
    public ByteString
        getVersionBytes() {
      return instance.getVersionBytes();
    }
    /**
     * <code>string version = 4;</code>
     */
    public Builder setVersion(
        String value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    /**
     * <code>string version = 4;</code>
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }
    /**
     * <code>string version = 4;</code>
     */
    public Builder setVersionBytes(
        ByteString value) {
      copyOnWrite();
      instance.setVersionBytes(value);
      return this;
    }
    
    /**
     * <code>string guid = 5;</code>
     */
    @Override
    public String getGuid() {
      return instance.getGuid();
    }
    /**
     * <code>string guid = 5;</code>
     */
    @Override
    public ByteString
        getGuidBytes() {
      return instance.getGuidBytes();
    }
    /**
     * <code>string guid = 5;</code>
     */
    public Builder setGuid(
        String value) {
      copyOnWrite();
      instance.setGuid(value);
      return this;
    }
    /**
     * <code>string guid = 5;</code>
     */
    public Builder clearGuid() {
      copyOnWrite();
      instance.clearGuid();
      return this;
    }
    /**
     * <code>string guid = 5;</code>
     */
    public Builder setGuidBytes(
        ByteString value) {
      copyOnWrite();
      instance.setGuidBytes(value);
      return this;
    }
    
    /**
     * <code>string time = 6;</code>
     */
    @Override
    public String getTime() {
      return instance.getTime();
    }
    /**
     * <code>string time = 6;</code>
     */
    @Override
    public ByteString
        getTimeBytes() {
      return instance.getTimeBytes();
    }
    /**
     * <code>string time = 6;</code>
     */
    public Builder setTime(
        String value) {
      copyOnWrite();
      instance.setTime(value);
      return this;
    }
    /**
     * <code>string time = 6;</code>
     */
    public Builder clearTime() {
      copyOnWrite();
      instance.clearTime();
      return this;
    }
    /**
     * <code>string time = 6;</code>
     */
    public Builder setTimeBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTimeBytes(value);
      return this;
    }
    
    /**
     * <code>string expires = 7;</code>
     */
    @Override
    public String getExpires() {
      return instance.getExpires();
    }
    /**
     * <code>string expires = 7;</code>
     */
    @Override
    public ByteString
        getExpiresBytes() {
      return instance.getExpiresBytes();
    }
    /**
     * <code>string expires = 7;</code>
     */
    public Builder setExpires(
        String value) {
      copyOnWrite();
      instance.setExpires(value);
      return this;
    }
    /**
     * <code>string expires = 7;</code>
     */
    public Builder clearExpires() {
      copyOnWrite();
      instance.clearExpires();
      return this;
    }
    /**
     * <code>string expires = 7;</code>
     */
    public Builder setExpiresBytes(
        ByteString value) {
      copyOnWrite();
      instance.setExpiresBytes(value);
      return this;
    }
    
    /**
     * <code>string html = 8;</code>
     */
    @Override
    public String getHtml() {
      return instance.getHtml();
    }
    /**
     * <code>string html = 8;</code>
     */
    @Override
    public ByteString
        getHtmlBytes() {
      return instance.getHtmlBytes();
    }
    /**
     * <code>string html = 8;</code>
     */
    public Builder setHtml(
        String value) {
      copyOnWrite();
      instance.setHtml(value);
      return this;
    }
    /**
     * <code>string html = 8;</code>
     */
    public Builder clearHtml() {
      copyOnWrite();
      instance.clearHtml();
      return this;
    }
    /**
     * <code>string html = 8;</code>
     */
    public Builder setHtmlBytes(
        ByteString value) {
      copyOnWrite();
      instance.setHtmlBytes(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new CommandData();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "type_",
            "data_",
            "target_",
            "version_",
            "guid_",
            "time_",
            "expires_",
            "html_",
          };
          String info =
              "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208" +
              "\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\u0008\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<CommandData> parser = PARSER;
        if (parser == null) {
          synchronized (CommandData.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<CommandData>(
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
  
  
  private static final CommandData DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new CommandData();
    GeneratedMessageLite.registerDefaultInstance(
      CommandData.class, DEFAULT_INSTANCE);
  }
  
  public static CommandData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  private static volatile Parser<CommandData> PARSER;
 
  public static Parser<CommandData> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
