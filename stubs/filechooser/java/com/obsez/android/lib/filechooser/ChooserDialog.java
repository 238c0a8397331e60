// Stand-in for the obsez android-file-chooser's ChooserDialog (outside code that no registry serves): a plain list
// dialog that starts in a folder, lists its folders (and files unless folders only), enters a folder on a tap and
// goes up with "..". In folders-only mode "OK" chooses the folder shown; otherwise a tap on a file chooses it.
// The chosen path goes to the listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private File dir;
    private Result listener;
    private AlertDialog dialog;

    public ChooserDialog(Context context) { this.context = context; }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        File f = new File(startFile);
        dir = f.isDirectory() ? f : f.getParentFile();
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (dir == null) dir = new File("/");
        List<File> entries = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files)
                if ((allowHidden || !f.isHidden()) && (f.isDirectory() || !dirOnly)) entries.add(f);
        }
        String[] names = new String[entries.size() + 1];
        names[0] = "..";
        for (int i = 0; i < entries.size(); i++)
            names[i + 1] = entries.get(i).getName() + (entries.get(i).isDirectory() ? "/" : "");
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(dir.getAbsolutePath())
                .setItems(names, (d, which) -> {
                    File f = which == 0 ? dir.getParentFile() : entries.get(which - 1);
                    if (f == null) f = dir;
                    if (f.isDirectory()) {
                        dir = f;
                        build().show();
                    } else {
                        listener.onChoosePath(f.getAbsolutePath(), f);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (dirOnly) b.setPositiveButton(android.R.string.ok, (d, w) -> listener.onChoosePath(dir.getAbsolutePath(), dir));
        dialog = b.create();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }
}
