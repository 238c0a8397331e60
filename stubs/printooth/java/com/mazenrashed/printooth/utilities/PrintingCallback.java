// Stand-in for Printooth's PrintingCallback (outside code that no registry serves): the job events Printing reports.
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {
    void connectingWithPrinter();
    void connectionFailed(String error);
    void onError(String error);
    void onMessage(String message);
    void printingOrderSentSuccessfully();
    default void disconnected() {}
}
