package com.jalvomex.lovevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers shared by the screens.
 */
public class utl {

    /** Deletes a folder with everything it holds. */
    public static void recycleDir(File dir) {
        // Children go first because File.delete fails on a folder that isn't empty. On a plain
        // file listFiles is null, so only the delete runs. Failed deletes are ignored.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                recycleDir(child);
            }
        }
        dir.delete();
    }

    public static void recycleDir(String path) {
        recycleDir(new File(path));
    }

    public static void toast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        Log.d("utl", message);
    }

    /** Decodes a picture file; null when it can't be read. */
    public static Bitmap convertBitmap(String path) {
        // Decodes at full size; nothing is scaled down.
        return BitmapFactory.decodeFile(path);
    }

    /** Copies src over dst, making dst's folders first. */
    public static void copyFile(File src, File dst) {
        try {
            // dst must have a parent folder. A failed copy is only printed.
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Opens a share chooser for the video at path, with text beside it when given. */
    public static void share(Activity activity, String path, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/mp4");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(Intent.createChooser(send, "Share video"));
    }

    /** A copy of src with each pixel's alpha scaled by alpha (0 clear .. 255 unchanged). */
    public static Bitmap transaBitmap(Bitmap src, int alpha) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Worked example: alpha 200 with argument 128 becomes 200 * 128 / 255 = 100. The shift
            // is unsigned, so the read alpha stays 0..255. The RGB bits are kept as they are.
            px[i] = ((px[i] >>> 24) * alpha / 255) << 24 | (px[i] & 0xFFFFFF);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Writes bmp as a PNG file. */
    public static void saveBitmap(Bitmap bmp, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
