/*
 * Carries an app version string and an integer code, both null unless set.
 */
package net.landevan.pos.common.interfaces

data class TelemetryVersions (
    var app: String? = null,
    var code: Int? = null,
)
