// Stand-in for the AP80/D1 printer-service AIDL callback com.prints.printerservice.IPrinterCallback (a vendor AIDL,
// outside code that no registry serves): the interface and its Stub/Proxy as the AIDL compiler makes them, by hand.
package com.prints.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {
    String DESCRIPTOR = "com.prints.printerservice.IPrinterCallback";

    void onException(int code, String msg) throws RemoteException;
    void onLength(long current, long total) throws RemoteException;
    void onStart() throws RemoteException;
    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {
        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IPrinterCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPrinterCallback ? (IPrinterCallback) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) { reply.writeString(DESCRIPTOR); return true; }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case FIRST_CALL_TRANSACTION: onException(data.readInt(), data.readString()); return true;
                case FIRST_CALL_TRANSACTION + 1: onLength(data.readLong(), data.readLong()); return true;
                case FIRST_CALL_TRANSACTION + 2: onStart(); return true;
                case FIRST_CALL_TRANSACTION + 3: onComplete(); return true;
                default: return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterCallback {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }
            private void send(int code, Parcel d) throws RemoteException {
                try { remote.transact(code, d, null, IBinder.FLAG_ONEWAY); } finally { d.recycle(); }
            }
            private Parcel start() { Parcel d = Parcel.obtain(); d.writeInterfaceToken(DESCRIPTOR); return d; }
            @Override public void onException(int code, String msg) throws RemoteException {
                Parcel d = start(); d.writeInt(code); d.writeString(msg); send(FIRST_CALL_TRANSACTION, d);
            }
            @Override public void onLength(long current, long total) throws RemoteException {
                Parcel d = start(); d.writeLong(current); d.writeLong(total); send(FIRST_CALL_TRANSACTION + 1, d);
            }
            @Override public void onStart() throws RemoteException { send(FIRST_CALL_TRANSACTION + 2, start()); }
            @Override public void onComplete() throws RemoteException { send(FIRST_CALL_TRANSACTION + 3, start()); }
        }
    }
}
