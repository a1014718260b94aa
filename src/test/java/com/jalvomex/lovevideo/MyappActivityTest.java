/*
 * Tests the My videos grid, which lists the .mp4 files in DCIM/<package> on external storage and
 * opens a share chooser for a tapped one. It also tests the grid's back control.
 */
package com.jalvomex.lovevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MyappActivityTest extends AppTest {

    private static GridView grid(MyappActivity my) throws InterruptedException {
        // The adapter may be set later than setup, so the helper idles the looper until it
        // appears.
        GridView grid = (GridView) my.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void gridListsTheSavedVideosAndSharesATappedOne() throws Exception {
        File saved = new File(storage(), "DCIM/" + PKG);
        saved.mkdirs();
        // notes.txt is there to be left out: only the two .mp4 files count.
        for (String name : new String[]{"1.mp4", "2.mp4", "notes.txt"}) {
            new File(saved, name).createNewFile();
        }
        MyappActivity my = Robolectric.buildActivity(MyappActivity.class).setup().get();
        GridView grid = grid(my);
        assertEquals(2, grid.getAdapter().getCount());
        // Building a cell must work for an empty file, which has no real picture to show.
        assertTrue(grid.getAdapter().getView(0, null, grid) != null);

        grid.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The shared stream is the file URI of the tapped item, at position 1.
        assertEquals(Uri.fromFile((File) grid.getAdapter().getItem(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        my.findViewById(R.id.imageback).performClick();
        assertTrue(my.isFinishing());
    }

    @Test
    public void noSavedFolderLeavesTheGridEmpty() throws Exception {
        // With no DCIM/<package> folder the grid still gets an adapter, with no items.
        assertEquals(0, grid(Robolectric.buildActivity(MyappActivity.class).setup().get()).getAdapter().getCount());
    }
}
