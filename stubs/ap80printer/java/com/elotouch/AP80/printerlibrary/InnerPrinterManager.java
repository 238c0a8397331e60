// Stand-in for the AP80 printer library's InnerPrinterManager (a vendor jar, outside code that no registry serves):
// binds and unbinds the device's printer service (com.prints.printerservice) for an InnerPrinterCallback.
package com.elotouch.AP80.printerlibrary;

import android.content.Context;
import android.content.Intent;

public final class InnerPrinterManager {
    public static final String SERVICE_PACKAGE = "com.prints.printerservice";
    public static final String SERVICE_ACTION = "com.prints.printerservice.IPrinterService";

    private InnerPrinterManager() {}

    public static boolean bindService(Context context, InnerPrinterCallback callback) {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        return context.bindService(intent, callback.connection, Context.BIND_AUTO_CREATE);
    }

    public static void unBindService(Context context, InnerPrinterCallback callback) {
        context.unbindService(callback.connection);
        callback.onDisconnected();
    }
}
