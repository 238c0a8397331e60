// Stand-in for the sub-LCD library's SubLcdHelper (a vendor jar, outside code that no registry serves): the
// second-screen helper of a POS with a small customer LCD. readData() reports each bitmap it was sent to the
// callback as datatrigger("sendBitmap", its byte count).
package com.android.sublcdlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import java.util.ArrayDeque;

public class SubLcdHelper {
    public interface VuleCalBack {
        void datatrigger(String trigger, int value);
    }

    private static final SubLcdHelper INSTANCE = new SubLcdHelper();

    public static SubLcdHelper getInstance() { return INSTANCE; }

    private final ArrayDeque<Integer> received = new ArrayDeque<>();
    private Context context;
    private VuleCalBack callback;

    public void init(Context context) { this.context = context; }

    public void SetCalBack(VuleCalBack callback) { this.callback = callback; }

    public void sendBitmap(Bitmap bitmap) {
        if (context == null) throw new IllegalStateException("SubLcdHelper.init(context) was not called");
        synchronized (received) { received.add(bitmap.getByteCount()); }
    }

    public void readData() {
        while (true) {
            Integer n;
            synchronized (received) { n = received.poll(); }
            if (n == null) return;
            if (callback != null) callback.datatrigger("sendBitmap", n);
        }
    }
}
