/*
 * Gives each printer control constant an uppercase string; some names split differently from their
 * strings, e.g. A8gfx to "A8_GFX".
 */
package net.landevan.pos.common.data

/**
 * Declaration order fixes ordinals from A8 at 0 to Sunmigfx at 13, so reordering constants changes
 * ordinal-based results.
 */
enum class TPrinterControl(val value: String) {
    A8("A8"),
    Escpos("ESCPOS"),
    Star("STAR"),
    Citizen("CITIZEN"),
    Epson("EPSON"),
    Cbm1000("CBM1000"),
    Baxi("BAXI"),
    Vf("VF"),
    A8gfx("A8_GFX"),
    Netsgfx("NETS_GFX"),
    Brothergfx("BROTHER_GFX"),
    Brothergfxbw("BROTHER_GFX_BW"),
    Sunmi("SUNMI"),
    Sunmigfx("SUNMI_GFX")
}
