// Stand-in for net.valsarel.aposservice.PrintTextFormat, the AIDL parcelable of an outside app's printing service
// (outside code that can't be had), which IAPosService.printText passes. The app never builds one, so it carries
// no fields: only what the generated Stub/Proxy call (CREATOR, writeToParcel).
package net.valsarel.aposservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintTextFormat implements Parcelable {
    public static final Creator<PrintTextFormat> CREATOR = new Creator<PrintTextFormat>() {
        @Override public PrintTextFormat createFromParcel(Parcel in) { return new PrintTextFormat(); }
        @Override public PrintTextFormat[] newArray(int size) { return new PrintTextFormat[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { }
}
