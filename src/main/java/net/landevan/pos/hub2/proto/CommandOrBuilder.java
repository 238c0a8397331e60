/*
 * Declares read accessors for a message with two string fields, each also readable as UTF-8 bytes,
 * an Any payload and a Timestamp with presence checks, and a string-to-string metadata map.
 */
package net.landevan.pos.hub2.proto;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

import java.util.Map;

public interface CommandOrBuilder extends
    MessageLiteOrBuilder {
  
  String getCommandId();
  ByteString
      getCommandIdBytes();
  
  String getCommandType();
  ByteString
      getCommandTypeBytes();
  
  /**
   * hasPayload and hasTimestamp report whether each message field is set, so callers can check
   * before reading it.
   */
  boolean hasPayload();
  Any getPayload();
  
  boolean hasTimestamp();
  Timestamp getTimestamp();
  
  int getMetadataCount();
  boolean containsMetadata(
      String key);
  @Deprecated
  Map<String, String>
  getMetadata();
  Map<String, String>
  getMetadataMap();

  String getMetadataOrDefault(
      String key,
      String defaultValue);

  String getMetadataOrThrow(
      String key);
}
