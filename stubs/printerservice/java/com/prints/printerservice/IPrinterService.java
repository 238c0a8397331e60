// Stand-in for the AP80/D1 printer-service AIDL com.prints.printerservice.IPrinterService (a vendor AIDL, outside
// code that no registry serves), the members the app calls: the interface and its Stub/Proxy as the AIDL compiler
// makes them, by hand. A test binds its own Stub as the service and sees what is sent.
package com.prints.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
    String DESCRIPTOR = "com.prints.printerservice.IPrinterService";

    void sendPackageData(byte[] data) throws RemoteException;
    void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPrinterService ? (IPrinterService) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) { reply.writeString(DESCRIPTOR); return true; }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case FIRST_CALL_TRANSACTION: sendPackageData(data.createByteArray()); break;
                case FIRST_CALL_TRANSACTION + 1:
                    sendRAWData(data.createByteArray(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default: return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPrinterService {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }
            private void call(int code, byte[] data, IPrinterCallback callback, boolean withCallback) throws RemoteException {
                Parcel d = Parcel.obtain(), r = Parcel.obtain();
                try {
                    d.writeInterfaceToken(DESCRIPTOR);
                    d.writeByteArray(data);
                    if (withCallback) d.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(code, d, r, 0);
                    r.readException();
                } finally {
                    r.recycle();
                    d.recycle();
                }
            }
            @Override public void sendPackageData(byte[] data) throws RemoteException {
                call(FIRST_CALL_TRANSACTION, data, null, false);
            }
            @Override public void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1, data, callback, true);
            }
        }
    }
}
