/*
 * Lists the app's finished videos from DCIM/<package name> on external storage in a grid and
 * shares one when tapped. LoadFile scans that folder on a background thread into videoFiles, then
 * onPostExecute attaches a MediaRVAdapter over the same list, so grid positions and list indexes
 * match. A banner ad loads on open, and the back image closes the screen.
 */
package com.jalvomex.lovevideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyappActivity extends Activity {
    File[]  arrayOfFile2 = new File[101];
    ArrayList<File> videoFiles = new ArrayList<File>();
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        /********************* ADView **********************/
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById (R.id.adView);
        mAdView.loadAd(adRequest);
         gridView = (GridView) findViewById(R.id.gridView);
        // execute gets no arguments; the folder comes through the constructor and doInBackground
        // ignores its params.
        new LoadFile(new File(Environment.getExternalStorageDirectory().getPath().toString()+"/DCIM/" + getPackageName())).execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into videoFiles, which is the same list the
                // adapter shows.
                utl.share(MyappActivity.this,videoFiles.get(position).getPath(), null);
            }
        });
        ImageView mImageView = (ImageView)findViewById(R.id.imageback);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    public class LoadFile extends AsyncTask<File,File,Void> {
        File  root ;

        public LoadFile(File path) {
            root=path;
        }
        @Override
        protected Void doInBackground(File... params) {
            int count =0;
            File[]files  =root.listFiles();
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list and the grid empty.
            if ((files != null) && (files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    // Any name containing ".mp4" matches, not only names ending in it; the order
                    // follows listFiles, which Java leaves unspecified.
                    if (files[i].getName().contains(".mp4")) {
                        // count equals the list size at this point, so inserting at count appends.
                        videoFiles.add(count,files[i]);
                        count++;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built on the UI thread only after the scan has finished, so the
            // background thread is no longer writing videoFiles.
            MediaRVAdapter mediaRVAdapter = new MediaRVAdapter(MyappActivity.this,R.layout.itemvideo,videoFiles);
            gridView.setAdapter(mediaRVAdapter);
        }
    }
}
