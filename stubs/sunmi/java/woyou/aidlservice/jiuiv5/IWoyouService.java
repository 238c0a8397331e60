// Stand-in for Sunmi's printer-service AIDL woyou.aidlservice.jiuiv5.IWoyouService (a vendor AIDL, outside code
// that no registry serves), the members the app calls: the interface and its Stub/Proxy as the AIDL compiler
// makes them, by hand. A test binds its own Stub as the service and sees what is sent.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) { reply.writeString(DESCRIPTOR); return true; }
            if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            sendRAWData(data.createByteArray(), ICallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IWoyouService {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }
            @Override public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
                Parcel d = Parcel.obtain(), r = Parcel.obtain();
                try {
                    d.writeInterfaceToken(DESCRIPTOR);
                    d.writeByteArray(data);
                    d.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION, d, r, 0);
                    r.readException();
                } finally {
                    r.recycle();
                    d.recycle();
                }
            }
        }
    }
}
