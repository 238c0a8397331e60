/*
 * Turns a configured terminal type string into a PaymentApi: Verifone types wrap a serial or TCP
 * link in VfHandler2, Baxi types pass an ip or bt mode to BaxiHandler, and any unrecognised type
 * yields DummyEft.
 */
package net.landevan.pos.eft

import net.landevan.pos.IState
import net.landevan.pos.eft.vf.SerialComm
import net.landevan.pos.eft.vf.TcpComm
import net.landevan.pos.eft.vf.VfHandler2

public class EftFactory {
    companion object {
        fun create(appState: IState, type: String, options: String?): PaymentApi {

            // Null options default to COM1; any value not starting with COM selects TCP instead.
            var dev = options ?: "COM1";
            return when (type) {
                "Verifone" -> VfHandler2(
                        if (dev.startsWith("COM")) SerialComm(appState, dev) else TcpComm(5000),false
                )
                "VerifoneSelfService" -> VfHandler2(
                    if (dev.startsWith("COM")) SerialComm(appState, dev) else TcpComm(5000),true
                )
                "VerifoneTcp" -> VfHandler2(
                        TcpComm(5000),false
                )
                "Baxi" -> BaxiHandler(appState, "ip")
                "BaxiBT" -> BaxiHandler(appState, "bt")
                else -> DummyEft()
            }
        }
    }
}
