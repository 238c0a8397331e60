/*
 * Static gateway to native code for betting input, scale reading, eft payment operations and
 * receipt rendering, where every public operation is a native method. Loading the class runs
 * Seq.touch and then _init, and touch() lets other classes force that load. startup receives the
 * Callbacks object and registerEFTCallbacks the EFTCallbacks object, while the private proxy
 * classes wrap native-side implementations of those interfaces by reference number.
 */
package alsaria;

import go.Seq;

/**
 * Abstract with a private constructor, so it is never instantiated and only its static members are
 * used.
 */
public abstract class Alsaria {
  public static final byte JustifyCenter = 1;

  public static final byte JustifyLeft = 0;

  public static final byte JustifyRight = 2;

  public static final byte QRCodeErrorCorrectionLevelH = (byte)51;

  public static final byte QRCodeErrorCorrectionLevelL = (byte)48;

  public static final byte QRCodeErrorCorrectionLevelM = (byte)49;

  public static final byte QRCodeErrorCorrectionLevelQ = (byte)50;

  public static native String bettingRead();

  public static native boolean bettingStart(String ports);

  public static native void bettingStop();

  public static native void eftAbort();

  public static native void eftAdministration(String adminCmd, String data);

  public static native boolean eftPayment(String amount, String orderNumber);

  public static native boolean eftPrint(byte[] bitmapJpeg);

  public static native boolean eftStart(String host, String port);

  public static native TerminalStatus eftStatus();

  public static native void eftStop();

  public static native boolean eftTest();

  public static native byte[] receiptToBitmap(String receiptXml, long printerWidthMM, long cpi, byte[] options);

  public static native byte[] receiptToEscPos(String receiptXml, long printerWidthMM, long cpi, byte[] options);

  public static native void registerEFTCallbacks(EFTCallbacks callbacks);

  public static native String scaleRead();

  public static native boolean scaleStart(String port, boolean confirmWeight);

  public static native void scaleStop();

  public static native void startup(Callbacks callbacks);

  /**
   * Implements Callbacks by sending each call through a native method for the object numbered
   * refnum; the constructor registers the wrapper with Seq.
   */
  private static final class proxyCallbacks implements Seq.Proxy, Callbacks {
    private final int refnum;

    /**
     * Increments the count Seq keeps for refnum, then returns the number.
     */
    public final int incRefnum() {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }

    proxyCallbacks(int refnum) {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }

    public native void log(long level, String message);

    public native void posGetInfo();

    public native void posMessage(String id, String title, String text);

    public native void posResponse(String response);

    public native void test();
  }

  private Alsaria() {
  }

  private static native void _init();

  /**
   * Does nothing itself; a call only forces the class to load, which runs the static initializer.
   */
  public static void touch() {
  }

  static {
    // Seq is set up first so that _init runs against a ready bridge.
    Seq.touch();
    _init();
  }

  /**
   * Same reference-number wrapper as proxyCallbacks, for EFTCallbacks.
   */
  private static final class proxyEFTCallbacks implements Seq.Proxy, EFTCallbacks {
    private final int refnum;

    public final int incRefnum() {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }

    proxyEFTCallbacks(int refnum) {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }

    public native void eftComplete(String result);

    public native void eftMessage(String id, String title, String text);

    public native String eftQuestion(String id, String title, String text);
  }
}
