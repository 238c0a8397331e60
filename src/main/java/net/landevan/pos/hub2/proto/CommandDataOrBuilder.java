package net.landevan.pos.hub2.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by CommandData and its Builder, so read-only code can take either. Unset fields read as
 * the empty string, and the setters reject null. Each Bytes getter re-encodes the string as UTF-8
 * on every call, so cache the result in loops.
 */
public interface CommandDataOrBuilder extends
    MessageLiteOrBuilder {
  
  /**
   * <code>string type = 1;</code>
   */
  String getType();
  /**
   * <code>string type = 1;</code>
   */
  ByteString
      getTypeBytes();
  
  /**
   * <code>string data = 2;</code>
   */
  String getData();
  /**
   * <code>string data = 2;</code>
   */
  ByteString
      getDataBytes();
  
  /**
   * <code>string target = 3;</code>
   */
  String getTarget();
  /**
   * <code>string target = 3;</code>
   */
  ByteString
      getTargetBytes();
  
  /**
   * <code>string version = 4;</code>
   */
  String getVersion();
  /**
   * <code>string version = 4;</code>
   */
  ByteString
      getVersionBytes();
  
  /**
   * <code>string guid = 5;</code>
   */
  String getGuid();
  /**
   * <code>string guid = 5;</code>
   */
  ByteString
      getGuidBytes();
  
  /**
   * <code>string time = 6;</code>
   */
  String getTime();
  /**
   * <code>string time = 6;</code>
   */
  ByteString
      getTimeBytes();
  
  /**
   * <code>string expires = 7;</code>
   */
  String getExpires();
  /**
   * <code>string expires = 7;</code>
   */
  ByteString
      getExpiresBytes();
  
  /**
   * <code>string html = 8;</code>
   */
  String getHtml();
  /**
   * <code>string html = 8;</code>
   */
  ByteString
      getHtmlBytes();
}
