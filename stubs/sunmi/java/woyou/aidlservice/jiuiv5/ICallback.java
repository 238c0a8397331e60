// Stand-in for Sunmi's printer-service AIDL callback woyou.aidlservice.jiuiv5.ICallback (a vendor AIDL, outside
// code that no registry serves): the interface and its Stub/Proxy as the AIDL compiler makes them, by hand.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";

    void onRunResult(boolean isSuccess) throws RemoteException;
    void onReturnString(String result) throws RemoteException;
    void onRaiseException(int code, String msg) throws RemoteException;
    void onPrintResult(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICallback ? (ICallback) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) { reply.writeString(DESCRIPTOR); return true; }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case FIRST_CALL_TRANSACTION: onRunResult(data.readInt() != 0); return true;
                case FIRST_CALL_TRANSACTION + 1: onReturnString(data.readString()); return true;
                case FIRST_CALL_TRANSACTION + 2: onRaiseException(data.readInt(), data.readString()); return true;
                case FIRST_CALL_TRANSACTION + 3: onPrintResult(data.readInt(), data.readString()); return true;
                default: return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }
            private void call(int code, Object a, Object b) throws RemoteException {
                Parcel d = Parcel.obtain();
                try {
                    d.writeInterfaceToken(DESCRIPTOR);
                    if (a instanceof Boolean) d.writeInt((Boolean) a ? 1 : 0);
                    else if (a instanceof Integer) d.writeInt((Integer) a);
                    else d.writeString((String) a);
                    if (code >= FIRST_CALL_TRANSACTION + 2) d.writeString((String) b);
                    remote.transact(code, d, null, IBinder.FLAG_ONEWAY);
                } finally {
                    d.recycle();
                }
            }
            @Override public void onRunResult(boolean isSuccess) throws RemoteException { call(FIRST_CALL_TRANSACTION, isSuccess, null); }
            @Override public void onReturnString(String result) throws RemoteException { call(FIRST_CALL_TRANSACTION + 1, result, null); }
            @Override public void onRaiseException(int code, String msg) throws RemoteException { call(FIRST_CALL_TRANSACTION + 2, code, msg); }
            @Override public void onPrintResult(int code, String msg) throws RemoteException { call(FIRST_CALL_TRANSACTION + 3, code, msg); }
        }
    }
}
