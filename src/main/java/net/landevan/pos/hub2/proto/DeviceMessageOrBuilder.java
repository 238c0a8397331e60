/*
 * Read-only accessors that both DeviceMessage and its Builder implement, for a message holding at
 * most one of six payloads; each getter returns that type's default instance when another payload,
 * or none, is set.
 */
package net.landevan.pos.hub2.proto;

public interface DeviceMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  boolean hasRegistration();
  net.landevan.pos.hub2.proto.DeviceRegistration getRegistration();

  boolean hasCommandResponse();
  net.landevan.pos.hub2.proto.CommandResponse getCommandResponse();

  boolean hasTelemetry();
  net.landevan.pos.hub2.proto.Telemetry getTelemetry();

  boolean hasLogEntry();
  net.landevan.pos.hub2.proto.LogEntry getLogEntry();

  boolean hasHeartbeat();
  net.landevan.pos.hub2.proto.Heartbeat getHeartbeat();

  boolean hasQueryRequest();
  net.landevan.pos.hub2.proto.QueryRequest getQueryRequest();

  /**
   * Yields MESSAGE_NOT_SET when no payload is set.
   */
  public net.landevan.pos.hub2.proto.DeviceMessage.MessageCase getMessageCase();
}
