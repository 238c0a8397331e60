// Stand-in for Printooth's DefaultPrintingImagesHelper (outside code that no registry serves).
package com.mazenrashed.printooth.data;

public class DefaultPrintingImagesHelper implements PrintingImagesHelper {
}
