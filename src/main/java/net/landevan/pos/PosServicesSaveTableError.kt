/*
 * Handles a failed table save: marks tables offline and warns, in Finnish, that the closed or paid
 * table may not have reached the main register and may be locked there.
 */
package net.landevan.pos

import net.landevan.pos.platform.DialogBuilder

class PosServicesSaveTableError(
    private val services: PosServices
) : () -> Unit {
    override fun invoke() {
        services.appState.tablesOffline = true
        // Throws if appState.activity is null.
        DialogBuilder.MessageDialog(services.appState.activity!!,
                "HUOMIO! Virhetilanne!",
                "HUOMIO! Virhetilanne!\n" +
                        "Päätetyn/maksetun pöydän tiedot eivät ole menneet pääkassalle ja pöytä voi olla lukittuna pääkassalla.\n" +
                        "Tarkista pöydän tilanne pääkassalla.\n" +
                        "Tarvittaessa avaa lukittu pöytä ja tee tarvittavat toimet, mitätöinti tai pöydän päättäminen.",
                "OK", PosServicesSaveTableAck)
    }
}
