// Stand-in for the ACS smart card library's ReaderException (a vendor jar, outside code that no registry serves).
package com.acs.smartcard;

public class ReaderException extends Exception {
    public ReaderException(String message) { super(message); }
}
