/*
 * Tests the launcher screen. It covers the first-start work of clearing the app folder, unzipping
 * the assets once and recording that in preferences. It also covers the explode marker that
 * restarts the screen after a delay, and the buttons and the rate dialog shown on back.
 */
package com.jalvomex.lovevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class HomeActivityTest extends AppTest {

    @Test
    public void firstStartUnzipsAssetsOnceAndClearsTheFolder() throws Exception {
        // Leftovers in the app folder before the first start, which must be gone afterwards.
        File old = new File(folder(), "old.txt");
        new File(folder(), "input_tmp").mkdirs();
        old.createNewFile();
        new File(folder(), "input_tmp/x.png").createNewFile();

        HomeActivity home = launch();

        // The unzip dialog carries this message, which tells it apart from other dialogs.
        assertEquals("Unzipping Assets", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // After the first start the implode marker sits at the storage root, outside the app
        // folder.
        assertTrue(new File(storage(), "implode").exists());
        assertFalse(old.exists());
        // input_tmp must still exist, but empty: list() would give null, and fail this line, if
        // the folder were gone.
        assertEquals(0, new File(folder(), "input_tmp").list().length);
        for (String f : new String[]{"frames/frames9.png", "animation/animation_star.mp4", "animation/icon_animation_firework.png", "background", "boke", "bother"}) {
            assertTrue(f, new File(folder(), f).exists());
        }
        // The preference key is "checkapp" followed by the package name.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("checkapp" + PKG, false));

        // The app folder is wiped only while the implode marker is missing, and the unzip runs once.
        old.createNewFile();
        utl.recycleDir(new File(folder(), "boke"));
        // Reset so that the next check sees only dialogs from the second launch.
        ShadowDialog.reset();
        launch();
        assertTrue(old.exists());
        // boke stays deleted, which shows the assets were not unzipped a second time.
        assertFalse(new File(folder(), "boke").exists());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void explodeMarkerRelaunchesAfterThreeSeconds() throws Exception {
        // With the implode marker present the folder isn't wiped, so the explode marker survives
        // until the screen reads it.
        new File(storage(), "implode").createNewFile();
        folder().mkdirs();
        new File(folder(), "explode").createNewFile();

        HomeActivity home = launch();

        assertTrue(home.isFinishing());
        assertFalse(new File(folder(), "explode").exists());
        // Nothing starts at once; idleFor moves the looper clock 3 s ahead to run the delayed
        // relaunch.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void buttonsAndRateDialog() throws Exception {
        HomeActivity home = launch();

        home.findViewById(R.id.myvideo).performClick();
        assertEquals(MyappActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening My videos keeps the home screen.
        assertFalse(home.isFinishing());
        home.findViewById(R.id.photocollage).performClick();
        assertEquals("market://details?id=com.example.collageapp", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.morreapp).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:Example+Publisher", more.getDataString());

        home.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please rate our app.thank you !", ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens this app's store page and keeps the screen; the negative one
        // closes it.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + PKG, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // A new screen is built because the first one is already finishing.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.collagevideo).performClick();
        assertEquals(ChosePictureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
