package net.landevan.pos.hub2.proto;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

public final class Command extends GeneratedMessageLite<Command, Command.Builder> implements CommandOrBuilder {
    public static final int COMMAND_ID_FIELD_NUMBER = 1;
    public static final int COMMAND_TYPE_FIELD_NUMBER = 2;
    public static final int METADATA_FIELD_NUMBER = 5;
    public static final int PAYLOAD_FIELD_NUMBER = 3;
    public static final int TIMESTAMP_FIELD_NUMBER = 4;
    private static final Command DEFAULT_INSTANCE = new Command();
    private static volatile Parser<Command> PARSER = null;
    private int bitField0_;
    private String commandId_ = "";
    private String commandType_ = "";
    private Any payload_;
    private Timestamp timestamp_;
    private MapFieldLite<String, String> metadata_ = MapFieldLite.emptyMapField();

    static {
        GeneratedMessageLite.registerDefaultInstance(Command.class, DEFAULT_INSTANCE);
    }

    private Command() {
    }

    public String getCommandId() {
        return this.commandId_;
    }

    public ByteString getCommandIdBytes() {
        return ByteString.copyFromUtf8(this.commandId_);
    }

    private void setCommandId(String value) {
        value.getClass();
        this.commandId_ = value;
    }

    private void clearCommandId() {
        this.commandId_ = getDefaultInstance().getCommandId();
    }

    private void setCommandIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.commandId_ = value.toStringUtf8();
    }

    public String getCommandType() {
        return this.commandType_;
    }

    public ByteString getCommandTypeBytes() {
        return ByteString.copyFromUtf8(this.commandType_);
    }

    private void setCommandType(String value) {
        value.getClass();
        this.commandType_ = value;
    }

    private void clearCommandType() {
        this.commandType_ = getDefaultInstance().getCommandType();
    }

    private void setCommandTypeBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.commandType_ = value.toStringUtf8();
    }

    public boolean hasPayload() {
        return (this.bitField0_ & 1) != 0;
    }

    public Any getPayload() {
        Any any = this.payload_;
        return any == null ? Any.getDefaultInstance() : any;
    }

    private void setPayload(Any value) {
        value.getClass();
        this.payload_ = value;
        this.bitField0_ |= 1;
    }

    private void mergePayload(Any value) {
        value.getClass();
        Any any = this.payload_;
        if (any == null || any == Any.getDefaultInstance()) {
            this.payload_ = value;
        } else {
            this.payload_ = Any.newBuilder(this.payload_).mergeFrom(value).buildPartial();
        }
        this.bitField0_ |= 1;
    }

    private void clearPayload() {
        this.payload_ = null;
        this.bitField0_ &= -2;
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 2) != 0;
    }

    public Timestamp getTimestamp() {
        Timestamp timestamp = this.timestamp_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setTimestamp(Timestamp value) {
        value.getClass();
        this.timestamp_ = value;
        this.bitField0_ |= 2;
    }

    private void mergeTimestamp(Timestamp value) {
        value.getClass();
        Timestamp timestamp = this.timestamp_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.timestamp_ = value;
        } else {
            this.timestamp_ = Timestamp.newBuilder(this.timestamp_).mergeFrom(value).buildPartial();
        }
        this.bitField0_ |= 2;
    }

    private void clearTimestamp() {
        this.timestamp_ = null;
        this.bitField0_ &= -3;
    }

    private MapFieldLite<String, String> internalGetMetadata() {
        return this.metadata_;
    }

    private MapFieldLite<String, String> internalGetMutableMetadata() {
        if (!this.metadata_.isMutable()) {
            this.metadata_ = this.metadata_.mutableCopy();
        }
        return this.metadata_;
    }

    public int getMetadataCount() {
        return internalGetMetadata().size();
    }

    public boolean containsMetadata(String key) {
        key.getClass();
        return internalGetMetadata().containsKey(key);
    }

    @Deprecated
    public Map<String, String> getMetadata() {
        return getMetadataMap();
    }

    public Map<String, String> getMetadataMap() {
        return Collections.unmodifiableMap(internalGetMetadata());
    }

    public String getMetadataOrDefault(String key, String defaultValue) {
        key.getClass();
        MapFieldLite<String, String> map = internalGetMetadata();
        return map.containsKey(key) ? (String) map.get(key) : defaultValue;
    }

    public String getMetadataOrThrow(String key) {
        key.getClass();
        MapFieldLite<String, String> map = internalGetMetadata();
        if (map.containsKey(key)) {
            return (String) map.get(key);
        }
        throw new IllegalArgumentException();
    }

    private Map<String, String> getMutableMetadataMap() {
        return internalGetMutableMetadata();
    }

    public static Command parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Command parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Command parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Command parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Command parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Command parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Command parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Command parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Command parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Command parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Command parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Command parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(Command prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Command, Builder> implements CommandOrBuilder {
        private Builder() {
            super(Command.DEFAULT_INSTANCE);
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public String getCommandId() {
            return ((Command) this.instance).getCommandId();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public ByteString getCommandIdBytes() {
            return ((Command) this.instance).getCommandIdBytes();
        }

        public Builder setCommandId(String value) {
            copyOnWrite();
            ((Command) this.instance).setCommandId(value);
            return this;
        }

        public Builder clearCommandId() {
            copyOnWrite();
            ((Command) this.instance).clearCommandId();
            return this;
        }

        public Builder setCommandIdBytes(ByteString value) {
            copyOnWrite();
            ((Command) this.instance).setCommandIdBytes(value);
            return this;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public String getCommandType() {
            return ((Command) this.instance).getCommandType();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public ByteString getCommandTypeBytes() {
            return ((Command) this.instance).getCommandTypeBytes();
        }

        public Builder setCommandType(String value) {
            copyOnWrite();
            ((Command) this.instance).setCommandType(value);
            return this;
        }

        public Builder clearCommandType() {
            copyOnWrite();
            ((Command) this.instance).clearCommandType();
            return this;
        }

        public Builder setCommandTypeBytes(ByteString value) {
            copyOnWrite();
            ((Command) this.instance).setCommandTypeBytes(value);
            return this;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public boolean hasPayload() {
            return ((Command) this.instance).hasPayload();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public Any getPayload() {
            return ((Command) this.instance).getPayload();
        }

        public Builder setPayload(Any value) {
            copyOnWrite();
            ((Command) this.instance).setPayload(value);
            return this;
        }

        public Builder setPayload(Any.Builder builderForValue) {
            copyOnWrite();
            ((Command) this.instance).setPayload(builderForValue.build());
            return this;
        }

        public Builder mergePayload(Any value) {
            copyOnWrite();
            ((Command) this.instance).mergePayload(value);
            return this;
        }

        public Builder clearPayload() {
            copyOnWrite();
            ((Command) this.instance).clearPayload();
            return this;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public boolean hasTimestamp() {
            return ((Command) this.instance).hasTimestamp();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public Timestamp getTimestamp() {
            return ((Command) this.instance).getTimestamp();
        }

        public Builder setTimestamp(Timestamp value) {
            copyOnWrite();
            ((Command) this.instance).setTimestamp(value);
            return this;
        }

        public Builder setTimestamp(Timestamp.Builder builderForValue) {
            copyOnWrite();
            ((Command) this.instance).setTimestamp(builderForValue.build());
            return this;
        }

        public Builder mergeTimestamp(Timestamp value) {
            copyOnWrite();
            ((Command) this.instance).mergeTimestamp(value);
            return this;
        }

        public Builder clearTimestamp() {
            copyOnWrite();
            ((Command) this.instance).clearTimestamp();
            return this;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public int getMetadataCount() {
            return ((Command) this.instance).getMetadataMap().size();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public boolean containsMetadata(String key) {
            key.getClass();
            return ((Command) this.instance).getMetadataMap().containsKey(key);
        }

        public Builder clearMetadata() {
            copyOnWrite();
            ((Command) this.instance).getMutableMetadataMap().clear();
            return this;
        }

        public Builder removeMetadata(String key) {
            key.getClass();
            copyOnWrite();
            ((Command) this.instance).getMutableMetadataMap().remove(key);
            return this;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        @Deprecated
        public Map<String, String> getMetadata() {
            return getMetadataMap();
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public Map<String, String> getMetadataMap() {
            return Collections.unmodifiableMap(((Command) this.instance).getMetadataMap());
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public String getMetadataOrDefault(String key, String defaultValue) {
            key.getClass();
            Map<String, String> map = ((Command) this.instance).getMetadataMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override // net.landevan.pos.hub2.proto.CommandOrBuilder
        public String getMetadataOrThrow(String key) {
            key.getClass();
            Map<String, String> map = ((Command) this.instance).getMetadataMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        public Builder putMetadata(String key, String value) {
            key.getClass();
            value.getClass();
            copyOnWrite();
            ((Command) this.instance).getMutableMetadataMap().put(key, value);
            return this;
        }

        public Builder putAllMetadata(Map<String, String> values) {
            copyOnWrite();
            ((Command) this.instance).getMutableMetadataMap().putAll(values);
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Command();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"bitField0_", "commandId_", "commandType_", "payload_", "timestamp_", "metadata_", MetadataDefaultEntryHolder.defaultEntry};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0001\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003\u1009\u0000\u0004\u1009\u0001\u00052", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Command> parser = PARSER;
                if (parser == null) {
                    synchronized (Command.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static Command getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Command> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static final class MetadataDefaultEntryHolder {
        static final MapEntryLite<String, String> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }
}
