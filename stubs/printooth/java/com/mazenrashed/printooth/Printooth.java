// Stand-in for Printooth's entry point (com.github.mazenrashed:Printooth, outside code that no registry serves):
// keeps the paired printer's name and address in the app's preferences and hands out a Printing for it.
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;
import com.mazenrashed.printooth.data.printer.Printer;
import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {
    private static SharedPreferences prefs;

    private Printooth() {}

    public static void init(Context context) {
        prefs = context.getSharedPreferences("printooth", Context.MODE_PRIVATE);
    }

    public static void setPrinter(String name, String address) {
        prefs().edit().putString("name", name).putString("address", address).apply();
    }

    public static void removeCurrentPrinter() {
        prefs().edit().clear().apply();
    }

    public static Printing printer(Printer printer) {
        String address = prefs().getString("address", null);
        if (address == null) throw new IllegalStateException("No paired printer");
        return new Printing(printer, address);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) throw new IllegalStateException("Printooth.init(context) was not called");
        return prefs;
    }
}
