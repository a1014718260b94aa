/*
 * Shows each picked picture in a vertical list of image views. On Next, it copies them into the
 * strip folder, numbered by list position, then opens VideoEditor and closes.
 */
package com.jalvomex.lovevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the scaled pictures in order; going on writes them as strip/tm0.png, tm1.png, ... for
 * VideoEditor.
 */
public class EditImageActivity extends AppCompatActivity {
    ArrayList<String> paths;
    String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        folder = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        // The list order sets the strip order: the picture at index i becomes tm<i>.png, which the
        // movie command reads counting up from 0.
        paths = getIntent().getStringArrayListExtra("paths");
        LinearLayout images = (LinearLayout) findViewById(R.id.images);
        for (String path : paths) {
            ImageView im = new ImageView(this);
            im.setAdjustViewBounds(true);
            // A file that can't be decoded gives a null bitmap, so its view stays empty.
            im.setImageBitmap(utl.convertBitmap(path));
            images.addView(im);
        }
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < paths.size(); i++) {
                    // copyFile replaces an existing tmN.png, while strip files past the list's
                    // length are left as they are.
                    utl.copyFile(new File(paths.get(i)), new File(folder + "/strip/tm" + i + ".png"));
                }
                startActivity(new Intent(EditImageActivity.this, VideoEditor.class));
                finish();
            }
        });
    }
}
