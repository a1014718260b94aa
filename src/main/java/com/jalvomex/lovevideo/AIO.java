package com.jalvomex.lovevideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the editor's video with ffmpeg, one command after another behind a progress dialog, and
 * hands the built video to epilouge on the main thread. Arguments are joined with "@#" so that
 * paths may hold spaces. A failing command shows a toast and ends the chain.
 */
public class AIO {
    Context ctx;
    String tmpV, frame, music, effect, folder;
    int fps;
    ProgressDialog pd;

    public AIO(Context ctx, String tmpV, String frame, int fps, String music, String effect) {
        this.ctx = ctx;
        this.tmpV = tmpV;
        this.frame = frame;
        this.fps = fps;
        this.music = music;
        this.effect = effect;
        // The app folder on external storage; the strip pictures and every intermediate video live
        // under it.
        folder = Environment.getExternalStorageDirectory().getPath() + "/" + ctx.getPackageName();
    }

    /** Called with the built video. */
    public void epilouge(String path) {
    }

    /** The strip pictures as tmpV, fps seconds a picture, 480x480. */
    String movie() {
        // One picture every fps seconds: with fps 3, tm0 runs 0-3 s and tm1 starts at 3 s. The
        // output is re-timed to 20 frames a second, and pictures are read as tm0, tm1, ... from 0
        // upward.
        return "-y@#-framerate@#1/" + fps + "@#-start_number@#0@#-i@#" + folder + "/strip/tm%d.png@#-vcodec@#mpeg4@#-q:v@#3@#-r@#20@#-vf@#scale=480x480@#" + tmpV;
    }

    /**
     * Builds only the plain movie, so the chain's result is tmpV.
     */
    public void initialVideo() {
        List<String> cmds = new ArrayList<>();
        cmds.add(movie());
        run(cmds, 0, tmpV);
    }

    /** The movie at the current fps, with the frame over it, then the effect clip and the music when chosen. */
    public void execute() {
        List<String> cmds = new ArrayList<>();
        cmds.add(movie());
        String video = folder + "/temp_frame.mp4";
        // The frame is scaled to 480:480, the movie's own size, so the overlay covers the whole
        // picture.
        cmds.add("-y@#-i@#" + tmpV + "@#-i@#" + frame + "@#-filter_complex@#[1:v]scale=480:480[f];[0:v][f]overlay@#-vcodec@#mpeg4@#-q:v@#3@#" + video);
        if (effect != null) {
            String out = folder + "/temp_effect.mp4";
            // The clip repeats for the video's length; its black is keyed out.
            cmds.add("-y@#-i@#" + video + "@#-stream_loop@#-1@#-i@#" + effect + "@#-filter_complex@#[1:v]scale=480:480,colorkey=black:0.3[e];[0:v][e]overlay=shortest=1@#-vcodec@#mpeg4@#-q:v@#3@#" + out);
            // video always names the newest output, so each step reads the one before and the
            // chain ends on the last.
            video = out;
        }
        if (music != null) {
            String out = folder + "/audiotemp.mp4";
            // The picture is copied as is and the music is encoded to AAC; -shortest ends the file
            // with the shorter stream.
            cmds.add("-y@#-i@#" + video + "@#-i@#" + music + "@#-c:v@#copy@#-c:a@#aac@#-strict@#experimental@#-shortest@#" + out);
            video = out;
        }
        run(cmds, 0, video);
    }

    /**
     * Runs cmds[i] and, on success, calls itself with i + 1, so commands never overlap within one
     * chain. The dialog is made only at i 0. With an empty list it is shown, dismissed at once,
     * and epilouge gets result.
     */
    private void run(final List<String> cmds, final int i, final String result) {
        if (i == 0) {
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setMessage("Processing...");
            pd.show();
        }
        if (i == cmds.size()) {
            pd.dismiss();
            epilouge(result);
            return;
        }
        try {
            // Splitting on "@#" turns the command back into ffmpeg's argument array.
            FFmpeg.getInstance(ctx).execute(cmds.get(i).split("@#"), new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String message) {
                    pd.setMessage(message);
                }

                @Override
                public void onSuccess(String message) {
                    run(cmds, i + 1, result);
                }

                @Override
                public void onFailure(String message) {
                    // The chain stops here and epilouge is never called.
                    utl.log(message);
                    pd.dismiss();
                    utl.toast(ctx, "Failed to build the video");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another ffmpeg command is still running; nothing of this chain has run or will run.
            pd.dismiss();
            utl.toast(ctx, "Busy, please try again");
        }
    }
}
