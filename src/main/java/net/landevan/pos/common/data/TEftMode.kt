/*
 * Gives each EFT mode constant a mixed-case string in value, such as Baxibt to "BaxiBT", so plain
 * string equality against these values is case-sensitive.
 */
package net.landevan.pos.common.data

/**
 * Names and strings differ in case, so the built-in valueOf, which matches names, rejects
 * "BaxiBT".
 */
enum class TEftMode(val value: String) {
    Dummy("Dummy"),
    Baxi("Baxi"),
    Baxibt("BaxiBT"),
    Baxicloud("BaxiCloud"),
    Verifone("Verifone"),
    Verifonetcp("VerifoneTcp"),
    Verifoneselfservice("VerifoneSelfService"),
    Epay2evented("EPay2Evented"),
    Renbeza("Renbeza"),
    Poplaip("PoplaIP"),
    Poplabt("PoplaBT"),
    Poplacloud("PoplaCloud"),
    Npay1("NPay1"),
    Npay2("NPay2"),
    Npay3("NPay3")
}
