/*
 * Walks external storage depth-first, collecting every file ending in .mp3 in any letter case. It
 * shows their paths in a list and returns the tapped file's absolute path with RESULT_OK before
 * closing.
 */
package com.jalvomex.lovevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the .mp3 files on external storage; a tapped one is returned as extra "music", its
 * absolute path.
 */
public class SelectMusicSdCardActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate before the adapter is set, so list positions match indexes here,
     * which the click handler relies on.
     */
    final ArrayList<File> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        // The whole tree is scanned on the main thread before the list appears.
        collect(Environment.getExternalStorageDirectory());
        ListView list = (ListView) findViewById(R.id.musicList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, songs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("music", songs.get(position).getAbsolutePath()));
                finish();
            }
        });
    }

    void collect(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that can't be read, which ends that branch quietly.
        if (files == null) {
            return;
        }
        // Sorting by path keeps the order stable, and a subfolder's songs come where its name
        // sorts, e.g. A/x.mp3 before b.mp3.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f);
            } else if (f.getName().toLowerCase().endsWith(".mp3")) {
                songs.add(f);
            }
        }
    }
}
