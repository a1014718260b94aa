/*
 * Tests the picture-picking screen, which opens the image picker at once, hands the decoded
 * pictures, scaled to a common height, to EditImageActivity, and asks again or closes on an empty
 * or cancelled pick. It also tests EditImageActivity's writing of the strip.
 */
package com.jalvomex.lovevideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import nl.changer.polypicker.ImagePickerActivity;

public class ChosePictureActivityTest extends AppTest {

    /** Opens the screen and answers its picker request with the given result. */
    private ChosePictureActivity pick(int code, Intent result) {
        // The screen is expected to start the picker during its own start-up, so the first started
        // activity is the picker request.
        ChosePictureActivity chose = Robolectric.buildActivity(ChosePictureActivity.class).setup().get();
        Intent request = shadowOf(chose).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), request.getComponent().getClassName());
        // The picker's result goes back through the same request intent, so the screen receives it
        // as the answer to that request.
        shadowOf(chose).receiveResult(request, code, result);
        return chose;
    }

    @Test
    public void picksScalesAndHandsOnThePictures() throws Exception {
        // Three candidates: a 300x200 red picture, a text file with a picture's name, and a
        // 100x400 picture in a folder whose name holds a space.
        picture(new File(storage(), "DCIM/a.png"), 300, 200, Color.RED);
        new FileWriter(new File(storage(), "DCIM/broken.jpg")).append("not a picture").close();
        picture(new File(storage(), "Pictures/my pics/b.png"), 100, 400, Color.BLUE);
        // A stale strip picture from an earlier session, which the pick must clear.
        new File(folder(), "strip").mkdirs();
        new File(folder(), "strip/tm5.png").createNewFile();

        // The user ticks the three files in the picker and taps Done.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        // The picker's layout is walked by position: child 1 of its root is the list and child 0
        // the Done control.
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < 3; i++) {
            // Position doubles as id here, and each click ticks one of the three files.
            list.performItemClick(null, i, i);
        }
        root.getChildAt(0).performClick();
        ChosePictureActivity chose = pick(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The scaling runs off the main thread, so the test idles the looper until the next screen
        // is started.
        waitUntil(() -> shadowOf(chose).peekNextStartedActivity() != null);
        Intent edit = shadowOf(chose).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        // 512 high, ratio kept; the broken file is skipped (at decoding or by ffmpeg) and the path
        // with a space is copied first.
        ArrayList<String> paths = edit.getStringArrayListExtra("paths");
        assertEquals(2, paths.size());
        assertEquals(folder() + "/input_tmp/0i.png", paths.get(0));
        // Worked scale: 300x200 times 512/200 gives 768x512, and 100x400 times 512/400 gives
        // 128x512.
        assertTrue(probe(paths.get(0)).contains("width=768\nheight=512"));
        assertTrue(probe(paths.get(1)).contains("width=128\nheight=512"));
        // The unreadable file leaves exactly one entry in input_tmp/erros.
        assertEquals(1, new File(folder(), "input_tmp/erros").list().length);
        // stack.txt at the storage root must name the path with the space.
        assertTrue(new String(Files.readAllBytes(new File(storage(), "stack.txt").toPath())).contains("my pics/b.png"));
        assertFalse(new File(folder(), "strip/tm5.png").exists());
        assertTrue(chose.isFinishing());
    }

    @Test
    public void emptySelectionAsksAgainAndCancelCloses() throws Exception {
        // A zero-length URI array counts as no selection.
        ChosePictureActivity chose = pick(Activity.RESULT_OK, new Intent().putExtra(ImagePickerActivity.EXTRA_IMAGE_URIS, new Uri[0]));
        assertEquals("Please Select at least 1 Photo", ShadowToast.getTextOfLatestToast());
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(chose).getNextStartedActivity().getComponent().getClassName());
        assertFalse(chose.isFinishing());

        // A cancel and an OK result without the URI extra both close the screen.
        assertTrue(pick(Activity.RESULT_CANCELED, null).isFinishing());
        assertTrue(pick(Activity.RESULT_OK, new Intent()).isFinishing());
    }

    @Test
    public void editWritesTheStripInOrderAndOpensTheEditor() throws Exception {
        File a = picture(new File(storage(), "a.png"), 30, 20, Color.RED);
        File b = picture(new File(storage(), "b.png"), 20, 30, Color.BLUE);
        // b is listed before a, so the strip follows the list order, not the file names.
        Intent in = new Intent().putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(b.getPath(), a.getPath())));
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, in).setup().get();
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.images)).getChildCount());

        edit.findViewById(R.id.next).performClick();

        // Byte-for-byte equality shows the pictures are copied, not re-encoded.
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(folder(), "strip/tm0.png").toPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(folder(), "strip/tm1.png").toPath()));
        assertEquals(VideoEditor.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}
