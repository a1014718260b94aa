/*
 * Plays the video file named by the "path" extra, starting playback as soon as the screen is
 * created, with no media controller attached.
 */
package com.jalvomex.lovevideo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

/**
 * Plays the saved video given in extra "path".
 */
public class SaveVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        VideoView video = (VideoView) findViewById(R.id.video);
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}
