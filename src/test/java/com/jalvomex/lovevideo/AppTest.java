package com.jalvomex.lovevideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** Helpers for the app's tests: storage paths, waits on the main looper, pictures and ffmpeg probes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The app's package name, which also names its folder and the saved-videos folder.
     */
    static final String PKG = "com.jalvomex.lovevideo";

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    static File folder() {
        return new File(storage(), PKG);
    }

    /** Idles the main looper until the condition holds, for at most a minute. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1200 tries × 50 ms is the one-minute limit. Idling runs posted callbacks, such as ffmpeg
        // handlers and AsyncTask completion, which happen only through the main looper.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more so that a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the latest dialog (a progress dialog) is dismissed. */
    static void waitForLatestDialog() throws InterruptedException {
        // Idle first, so that a dialog shown by posted work exists before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        waitUntil(() -> !d.isShowing());
    }

    /** Starts the app from its launcher intent and waits for a first start's unzip to end. */
    static HomeActivity launch() throws InterruptedException {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        // Only a first start shows a dialog (the unzip); later starts show none.
        if (ShadowDialog.getLatestDialog() != null) {
            waitForLatestDialog();
        }
        return home;
    }

    static File picture(File f, int w, int h, int color) {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        utl.saveBitmap(b, f.getPath());
        return f;
    }

    /**
     * Runs a host program with stderr merged into the output and waits for it to end.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (InputStream in = p.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            p.waitFor();
            // ISO-8859-1 maps each byte to one char 0..255, so pixel() can read raw bytes back
            // from the chars.
            return out.toString("ISO-8859-1");
        }
    }

    /** Stream types, sizes and duration of a media file, one key=value a line. */
    static String probe(String file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_name,codec_type,width,height", "-of", "default=nw=1", file);
    }

    static double duration(String file) throws Exception {
        String p = probe(file);
        // Takes the rest of the text after "duration=", so duration must be the last value
        // printed.
        return Double.parseDouble(p.substring(p.indexOf("duration=") + 9).trim());
    }

    /** The colour at x,y of the video's frame at half a second, as 0xRRGGBB. */
    static int pixel(String video, int x, int y) throws Exception {
        // A 2x2 crop at x,y, one raw rgb24 frame on stdout; its first three bytes are the pixel at
        // x,y.
        String rgb = run("ffmpeg", "-v", "error", "-ss", "0.5", "-i", video, "-vf", "crop=2:2:" + x + ":" + y, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return (rgb.charAt(0) << 16) | (rgb.charAt(1) << 8) | rgb.charAt(2);
    }

    /** Whether two colours differ by at most 40 in each channel. */
    static boolean near(int a, int b) {
        // s is 0, 8 and 16: blue, green and red. Example: 0x808080 and 0x9A7070 are near, with
        // gaps of 26, 16 and 16.
        for (int s = 0; s <= 16; s += 8) {
            if (Math.abs((a >> s & 255) - (b >> s & 255)) > 40) {
                return false;
            }
        }
        return true;
    }
}
