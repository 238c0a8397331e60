// Stand-in for the sub-LCD library's SubLcdException (a vendor jar, outside code that no registry serves).
package com.android.sublcdlibrary;

public class SubLcdException extends Exception {
    public SubLcdException(String message) { super(message); }
}
