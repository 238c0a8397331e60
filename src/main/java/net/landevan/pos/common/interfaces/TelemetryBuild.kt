/*
 * Holds device build details in mutable fields that are all nullable and default to null, so an
 * instance can start empty and be filled one field at a time.
 */
package net.landevan.pos.common.interfaces

/**
 * Being a data class, equality, hashing and copy use every field.
 */
data class TelemetryBuild(
    var id: String? = null,
    var display: String? = null,
    var product:String? = null,
    var device: String? = null,
    var board: String? = null,

    // Hardware and manufacturer information
    var manufacturer: String? = null,
    var brand: String? = null,
    var model: String? = null,
    var bootloader: String? = null,
    var hardware: String? = null,
    var serial: String? = null,

    // Version and software information
    var version_base_os: String? = null,
    var version_codename: String? = null,
    var version_incremental: String? = null,
    var version_release: String? = null,
    var version_sdk_int: Int? = null,

    var cpu_abi: String? = null,
)
