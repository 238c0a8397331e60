package net.landevan.pos.common.interfaces

/**
 * A null map means it was never set, while an empty map holds no interfaces.
 */
data class TelemetryNetwork(
    // Network interface details by key
    var interfaces: Map<String, TelemetryNetworkInterface>? = null
)
