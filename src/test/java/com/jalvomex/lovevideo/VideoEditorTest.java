/*
 * Tests the editor end to end with real ffmpeg and ffprobe on the host. It covers the first
 * preview built from two strip pictures, the duration, theme, effect and music choices that
 * rebuild it, the player controls, saving, leaving, and a failed build. Outputs are checked by
 * probing streams, sizes and durations, and by sampling pixel colours in one frame.
 */
package com.jalvomex.lovevideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class VideoEditorTest extends AppTest {
    /**
     * Mid grey fill of the strip pictures; a sampled pixel near this colour means nothing was laid
     * over that spot.
     */
    static final int GREY = 0x808080;

    /** A first start, two strip pictures, then the editor with its first preview built. */
    private VideoEditor open() throws Exception {
        // launch runs the first-start unzip, which supplies the frames and effect clips the editor
        // uses.
        launch();
        // One landscape and one portrait picture, so scaling to 480x480 is exercised both ways.
        picture(new File(folder(), "strip/tm0.png"), 64, 48, 0xFF000000 | GREY);
        picture(new File(folder(), "strip/tm1.png"), 48, 64, 0xFF000000 | GREY);
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
        // The editor starts its first build while being created; once its dialog closes, the
        // preview video exists.
        waitForLatestDialog();
        return editor;
    }

    private static ShadowVideoView preview(Activity a, int id) {
        return shadowOf((VideoView) a.findViewById(id));
    }

    private static String shown(VideoEditor editor) {
        return preview(editor, R.id.fro_vid).getVideoPath();
    }

    /** Lets the preview's player report it is prepared, as a device's would. */
    private static MediaPlayer prepare(VideoEditor editor) throws Exception {
        String video = shown(editor);
        // ShadowMediaPlayer needs media info registered for the data source: here 6000 ms long,
        // prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video);
        player.prepare();
        // Firing the VideoView's listener by hand is what sets the seek bar range and starts
        // playback in the assertions that follow.
        preview(editor, R.id.fro_vid).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Opens the theme or effect panel and returns its icons' row. */
    private static LinearLayout panel(VideoEditor editor, int button) {
        editor.findViewById(button).performClick();
        // Both panels fill the same R.id.list row, so the caller must open the right panel first.
        return (LinearLayout) editor.findViewById(R.id.list);
    }

    /** Taps a panel icon, then waits for the rebuild it may start. */
    private static void tap(View v) throws Exception {
        v.performClick();
        // When the tap starts no build, the latest dialog is an old one that is already closed,
        // and the wait returns at once.
        waitForLatestDialog();
    }

    /** Chooses 1 + index seconds a picture in the duration dialog and waits for the rebuild. */
    private static void seconds(VideoEditor editor, int index) throws Exception {
        editor.findViewById(R.id.dur).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 gives 1 second a picture, index 1 gives 2, and so on.
        d.getListView().setItemChecked(index, true);
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void firstPreviewIsBuiltAndDrivenByThePlayer() throws Exception {
        VideoEditor editor = open();

        // The blank frame's pixels are fully transparent, with alpha 0.
        assertEquals(0, utl.convertBitmap(folder() + "/frames/null.png").getPixel(5, 5) >>> 24);
        String video = folder() + "/temp_basic.mp4";
        assertEquals(video, shown(editor));
        // The first build is the plain movie step's output, temp_basic.mp4, a single 480x480 mpeg4
        // stream.
        assertTrue(probe(video).contains("codec_name=mpeg4\ncodec_type=video\nwidth=480\nheight=480"));
        // fps seconds a picture; the movie command gives the last picture a single output frame.
        assertEquals(3.0, duration(video), 0.2);

        // Before the preview is prepared, save, play and the seek bar do nothing.
        SeekBar seek = (SeekBar) editor.findViewById(R.id.seekBar);
        // None of these may open the save screen or throw while no player is ready.
        editor.findViewById(R.id.save).performClick();
        editor.findViewById(R.id.imageView2).performClick();
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertNull(shadowOf(editor).getNextStartedActivity());

        MediaPlayer player = prepare(editor);
        // The seek bar range and the total time label both come from the 6000 ms duration, which
        // shows as 0:06.
        assertEquals(6000, seek.getMax());
        assertEquals("0:06", ((TextView) editor.findViewById(R.id.ttlt)).getText().toString());
        assertTrue(player.isPlaying());

        editor.findViewById(R.id.imageView2).performClick();
        assertFalse(player.isPlaying());
        // Seeking happens when tracking stops; idling lets the posted work run.
        seek.setProgress(2000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
        // The drag resumed playback, so the next tap pauses.
        editor.findViewById(R.id.imageView2).performClick();
        assertFalse(player.isPlaying());
        editor.findViewById(R.id.imageView2).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void durationRebuildsWithTheChosenSecondsAPicture() throws Exception {
        VideoEditor editor = open();
        MediaPlayer player = prepare(editor);
        seconds(editor, 0);
        // With no theme, effect or music chosen, the rebuild ends at the frame overlay step's
        // temp_frame.mp4.
        assertEquals(folder() + "/temp_frame.mp4", shown(editor));
        // One second a picture with two pictures gives about 1.0 s, against 3.0 s at the start.
        assertEquals(1.0, duration(shown(editor)), 0.2);
        // The rebuild released the old player, which a device refuses to drive; play waits for the
        // new one.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // EMULATE makes the shadow throw on calls that a released player refuses, so the click
        // passing shows play leaves the old player alone.
        player.release();
        editor.findViewById(R.id.imageView2).performClick();
    }

    @Test
    public void themeFrameIsShownAndLaidOverTheVideo() throws Exception {
        VideoEditor editor = open();
        LinearLayout list = panel(editor, R.id.the);
        // Ten theme icons, the fourth of which is chosen next.
        assertEquals(10, list.getChildCount());

        // The chosen frame is both shown over the preview and burned into the rebuilt video.
        tap(list.getChildAt(3));
        waitUntil(() -> ((android.widget.ImageView) editor.findViewById(R.id.frame)).getDrawable() != null);
        // The corner takes the frame's colour while the centre stays grey, so this frame is opaque
        // at its edge and clear in its middle.
        assertTrue(near(0x43A047, pixel(shown(editor), 5, 5)));
        assertTrue(near(GREY, pixel(shown(editor), 240, 240)));

        // The first icon brings back a plain grey corner.
        tap(panel(editor, R.id.the).getChildAt(0));
        assertTrue(near(GREY, pixel(shown(editor), 5, 5)));
    }

    @Test
    public void effectClipIsLaidOverTheVideo() throws Exception {
        VideoEditor editor = open();
        LinearLayout list = panel(editor, R.id.eff);
        // Fourteen effect icons, the third of which is chosen next.
        assertEquals(14, list.getChildCount());

        tap(list.getChildAt(2));
        assertEquals(folder() + "/temp_effect.mp4", shown(editor));
        // The effect's colour shows at the centre, while the corner stays grey because the clip's
        // black is keyed out.
        assertTrue(near(0xFF4081, pixel(shown(editor), 240, 240)));
        assertTrue(near(GREY, pixel(shown(editor), 5, 5)));

        tap(panel(editor, R.id.eff).getChildAt(0));
        // The first icon drops the effect, so the chain stops at the frame step again.
        assertEquals(folder() + "/temp_frame.mp4", shown(editor));
    }

    @Test
    public void musicIsPickedAddedAndTakenOut() throws Exception {
        VideoEditor editor = open();
        File song = new File(storage(), "Music/my song.mp3");
        song.getParentFile().mkdirs();
        // A 10 second sine tone written as an mp3, in a folder whose name holds a space, becomes
        // the only song on storage.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=10", song.getPath());

        editor.findViewById(R.id.mus).performClick();
        // The music button shows the hl panel that holds the pick control.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.hl).getVisibility());
        editor.findViewById(R.id.musicb).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        SelectMusicSdCardActivity picker = Robolectric.buildActivity(SelectMusicSdCardActivity.class, request).setup().get();
        ListView songs = (ListView) picker.findViewById(R.id.musicList);
        // Exactly one song, so the picker found no other .mp3 on storage.
        assertEquals(1, songs.getCount());
        songs.performItemClick(null, 0, 0);
        assertEquals(song.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("music"));
        // Passing the picker's own result back makes the editor rebuild with the song.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForLatestDialog();

        assertEquals(folder() + "/audiotemp.mp4", shown(editor));
        assertTrue(probe(shown(editor)).contains("codec_type=audio"));
        // A long press takes the music out and rebuilds without it.
        editor.findViewById(R.id.musicb).performLongClick();
        waitForLatestDialog();
        assertEquals(folder() + "/temp_frame.mp4", shown(editor));
        assertFalse(probe(shown(editor)).contains("codec_type=audio"));
    }

    @Test
    public void saveCopiesTheVideoAndPlaysIt() throws Exception {
        VideoEditor editor = open();
        String video = shown(editor);
        prepare(editor);
        long before = System.currentTimeMillis();

        editor.findViewById(R.id.save).performClick();

        Intent saved = shadowOf(editor).getNextStartedActivity();
        String path = saved.getStringExtra("path");
        // Saved videos go to DCIM/<package>, the folder the My videos grid reads.
        assertEquals(new File(storage(), "DCIM/" + PKG), new File(path).getParentFile());
        // Named by the wall clock, so a later session's save keeps this one.
        assertTrue(Long.parseLong(new File(path).getName().replace(".mp4", "")) >= before);
        // The saved file is a byte copy of the preview that was shown.
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), Files.readAllBytes(new File(path).toPath()));
        assertTrue(editor.isFinishing());
        SaveVideoActivity save = Robolectric.buildActivity(SaveVideoActivity.class, saved).setup().get();
        assertEquals(path, preview(save, R.id.video).getVideoPath());
        // The save screen starts playing at once.
        assertEquals(ShadowVideoView.START, preview(save, R.id.video).getCurrentVideoState());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        VideoEditor editor = open();
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button keeps the editor open.
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming goes back to picture picking and closes the editor.
        assertEquals(ChosePictureActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailingBuildShowsAToastAndPlaysNothing() throws Exception {
        launch();
        // The strip pictures that open() writes are left out here, and the build ends in the
        // failure toast with no video shown.
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
        waitForLatestDialog();
        assertEquals("Failed to build the video", ShadowToast.getTextOfLatestToast());
        assertNull(shown(editor));
    }
}
