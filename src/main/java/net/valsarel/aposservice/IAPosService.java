/*
 * Defines a Binder IPC contract for a service whose methods cover printing, printer settings,
 * device information, an RS-232 port, a cash box and similar hardware calls, and supplies both
 * ends of the wire. A client gets an object from Stub.asInterface. Inside the service's own
 * process that is the Stub itself; elsewhere it is a Proxy that packs each call's arguments into a
 * Parcel, sends them with a numeric code and unpacks the reply. On the service side
 * Stub.onTransact checks the interface token, reads the arguments in the same order, calls the
 * abstract method a subclass implements and writes the result back. Default answers every call
 * with a fixed value, and _Parcel holds presence-flag helpers for nullable Parcelable values.
 * Proxy and Stub must agree, call by call, on code, field order and field types, or the reply is
 * misread.
 */
package net.valsarel.aposservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every int result is whatever the implementation returns, carried across unchanged; this
 * interface gives the values no meaning of its own. Array parameters of the get methods are
 * out-parameters: only their length travels to the service, and the filled array comes back into
 * the caller's own array.
 */
public interface IAPosService extends IInterface {
    /**
     * Proxy writes this as the first item of every request and Stub.onTransact checks it. It is
     * also the reply to the descriptor query, and the Stub constructor and asInterface use it to
     * register and match a local object, so all these uses depend on this one string being
     * identical on both ends.
     */
    String DESCRIPTOR = "net.valsarel.aposservice.IAPosService";

    int checkDisplay() throws RemoteException;

    int closeMcuPower() throws RemoteException;

    int closeRs232Port() throws RemoteException;

    int closeTaxControl() throws RemoteException;

    void disableSecondLogo() throws RemoteException;

    void enableSecondLogo(String textit) throws RemoteException;

    int getCoverStatus() throws RemoteException;

    /**
     * Pass an array sized for the values wanted, for example new String[1]. The service sees an
     * array of that length with null elements, and the caller reads the entries from its own array
     * after the call returns.
     */
    int getCustomModel(String[] modelit) throws RemoteException;

    /**
     * The int-array getters use the same out-parameter scheme as the string getters, carried with
     * writeIntArray and readIntArray instead.
     */
    int getDensity(int[] contrastlevelit) throws RemoteException;

    int getDeviceSerialNumber(String[] serialit) throws RemoteException;

    int getFirmwareVersion(String[] versionit) throws RemoteException;

    int getPaperStatus() throws RemoteException;

    int getPrintSpeed(int[] speedit) throws RemoteException;

    int getPrinterModel(String[] modelit) throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    int getPrinterVersion(String[] versionit) throws RemoteException;

    int getTmsClientVersion(String[] versionit) throws RemoteException;

    int openCashBox() throws RemoteException;

    int openMcuPower() throws RemoteException;

    /**
     * The four ints are sent in this order and unpacked in the same order by case 29; neither end
     * checks their range.
     */
    int openRs232Port(int baudRate, int dataBits, int stopBits, int parity) throws RemoteException;

    int openTaxControl() throws RemoteException;

    int paperOut(int lineit) throws RemoteException;

    /**
     * The bitmap may be null: a 0 flag is sent in place of its contents, and the service receives
     * null.
     */
    int printBitmap(Bitmap bitmapit, int aligmentit, int qualityit) throws RemoteException;

    int printEndAutoOut() throws RemoteException;

    int printRasterData(byte[] rasterit) throws RemoteException;

    int printTestPage() throws RemoteException;

    int printText(String textit, PrintTextFormat fontit) throws RemoteException;

    int printerUpgrade(String ufpit) throws RemoteException;

    /**
     * Can return null, both from Default and when the service returns null, because a null array
     * is sent as a negative length and read back as null.
     */
    byte[] readRs232Port() throws RemoteException;

    int sendRawPrintData(byte[] datait) throws RemoteException;

    int setDensity(int densityit) throws RemoteException;

    int setPrintSpeed(int speedit) throws RemoteException;

    /**
     * The boolean travels as an int, 1 for true and 0 for false, and any nonzero int reads back as
     * true.
     */
    boolean startApp(int type, String app, String target) throws RemoteException;

    /**
     * The length is a separate int, and neither end compares it with data.length, so its meaning
     * is left to the implementation.
     */
    boolean writeRs232Port(byte[] data, int length) throws RemoteException;

    /**
     * Service-side base class: a service subclasses it, implements the interface methods and hands
     * the instance out as its IBinder. Each incoming transaction is then turned into one call on
     * those methods.
     */
    public static abstract class Stub extends Binder implements IAPosService {
        /**
         * These are the wire numbers of the calls. The switch in onTransact and every Proxy method
         * use the same numbers as literals, so a change here only takes effect if the matching
         * case label and Proxy literal change with it. A client still sending the old number would
         * reach a different method.
         */
        static final int TRANSACTION_checkDisplay = 25;

        static final int TRANSACTION_closeMcuPower = 22;

        static final int TRANSACTION_closeRs232Port = 30;

        static final int TRANSACTION_closeTaxControl = 34;

        static final int TRANSACTION_disableSecondLogo = 28;

        static final int TRANSACTION_enableSecondLogo = 27;

        static final int TRANSACTION_getCoverStatus = 9;

        static final int TRANSACTION_getCustomModel = 4;

        static final int TRANSACTION_getDensity = 16;

        static final int TRANSACTION_getDeviceSerialNumber = 1;

        static final int TRANSACTION_getFirmwareVersion = 2;

        static final int TRANSACTION_getPaperStatus = 8;

        static final int TRANSACTION_getPrintSpeed = 18;

        static final int TRANSACTION_getPrinterModel = 6;

        static final int TRANSACTION_getPrinterStatus = 7;

        static final int TRANSACTION_getPrinterVersion = 5;

        static final int TRANSACTION_getTmsClientVersion = 3;

        static final int TRANSACTION_openCashBox = 23;

        static final int TRANSACTION_openMcuPower = 21;

        static final int TRANSACTION_openRs232Port = 29;

        static final int TRANSACTION_openTaxControl = 33;

        static final int TRANSACTION_paperOut = 10;

        static final int TRANSACTION_printBitmap = 13;

        static final int TRANSACTION_printEndAutoOut = 15;

        static final int TRANSACTION_printRasterData = 14;

        static final int TRANSACTION_printTestPage = 11;

        static final int TRANSACTION_printText = 12;

        static final int TRANSACTION_printerUpgrade = 24;

        static final int TRANSACTION_readRs232Port = 32;

        static final int TRANSACTION_sendRawPrintData = 20;

        static final int TRANSACTION_setDensity = 17;

        static final int TRANSACTION_setPrintSpeed = 19;

        static final int TRANSACTION_startApp = 26;

        static final int TRANSACTION_writeRs232Port = 31;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself. This is what lets asInterface skip the Proxy inside the service's own
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder, such as one received on service connection, into this interface;
         * null in gives null out.
         */
        public static IAPosService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // Non-null only when the binder lives in this process and was attached under the same
            // descriptor.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            // The local object is called directly, so arguments are passed by reference and no
            // parceling happens.
            if (iIn != null && iIn instanceof IAPosService)
                return (IAPosService)iIn;
            // For a remote binder, calls go through a new Proxy wrapping it. Proxy keeps no state
            // beyond the binder, so creating one per lookup costs only the wrapper.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread for each incoming call. It returns true once a reply has been
         * written, and for unknown codes it leaves the answer to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 to 16777215 are the interface's own calls and must start with the token
            // Proxy writes; enforceInterface reads it and rejects a parcel carrying a different
            // descriptor. Codes outside that range, such as the descriptor query below, carry no
            // token.
            if (code >= 1 && code <= 16777215)
                data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // Answers the query for the interface descriptor with DESCRIPTOR and nothing else.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Example: a Proxy caller passes new String[1]. This case reads 1, builds a
                // String[1] of nulls and lets getDeviceSerialNumber fill serial[0]. It then writes
                // the no-exception marker, the int result and the one-element array.
                case 1: {
                    int length = data.readInt();
                    // A length of 0 gives an empty array. A negative length gives the
                    // implementation null instead of failing on allocation; a Proxy never sends
                    // one, because it always sends a real array length.
                    String[] serial = (length < 0) ? null : new String[length];
                    int _result = getDeviceSerialNumber(serial);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The array must follow the result, because the Proxy reads the int first and
                    // the array second.
                    reply.writeStringArray(serial);
                    return true;
                }
                case 2: {
                    int length = data.readInt();
                    String[] version = (length < 0) ? null : new String[length];
                    int _result = getFirmwareVersion(version);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(version);
                    return true;
                }
                case 3: {
                    int length = data.readInt();
                    String[] version = (length < 0) ? null : new String[length];
                    int _result = getTmsClientVersion(version);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(version);
                    return true;
                }
                case 4: {
                    int length = data.readInt();
                    String[] model = (length < 0) ? null : new String[length];
                    int _result = getCustomModel(model);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(model);
                    return true;
                }
                case 5: {
                    int length = data.readInt();
                    String[] version = (length < 0) ? null : new String[length];
                    int _result = getPrinterVersion(version);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(version);
                    return true;
                }
                case 6: {
                    int length = data.readInt();
                    String[] model = (length < 0) ? null : new String[length];
                    int _result = getPrinterModel(model);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(model);
                    return true;
                }
                // Cases without arguments read nothing beyond the token and reply with the marker
                // and one int.
                case 7: {
                    int _result = getPrinterStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 8: {
                    int _result = getPaperStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 9: {
                    int _result = getCoverStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 10: {
                    // The line count arrives as one int and is passed on without any check.
                    int line = data.readInt();
                    int _result = paperOut(line);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 11: {
                    int _result = printTestPage();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 12: {
                    String text = data.readString();
                    // Reads the presence flag that Proxy wrote. A 0 gives a null format; any other
                    // value builds one through PrintTextFormat.CREATOR from the bytes that follow.
                    PrintTextFormat format = _Parcel.readTypedObject(data, PrintTextFormat.CREATOR);
                    int _result = printText(text, format);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 13: {
                    // The bitmap comes first, then alignment and quality, matching the order Proxy
                    // writes them; reordering either side shifts every later field.
                    Bitmap bitmap = _Parcel.readTypedObject(data, Bitmap.CREATOR);
                    int alignment = data.readInt();
                    int quality = data.readInt();
                    int _result = printBitmap(bitmap, alignment, quality);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 14: {
                    // createByteArray returns null when the sender wrote a null array, so
                    // printRasterData can receive null.
                    byte[] raster = data.createByteArray();
                    int _result = printRasterData(raster);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 15: {
                    int _result = printEndAutoOut();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 16: {
                    int length = data.readInt();
                    // Same out-parameter scheme as the string getters, with the int array written
                    // back by writeIntArray after the result.
                    int[] density = (length < 0) ? null : new int[length];
                    int _result = getDensity(density);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(density);
                    return true;
                }
                case 17: {
                    // setDensity and setPrintSpeed each receive the single int the Proxy wrote,
                    // unchanged.
                    int density = data.readInt();
                    int _result = setDensity(density);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 18: {
                    int length = data.readInt();
                    int[] speed = (length < 0) ? null : new int[length];
                    int _result = getPrintSpeed(speed);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(speed);
                    return true;
                }
                case 19: {
                    int speed = data.readInt();
                    int _result = setPrintSpeed(speed);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 20: {
                    // As with raster data, a null array from the client arrives here as null.
                    byte[] rawData = data.createByteArray();
                    int _result = sendRawPrintData(rawData);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 21: {
                    int _result = openMcuPower();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 22: {
                    int _result = closeMcuPower();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 23: {
                    int _result = openCashBox();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 24: {
                    // readString returns null when the client passed null, so printerUpgrade must
                    // accept a null argument.
                    String ufp = data.readString();
                    int _result = printerUpgrade(ufp);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 25: {
                    int _result = checkDisplay();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 26: {
                    // Read as one int followed by two strings, the same order Proxy writes them;
                    // either string may be null.
                    int type = data.readInt();
                    String app = data.readString();
                    String target = data.readString();
                    boolean _result = startApp(type, app, target);
                    reply.writeNoException();
                    // The boolean is flattened to 1 or 0, the form Proxy decodes with a nonzero
                    // test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 27: {
                    String text = data.readString();
                    // Void call: the reply holds only the no-exception marker, which Proxy still
                    // reads before returning.
                    enableSecondLogo(text);
                    reply.writeNoException();
                    return true;
                }
                // No locals are declared, so this case needs no block of its own.
                case 28:
                    disableSecondLogo();
                    reply.writeNoException();
                    return true;
                case 29: {
                    // Read in the order baud rate, data bits, stop bits, parity, the same order
                    // Proxy writes them.
                    int baudRate = data.readInt();
                    int dataBits = data.readInt();
                    int stopBits = data.readInt();
                    int parity = data.readInt();
                    int _result = openRs232Port(baudRate, dataBits, stopBits, parity);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 30: {
                    int _result = closeRs232Port();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 31: {
                    byte[] portData = data.createByteArray();
                    // The length is read after the array, as Proxy writes it, and is passed on as
                    // sent.
                    int length = data.readInt();
                    boolean _result = writeRs232Port(portData, length);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 32: {
                    byte[] _result = readRs232Port();
                    reply.writeNoException();
                    // A null result is written as a negative length, which Proxy's createByteArray
                    // turns back into null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case 33: {
                    int _result = openTaxControl();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 34: {
                    int _result = closeTaxControl();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact. For codes it does not handle, it
                    // returns false, telling the caller the call was not taken.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAPosService {
            /**
             * The remote binder that every call is sent through; it is set once in the constructor
             * and also returned by asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor that every request from this Proxy carries as its token.
             */
            public String getInterfaceDescriptor() {
                return IAPosService.DESCRIPTOR;
            }

            /**
             * serialit must not be null: its length is read before anything is sent, so a null
             * array throws NullPointerException locally.
             */
            public int getDeviceSerialNumber(String[] serialit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    // Only the length goes out. Any strings already in serialit are not sent and
                    // are replaced by the reply.
                    _data.writeInt(serialit.length);
                    // Flag 0 makes this a blocking two-way call: transact returns only after the
                    // service has written the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service side reported in the reply. On success it
                    // consumes the marker that writeNoException wrote.
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Copies the returned strings into the caller's array in place. This works
                    // because the service writes back an array of the same length it was sent.
                    _reply.readStringArray(serialit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same out-array pattern as getDeviceSerialNumber under code 2, so version must be
             * non-null.
             */
            public int getFirmwareVersion(String[] version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(version.length);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readStringArray(version);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same out-array pattern under code 3; the caller's array is sized by the caller and
             * filled in place.
             */
            public int getTmsClientVersion(String[] versionit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(versionit.length);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readStringArray(versionit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same out-array pattern under code 4.
             */
            public int getCustomModel(String[] modelit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(modelit.length);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readStringArray(modelit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same out-array pattern under code 5.
             */
            public int getPrinterVersion(String[] versionit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(versionit.length);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readStringArray(versionit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same out-array pattern under code 6.
             */
            public int getPrinterModel(String[] modelit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(modelit.length);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readStringArray(modelit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Status getters like this one send only the token and read back one int.
             */
            public int getPrinterStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getPaperStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getCoverStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The line count goes out as a single int; the service decides what values it accepts.
             */
            public int paperOut(int lineit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(lineit);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int printTestPage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int printText(String textit, PrintTextFormat fontit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeString(textit);
                    // Writes a 1 flag followed by the format's own fields, or a lone 0 for null.
                    // This is the layout _Parcel.readTypedObject expects in case 12.
                    if (fontit != null) {
                        _data.writeInt(1);
                        fontit.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int printBitmap(Bitmap bitmapit, int aligmentit, int qualityit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    // Same flag layout as printText; a null bitmap sends only the 0, and alignment
                    // and quality still follow.
                    if (bitmapit != null) {
                        _data.writeInt(1);
                        bitmapit.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(aligmentit);
                    _data.writeInt(qualityit);
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int printRasterData(byte[] rasterit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    // writeByteArray sends a null array as a negative length, which the service
                    // side reads back as null.
                    _data.writeByteArray(rasterit);
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int printEndAutoOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int out-array counterpart of getDeviceSerialNumber under code 16; contrastlevelit
             * must be non-null and sized by the caller.
             */
            public int getDensity(int[] contrastlevelit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(contrastlevelit.length);
                    this.mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // readIntArray fills the caller's array in place, relying on the service
                    // writing back the same length.
                    _reply.readIntArray(contrastlevelit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the density value unchanged; this class checks no range.
             */
            public int setDensity(int densityit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(densityit);
                    this.mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int out-array pattern under code 18, read back into speedit after the result.
             */
            public int getPrintSpeed(int[] speedit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(speedit.length);
                    this.mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readIntArray(speedit);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the speed value unchanged under code 19.
             */
            public int setPrintSpeed(int speedit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(speedit);
                    this.mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int sendRawPrintData(byte[] datait) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    // A null array is sent as a negative length and arrives at the service as
                    // null.
                    _data.writeByteArray(datait);
                    this.mRemote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int openMcuPower() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int closeMcuPower() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int openCashBox() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeString accepts null, and case 24 reads it back as null.
             */
            public int printerUpgrade(String ufpit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeString(ufpit);
                    this.mRemote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int checkDisplay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean startApp(int type, String app, String target) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(app);
                    _data.writeString(target);
                    this.mRemote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is read as true, matching the 1 or 0 that case 26 writes.
                    if (0 != _reply.readInt()) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Void call: there is no result to read, but readException still runs so that a
             * service-side exception reaches the caller.
             */
            public void enableSecondLogo(String textit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeString(textit);
                    this.mRemote.transact(27, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void disableSecondLogo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(28, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The four serial settings are written in the exact order case 29 reads them.
             */
            public int openRs232Port(int baudRate, int dataBits, int stopBits, int parity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    _data.writeInt(baudRate);
                    _data.writeInt(dataBits);
                    _data.writeInt(stopBits);
                    _data.writeInt(parity);
                    this.mRemote.transact(29, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int closeRs232Port() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(30, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean writeRs232Port(byte[] data, int length) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    // The array goes first and the length second; case 31 reads them in that
                    // order.
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    this.mRemote.transact(31, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] readRs232Port() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(32, _data, _reply, 0);
                    _reply.readException();
                    // Null if the service returned null, because the reply then holds a negative
                    // length.
                    byte[] portData = _reply.createByteArray();
                    return portData;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Like the other argument-free calls, this sends only the token and reads one int
             * under code 33.
             */
            public int openTaxControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(33, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as openTaxControl under code 34.
             */
            public int closeTaxControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAPosService.DESCRIPTOR);
                    this.mRemote.transact(34, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Fixed-answer implementation: int methods return 0, boolean methods false, readRs232Port null
     * and void methods nothing. Array arguments are left untouched.
     */
    public static class Default implements IAPosService {
        /**
         * Leaves serialit as passed, so a caller reading it afterward sees whatever it put there.
         */
        public int getDeviceSerialNumber(String[] serialit) throws RemoteException {
            return 0;
        }

        public int getFirmwareVersion(String[] version) throws RemoteException {
            return 0;
        }

        public int getTmsClientVersion(String[] versionit) throws RemoteException {
            return 0;
        }

        public int getCustomModel(String[] modelit) throws RemoteException {
            return 0;
        }

        public int getPrinterVersion(String[] versionit) throws RemoteException {
            return 0;
        }

        public int getPrinterModel(String[] modelit) throws RemoteException {
            return 0;
        }

        public int getPrinterStatus() throws RemoteException {
            return 0;
        }

        public int getPaperStatus() throws RemoteException {
            return 0;
        }

        public int getCoverStatus() throws RemoteException {
            return 0;
        }

        public int paperOut(int lineit) throws RemoteException {
            return 0;
        }

        public int printTestPage() throws RemoteException {
            return 0;
        }

        public int printText(String textit, PrintTextFormat fontit) throws RemoteException {
            return 0;
        }

        public int printBitmap(Bitmap bitmapit, int aligmentit, int qualityit) throws RemoteException {
            return 0;
        }

        public int printRasterData(byte[] rasterit) throws RemoteException {
            return 0;
        }

        public int printEndAutoOut() throws RemoteException {
            return 0;
        }

        public int getDensity(int[] contrastlevelit) throws RemoteException {
            return 0;
        }

        public int setDensity(int densityit) throws RemoteException {
            return 0;
        }

        public int getPrintSpeed(int[] speedit) throws RemoteException {
            return 0;
        }

        public int setPrintSpeed(int speedit) throws RemoteException {
            return 0;
        }

        public int sendRawPrintData(byte[] datait) throws RemoteException {
            return 0;
        }

        public int openMcuPower() throws RemoteException {
            return 0;
        }

        public int closeMcuPower() throws RemoteException {
            return 0;
        }

        public int openCashBox() throws RemoteException {
            return 0;
        }

        public int printerUpgrade(String ufpit) throws RemoteException {
            return 0;
        }

        public int checkDisplay() throws RemoteException {
            return 0;
        }

        public boolean startApp(int type, String app, String target) throws RemoteException {
            return false;
        }

        /**
         * Both logo calls do nothing here.
         */
        public void enableSecondLogo(String textit) throws RemoteException {}

        public void disableSecondLogo() throws RemoteException {}

        public int openRs232Port(int baudRate, int dataBits, int stopBits, int parity) throws RemoteException {
            return 0;
        }

        public int closeRs232Port() throws RemoteException {
            return 0;
        }

        public boolean writeRs232Port(byte[] data, int length) throws RemoteException {
            return false;
        }

        /**
         * Callers of this implementation must handle a null array.
         */
        public byte[] readRs232Port() throws RemoteException {
            return null;
        }

        public int openTaxControl() throws RemoteException {
            return 0;
        }

        public int closeTaxControl() throws RemoteException {
            return 0;
        }

        /**
         * No binder backs this object, so asBinder returns null.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Helpers for a nullable Parcelable, carried as an int flag followed by the object's fields.
     */
    public static class _Parcel {
        /**
         * Writes 1 and then the object, or 0 alone for null; Proxy writes the same layout inline
         * for printText and printBitmap.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int parcelableFlags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Any nonzero flag means an object follows. The creator must belong to the matching
            // type, since it reads the fields in that type's own writeToParcel order.
            if (parcel.readInt() != 0)
                return c.createFromParcel(parcel);
            return null;
        }
    }
}
