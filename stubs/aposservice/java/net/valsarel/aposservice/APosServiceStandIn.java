// Stand-in for the APOS device service of a Commtech C1 (an outside app, net.valsarel.aposservice, that can't be
// had): the binder its IAPosService binding hands out. It answers the two calls UiHandler makes, on their wire codes
// as IAPosService's Proxy sends them: getDeviceSerialNumber (the device's serial, given to the constructor; none is
// status -1) and openCashBox. Each call is told to out, e.g. "CASHBOX opened"; other codes are not answered.
package net.valsarel.aposservice;

import android.os.Binder;
import android.os.Parcel;
import java.util.function.Consumer;

public class APosServiceStandIn extends Binder {
    private final String serial;
    private final Consumer<String> out;

    public APosServiceStandIn(String serial, Consumer<String> out) {
        this.serial = serial;
        this.out = out;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1 && code != 23) return false;
        data.enforceInterface(IAPosService.DESCRIPTOR);
        reply.writeNoException();
        if (code == 23) {
            out.accept("CASHBOX opened");
            reply.writeInt(0);
            return true;
        }
        String[] slots = new String[data.readInt()];
        if (slots.length > 0) slots[0] = serial;
        out.accept("SERIAL " + serial);
        reply.writeInt(serial == null ? -1 : 0);
        reply.writeStringArray(slots);
        return true;
    }
}
