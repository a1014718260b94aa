/*
 * Previews a slideshow clip and lets the user change its seconds per image, frame overlay,
 * animated effect and music track, rebuilding and replaying the clip after each change. Every
 * change ends in initVideo, which hands the current fps, selectedFrame, music and effect to a new
 * AIO whose epilouge callback stores the output path and passes it to playVideo. When the
 * VideoView is prepared, onPrepared captures its MediaPlayer into player and starts a Handler
 * chain (mUpdateTimeTask) that keeps the seek bar and time label in step; play, seek and save all
 * go through that shared player and the updateSeek flag. Saving stops the preview, copies the last
 * built clip into DCIM and hands it to SaveVideoActivity.
 */
package com.jalvomex.lovevideo;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.jalvomex.lovevideo.lib.Util;

import java.io.File;
import java.util.ArrayList;

public class VideoEditor extends AppCompatActivity {
    Context ctx;
    File ff;
    VideoView bac, fro;
    Bitmap frm;
    ImageView frameView;
    /**
     * Delay in milliseconds between seek bar refresh ticks and before the first tick after
     * updateProgressBar.
     */
    public int DUR = 100;
    /**
     * Seconds each image stays on screen, not frames per second: the duration dialog sets it to 1
     * to 5, and the logged command in ecodeDef uses it as the input frame rate 1/fps.
     */
    int fps = 3;
    String cmd, base, tmpV, outputVideo, effect = null;
    /**
     * True while the preview should be playing; the refresh task keeps rescheduling itself only
     * while this is set.
     */
    boolean updateSeek = true;
    int i, n = 1;
    /**
     * Path of the most recently built clip, written by epilouge and copied when the user saves.
     */
    String tmpSavedPath;
    Utilities utils;
    ImageView btnPlay;
    String savedPath, folder;
    int ratio;
    /**
     * Set true by the first onPrepared; initVideo reads it to decide whether an old clip must be
     * torn down first.
     */
    boolean isPlaying = false;
    String selectedFrame;
    Bitmap re;
    String[] cmds;
    int code, SAVE = 1021, screen;
    String music = null;
    /**
     * MediaPlayer captured in onPrepared; null before the first clip is ready, after saving and
     * during a rebuild.
     */
    MediaPlayer player;
    boolean good = false;
    boolean oka = false;
    int MUSIC_CODE = 10011;
    String selM = "Music";
    ProgressDialog pd;
    TextView end, cur, tvCurPos, tvVideoLength, btnSave, musicButton;
    AIO ai;
    View scr;

    ImageView back, btnDuration, btnTheme, btnMusic, btnEffect;
    SimpleFileDialog fileOpenDialog;
    LinearLayout list, hl;

    String inputFolder, outputVideoBase;
    SeekBar seek;
    Handler mHandler;
    int witdhScreen, heightScreen;

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);
        ctx = this;
        mHandler = new Handler();

        bac = (VideoView) findViewById(R.id.back_vid);
        fro = (VideoView) findViewById(R.id.fro_vid);
        frameView = (ImageView) findViewById(R.id.frame);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Showdialogopen();
            }
        });
        AndroidNetworking.initialize(this);
        // Working folder on external storage named after the package; the frames, animation and
        // strip assets and the temporary clips are all read from or written under it.
        folder = Environment.getExternalStorageDirectory().getPath().toString() + "/" + getPackageName();
        // null.png is derived once from frames1.png and serves as the "no frame" choice; it is
        // built only when missing, so later launches reuse the file already on disk.
        if (!new File(folder + "/frames/null.png").exists()) {
            Bitmap trans = utl.transaBitmap(utl.convertBitmap(folder + "/frames/frames1.png"), 0);
            utl.saveBitmap(trans, folder + "/frames/null.png");
        }
        // The first render uses the no-frame image until the user picks a theme.
        selectedFrame = folder + "/frames/null.png";
        scr = findViewById(R.id.hz);
        utils = new Utilities();
        list = (LinearLayout) findViewById(R.id.list);
        hl = (LinearLayout) findViewById(R.id.hl);

        frameView.setImageBitmap(null);
        seek = (SeekBar) findViewById(R.id.seekBar);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvCurPos.setText(utils.milliSecondsToTimer(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks stop while the thumb is dragged so the refresh task does not move it back
                // to the playing position.
                mHandler.removeCallbacks(mUpdateTimeTask);
                if (fro.isPlaying()) {
                    fro.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                // There is nothing to seek until a clip is prepared.
                if (player == null) return;
                player.seekTo(seekBar.getProgress());
                // Playback is restarted through the VideoView, but the seek above goes through
                // player; a paused preview plays again, so the play state follows.
                fro.start();
                btnPlay.setImageResource(R.drawable.icon_pause);
                updateSeek = true;
                updateProgressBar();
            }
        });

        btnPlay = (ImageView) findViewById(R.id.imageView2);
        cur = (TextView) findViewById(R.id.textView);
        tvCurPos = (TextView) findViewById(R.id.curt);
        tvVideoLength = (TextView) findViewById(R.id.ttlt);

        btnDuration = (ImageView) findViewById(R.id.dur);
        btnTheme = (ImageView) findViewById(R.id.the);
        btnMusic = (ImageView) findViewById(R.id.mus);
        btnEffect = (ImageView) findViewById(R.id.eff);

        // The preview starts playing by itself once prepared, so the button first shows the pause
        // icon.
        btnPlay.setImageResource(R.drawable.icon_pause);

        btnSave = (TextView) findViewById(R.id.save);
        tmpV = folder + "/temp_basic.mp4";
        // heightScreen is used for the theme and effect icon sizes, 9% of it, so a 1920 px tall
        // display gives 172 px.
        screen = getResources().getDisplayMetrics().widthPixels;
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();


        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateSeek means playing: it chooses between pause and resume and also keeps the
                // refresh ticks going. Until a clip is prepared the tap does nothing.
                if (player == null) return;
                if (updateSeek) {
                    player.pause();
                    btnPlay.setImageResource(R.drawable.icon_play);
                    updateSeek = false;
                } else {
                    player.start();
                    btnPlay.setImageResource(R.drawable.icon_pause);
                    updateSeek = true;
                    updateProgressBar();
                }
            }
        });
        // Starts the first render only after every view used by playVideo and onPrepared has been
        // found.
        ecodeDef();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a prepared clip; before the first onPrepared, or once player has
                // been cleared, a tap does nothing.
                if (player != null) {
                    try {
                        // Clearing updateSeek and removing the callback ends the refresh chain
                        // before player is dropped, so no tick reads the stopped player.
                        updateSeek = false;
                        bac.stopPlayback();
                        player.stop();
                        player = null;
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        Log.d("path", tmpSavedPath);
                        good = true;
                        File f = new File(tmpSavedPath);
                        // The file name is the wall time in ms, so a later save keeps this one.
                        String path_target_folder = Environment.getExternalStorageDirectory().getPath().toString() + "/DCIM/" + getPackageName(), path_target_file = path_target_folder + "/" + System.currentTimeMillis() + ".mp4";
                        // The DCIM subfolder is created on first save; mkdirs also creates any
                        // missing parents.
                        File folder = new File(path_target_folder);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File file_tagert = new File(path_target_file);
                        Log.d("SAVE", "SAVING");
                        utl.copyFile(f, file_tagert);
                        Log.d("OP", path_target_file);
                        DUR = 100;
                        Intent i = new Intent(ctx, SaveVideoActivity.class);
                        i.putExtra("path", file_tagert.getPath());
                        startActivity(i);
                        // The editor is closed after handing off, so going back from the save
                        // screen does not return to a stopped preview.
                        finish();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each of the four tab buttons shows its own pressed icon and resets the other three;
        // duration, theme and effect show the icon strip (scr) and hide the music bar (hl), while
        // addMusic does the reverse.
        btnDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDuration.setImageResource(R.drawable.icon_time_press);
                btnTheme.setImageResource(R.drawable.icon_theme);
                btnMusic.setImageResource(R.drawable.icon_music);
                btnEffect.setImageResource(R.drawable.icon_effect);
                scr.setVisibility(View.VISIBLE);
                hl.setVisibility(View.GONE);
                duration();

            }
        });
        btnTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scr.setVisibility(View.VISIBLE);
                hl.setVisibility(View.GONE);
                showThemes();
                btnDuration.setImageResource(R.drawable.icon_time);
                btnTheme.setImageResource(R.drawable.icon_theme_press);
                btnMusic.setImageResource(R.drawable.icon_music);
                btnEffect.setImageResource(R.drawable.icon_effect);
            }
        });
        btnMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDuration.setImageResource(R.drawable.icon_time);
                btnTheme.setImageResource(R.drawable.icon_theme);
                btnMusic.setImageResource(R.drawable.icon_music_press);
                btnEffect.setImageResource(R.drawable.icon_effect);
                addMusic();

            }
        });
        btnEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scr.setVisibility(View.VISIBLE);
                hl.setVisibility(View.GONE);
                btnDuration.setImageResource(R.drawable.icon_time);
                btnTheme.setImageResource(R.drawable.icon_theme);
                btnMusic.setImageResource(R.drawable.icon_music);
                btnEffect.setImageResource(R.drawable.icon_effect_press);
                showEffects();
            }
        });
    }

    /**
     * Request code for the music picker; onActivityResult acts only on results carrying this code
     * and RESULT_OK.
     */
    final int REQUEST_MUSIC = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If data or its extras are null, the resulting exception is caught below and shown as a
        // toast instead of closing the activity.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MUSIC) {
            try {
                // The picked path comes back in the "music" extra and is stored with a "file:/"
                // prefix; initVideo then rebuilds the clip with it.
                music = "file:/" + data.getExtras().getString("music");
                // musicButton is only set in addMusic, and it is only highlighted while the music
                // bar is showing.
                if (hl.getVisibility() == View.VISIBLE) {
                    musicButton.setTextColor(Color.parseColor("#FFEF6C00"));
                }
                initVideo();
            } catch (Exception e) {
                utl.toast(ctx, "ERR ADDING SOUND" + e);
            }
        }
    }

    @Override
    protected void onPause() {
        // Ticks stop while the activity is in the background; they start again only through play,
        // seek release or a new onPrepared.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            Log.d("OnPause", "VideoEditor");
            // player is null when no clip is prepared or after saving.
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Looks up the file system path of a media content Uri by asking the content resolver for the
     * DATA column and returning its value from the first row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Marker that initVideo(int) must receive to run the first build; it has the same value as
     * SAVE.
     */
    int INIT = 1021;

    public void initVideo() {
        // isPlaying becomes true in the first onPrepared and is never cleared, so after one
        // preview every rebuild stops the old clip, forgets its released player and drops all
        // handler callbacks first.
        if (isPlaying) {
            fro.stopPlayback();
            player = null;
            mHandler.removeCallbacksAndMessages(null);
        }
        // A fresh AIO is built for every change, with the current fps, selected frame, music and
        // effect; its epilouge override is the point where the build hands back its output path,
        // which is kept for saving and played.
        ai = new AIO(ctx, tmpV, selectedFrame, fps, music, effect) {
            @Override
            public void epilouge(String path) {
                tmpSavedPath = path;
                playVideo(path);
                good = true;
            }
        };
        ai.execute();
    }

    /**
     * First build, reached from ecodeDef; it runs only when called with INIT and starts the work
     * with initialVideo instead of execute. On the first call isPlaying is still false, so nothing
     * is stopped.
     */
    public void initVideo(int i) {
        if (i == INIT) {
            if (isPlaying) {
                fro.stopPlayback();
                mHandler.removeCallbacksAndMessages(null);
            }
            ai = new AIO(ctx, tmpV, selectedFrame, fps, music, effect) {
                @Override
                public void epilouge(String path) {
                    tmpSavedPath = path;
                    playVideo(path);
                    good = true;
                }
            };
            ai.initialVideo();
        }
    }

    /**
     * Points the foreground VideoView at the new clip; playback itself begins later, in
     * onPrepared, so nothing here waits for the file to load.
     */
    public void playVideo(String outputVideo) {
        try {
            Log.d("Play", "Playing");
            fro.setVideoPath(outputVideo);
            fro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d("Play", "Played");
                }

            });
            fro.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The MediaPlayer is only reachable here, so player stays null until a clip is
                    // prepared; the play, seek and save handlers all depend on it.
                    player = mediaPlayer;
                    // Looping keeps the preview repeating until the user pauses, saves or a
                    // rebuild replaces it.
                    player.setLooping(true);
                    btnPlay.setImageResource(R.drawable.icon_pause);
                    int totalDuration = mediaPlayer.getDuration();
                    // The seek bar range is the clip length in milliseconds, so its progress
                    // matches getCurrentPosition and can be passed straight to seekTo.
                    seek.setMax(totalDuration);
                    tvVideoLength.setText(utils.milliSecondsToTimer(totalDuration));
                    updateSeek = true;
                    seek.setProgress(0);
                    player.start();
                    updateProgressBar();
                    isPlaying = true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Prepares the first preview: it clears any earlier temp_basic.mp4 and logs an ffmpeg command,
     * then initVideo(INIT) does the build. With fps 3 the command reads the strip images at 1/3
     * image per second, so each stays 3 s, writes 20 fps mpeg4 output and scales to 480x480.
     */
    public void ecodeDef() {
        cmds = new String[1];
        cmds[0] = "-version";
        inputFolder = folder + "/strip/tm%d.png";
        outputVideo = folder + "/temp_basic.mp4";
        String movie = "-framerate 1/" + fps + " -start_number 0 -i " + inputFolder + " -vcodec mpeg4 -q:v 3 -r 20 -vf scale=480x480 " + outputVideo;
        // Deleting the previous output first means a clip left from an earlier session is never
        // shown as the new one.
        File op = new File(outputVideo);
        if (op.exists()) {
            op.delete();
        }
        Log.d("FFMPEG CMD STR5 ", movie);
        initVideo(INIT);
    }

    /**
     * Shows the music bar in place of the icon strip; the icon list is emptied so no old theme or
     * effect tiles stay behind.
     */
    public void addMusic() {
        list.removeAllViews();
        scr.setVisibility(View.GONE);
        hl.setVisibility(View.VISIBLE);
        musicButton = (TextView) findViewById(R.id.musicb);
        // A long press removes the soundtrack and rebuilds the clip without music.
        musicButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                music = null;
                musicButton.setText("Add Music");
                initVideo();
                return true;
            }
        });
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen track comes back through onActivityResult under REQUEST_MUSIC.
                Intent mIntent = new Intent(VideoEditor.this,
                        SelectMusicSdCardActivity.class);
                startActivityForResult(mIntent, REQUEST_MUSIC);
            }
        });
    }


    /**
     * Builds an ffmpeg argument string for muxing audio into a video, with "@#" between arguments,
     * and returns it as element 0 and the output path as element 1. It also points outputVideo at
     * audiotemp.mp4 and deletes any existing file there; -shortest ends the result with the
     * shorter of the two streams.
     */
    public ArrayList<String> getCommandAddAudio(String video, String audio, int type) {
        ArrayList<String> commands = new ArrayList<String>();
        outputVideo = folder + "/audiotemp.mp4";
        File oew = new File(outputVideo);
        if (oew.exists()) {
            oew.delete();
        }
        commands.add("-i@#" + video + "@#-i@#" + audio + "@#-vcodec@#mpeg4@#-q:v@#3@#-c:v@#copy@#-c:a@#aac@#-strict@#experimental@#-shortest@#" + outputVideo);
        commands.add(outputVideo);
        return commands;
    }

    public void duration() {
        utl.log("CALLED DUr");
        showDurationDialog();
    }

    public void showDurationDialog() {
        // Entry k stands for k seconds per frame and the current one is checked; the chosen index
        // plus one becomes fps.
        String item[] = new String[]{"1 Secs Per Frame", "2 Secs Per Frame", "3 Secs Per Frame", "4 Secs Per Frame", "5 Secs Per Frame",};
        new AlertDialog.Builder(this).setSingleChoiceItems(item, fps - 1, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // getCheckedItemPosition gives -1 when nothing is checked; choosing the value
                // already in use also skips the rebuild.
                if (position != -1 && fps != (position + 1)) {
                    fps = position + 1;
                    Log.d("DURATION", "" + fps);
                    initVideo();
                }
            }
        }).show();
    }

    /**
     * The "0" entry is the no-frame tile and always comes first; bgs is rebuilt from scratch so
     * tap lookups only match the tiles now on screen.
     */
    public void showThemes() {
        list.removeAllViews();
        bgs = new ArrayList<backgrounds>();
        addTheme(list, "0");
        addTheme(list, folder + "/frames/frames1.png");
        addTheme(list, folder + "/frames/frames2.png");
        addTheme(list, folder + "/frames/frames3.png");
        addTheme(list, folder + "/frames/frames4.png");
        addTheme(list, folder + "/frames/frames5.png");
        addTheme(list, folder + "/frames/frames6.png");
        addTheme(list, folder + "/frames/frames7.png");
        addTheme(list, folder + "/frames/frames8.png");
        addTheme(list, folder + "/frames/frames9.png");
    }

    /**
     * Lays out the no-effect tile followed by one icon per bundled animation; as in showThemes,
     * bgs is recreated so only these tiles can be matched.
     */
    public void showEffects() {
        list.removeAllViews();
        bgs = new ArrayList<backgrounds>();
        addEffect(list, "0");
        addEffect(list, folder + "/animation/icon_animation_firework.png");
        addEffect(list, folder + "/animation/icon_animation_heart.png");
        addEffect(list, folder + "/animation/icon_animation_heart_love.png");
        addEffect(list, folder + "/animation/icon_animation_snow.png");
        addEffect(list, folder + "/animation/icon_animation_bongbong.png");
        addEffect(list, folder + "/animation/icon_animation_bongbong2.png");
        addEffect(list, folder + "/animation/icon_animation_cirle.png");
        addEffect(list, folder + "/animation/icon_animation_huyenao.png");
        addEffect(list, folder + "/animation/icon_animation_laplanh.png");
        addEffect(list, folder + "/animation/icon_animation_heart2.png");
        addEffect(list, folder + "/animation/icon_animation_mauxanh.png");
        addEffect(list, folder + "/animation/icon_animation_ovar.png");
        addEffect(list, folder + "/animation/icon_animation_star.png");
    }

    /**
     * Adds one effect tile to the strip and records it in bgs with the path of its clip, not of
     * the icon.
     */
    public void addEffect(LinearLayout list, String path) {
        try {
            ImageView im = Util.createImageView(this, 0, 0, (int) (heightScreen * 0.09), (int) (heightScreen * 0.09));
            if (path.equals("0"))
                im.setImageResource(R.drawable.icon_none);
            else {
                File f = new File(path);
                Glide.with(this).load(f).into(im);
            }
            // These 100x100 px layout params replace the ones the view was created with, so the
            // tile size is fixed in pixels rather than taken from the screen height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = 5;
            im.setLayoutParams(lp);
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            list.addView(im);
            // the effect clip sits beside its icon: icon_x.png -> x.mp4
            String efvideo = path.replace("icon_", "").replace(".png", ".mp4");
            bgs.add(new backgrounds(im, efvideo));
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view is found by identity among the recorded tiles; break stops
                    // at the first match.
                    for (int i = 0; i < bgs.size(); i++) {
                        if (v == bgs.get(i).im) {
                            if (bgs.get(i).path.equals("0")) {
                                frameView.setImageBitmap(null);
                                // A null effect is what the next AIO receives when no animation is
                                // wanted.
                                effect = null;
                                initVideo();
                            } else {
                                Log.d("MATCH", "At" + i + "   " + bgs.get(i).path);
                                effect = bgs.get(i).path;
                                initVideo();
                            }
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one frame tile and records it in bgs with its image path; "0" marks the tile that
     * removes the frame.
     */
    public void addTheme(LinearLayout list, String path) {
        try {

            ImageView im = Util.createImageView(this, 0, 0, (int) (heightScreen * 0.09), (int) (heightScreen * 0.09));
            if (path.equals("0"))
                im.setImageResource(R.drawable.icon_none);
            else {
                File f = new File(path);
                Glide.with(this).load(f).into(im);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = 5;
            im.setLayoutParams(lp);
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            list.addView(im);
            bgs.add(new backgrounds(im, path));
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < bgs.size(); i++) {
                        if (v == bgs.get(i).im) {
                            // Picking "none" resets to the transparent frame and rebuilds; picking
                            // a real frame shows it as an overlay and rebuilds with it.
                            if (bgs.get(i).path.equals("0")) {
                                frameView.setImageBitmap(null);
                                selectedFrame = folder + "/frames/null.png";
                                initVideo();
                            } else {
                                Log.d("MATCH", "At" + i + "   " + bgs.get(i).path);
                                selectedFrame = bgs.get(i).path;
                                File f = new File(bgs.get(i).path);
                                Glide.with(VideoEditor.this).load(f).into(frameView);
                                Log.d("Sel", selectedFrame);
                                initVideo();

                            }
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a tile in the strip with the path it stands for, so a click handler can map the tapped
     * view back to a frame or effect file.
     */
    class backgrounds {
        public ImageView im;
        public String path;

        public backgrounds(ImageView im, String path) {
            this.im = im;
            this.path = path;
        }
    }

    ArrayList<backgrounds> bgs;
    ArrayList<Bitmap> blis;

    /**
     * Builds a file path in the external storage root named after the current time in
     * milliseconds, so each call gives a new name.
     */
    public String curv() {
        return Environment.getExternalStorageDirectory().getPath().toString() + "/" + System.currentTimeMillis() + ".mp4";
    }


    /**
     * Any tick still pending on the current handler is cancelled first, then a new Handler on the
     * main thread posts the first tick DUR ms later, 100 ms by default.
     */
    public void updateProgressBar() {
        if (mHandler != null)
            mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler = new Handler();
        mHandler.postDelayed(mUpdateTimeTask, DUR);
    }

    // refreshes the position label and seek bar every DUR ms while playing
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // player is null until a clip is prepared and is set back to null by the save
                // button and by a rebuild; the catch keeps a late run from crashing.
                int currentDuration = player.getCurrentPosition();
                tvCurPos.setText(utils.milliSecondsToTimer(currentDuration));
                seek.setProgress(currentDuration);
                // When updateSeek is false this tick still updates the views once, but no further
                // tick is posted, so pausing ends the chain.
                if (updateSeek)
                    mHandler.postDelayed(this, DUR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Formats millisecond positions for the time labels and computes a playback percentage.
     */
    public class Utilities {
        public String milliSecondsToTimer(long milliseconds) {
            String finalTimerString = "";
            String secondsString = "";
            // Hours appear only when non-zero, minutes are not padded and seconds always have two
            // digits: 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
            int hours = (int) (milliseconds / (1000 * 60 * 60));
            int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            if (hours > 0) {
                finalTimerString = hours + ":";
            }
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = "" + seconds;
            }

            finalTimerString = finalTimerString + minutes + ":" + secondsString;
            return finalTimerString;
        }

        /**
         * Both values are truncated to whole seconds before dividing, so 45999 of 90000 ms counts
         * as 45 of 90 s and returns 50.
         */
        public int getProgressPercentage(long currentDuration, long totalDuration) {
            Double percentage = (double) 0;

            long currentSeconds = (int) (currentDuration / 1000);
            long totalSeconds = (int) (totalDuration / 1000);

            percentage = (((double) currentSeconds) / totalSeconds) * 100;

            return percentage.intValue();
        }

    }

    /**
     * Confirms leaving the editor; "yes" opens ChosePictureActivity and closes this screen, while
     * "No" only dismisses the dialog.
     */
    public void Showdialogopen() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoEditor.this);
        alertDialogBuilder.setMessage("Are you sure. you wanted to exit !");
        alertDialogBuilder.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(VideoEditor.this,
                                ChosePictureActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        Showdialogopen();
    }
}
