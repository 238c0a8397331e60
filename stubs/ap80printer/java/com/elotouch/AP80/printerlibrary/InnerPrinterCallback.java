// Stand-in for the AP80 printer library's InnerPrinterCallback (a vendor jar, outside code that no registry
// serves): told when the printer service is bound and when it goes away.
package com.elotouch.AP80.printerlibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.prints.printerservice.IPrinterService;

public abstract class InnerPrinterCallback {
    public abstract void onConnected(IPrinterService service);
    public abstract void onDisconnected();

    final ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            onConnected(IPrinterService.Stub.asInterface(service));
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            onDisconnected();
        }
    };
}
