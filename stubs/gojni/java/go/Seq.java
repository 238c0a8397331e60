/*
 * Stand-in for gomobile's go.Seq (the runtime support class of a gomobile binding), outside code
 * that can't be had. Loads the libgojni stand-in and keeps the members alsaria/*.java and
 * runtime/GoCallbacks call: the context and the count of Go references each proxy holds.
 */
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Seq {
    private static final Map<Integer, Integer> goRefs = new ConcurrentHashMap<>();
    private static Object context;

    static {
        System.loadLibrary("gojni");
    }

    /** A Java object standing for a Go value. */
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static void setContext(Object ctx) {
        context = ctx;
    }

    public static void incGoRef(int refnum, Proxy p) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    public static void trackGoRef(int refnum, Proxy p) {
        goRefs.putIfAbsent(refnum, 1);
    }
}
