// Stand-in for Printooth's PrintingImagesHelper (outside code that no registry serves): the image helper type a
// printer profile names; the app prints no images through it.
package com.mazenrashed.printooth.data;

public interface PrintingImagesHelper {
}
