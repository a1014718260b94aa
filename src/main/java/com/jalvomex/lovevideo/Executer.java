/*
 * Runs an AsyncTask that extracts the bundled zip under the package folder on external storage,
 * reporting a running entry count from the worker thread. Afterwards, on the main thread, it runs
 * the Runnable, then the callback, then dismisses the dialog that onPreExecute showed.
 */
package com.jalvomex.lovevideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips the app's asset zip (frames, effect clips and resource folders) into the app folder in
 * the background behind a progress dialog, then runs the given Runnable and calls back.
 */
public class Executer extends AsyncTask<Void, Void, Void> {
    static final String ASSET_ZIP = "assets.zip";

    /**
     * doInBackground(int) is called on the worker thread once per entry, starting at 1, and
     * doPostExecute runs on the main thread after the Runnable.
     */
    public interface callBack {
        void doInBackground(int i);

        void doPostExecute();
    }

    private final callBack cb;
    private final Context ctx;
    private final Runnable run;
    private final ProgressDialog pd;

    public Executer(callBack cb, Context ctx, Runnable run, String message) {
        this.cb = cb;
        this.ctx = ctx;
        this.run = run;
        pd = new ProgressDialog(ctx);
        pd.setCancelable(false);
        pd.setMessage(message);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        File folder = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName());
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(ctx.getAssets().open(ASSET_ZIP))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entry names are joined to the folder as given, so nested names land in matching
                // subfolders.
                File target = new File(folder, e.getName());
                if (e.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here too, since a file entry can come before, or
                    // without, its directory entry.
                    target.getParentFile().mkdirs();
                    // The copy stops at the end of the current entry, so the next getNextEntry
                    // moves on to the following one.
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                cb.doInBackground(++count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        run.run();
        cb.doPostExecute();
        pd.dismiss();
    }
}
