/*
 * Serves as the start screen: it prepares the app's work folders, recovers from an aborted picture
 * run and routes taps to the other screens. onCreate first handles a one-time marker at the
 * storage root, then the explode marker written by ChosePictureActivity; when that marker exists,
 * the rest of setup is skipped. Otherwise it empties input_tmp, starts the Executer asset task
 * when asset folders are missing and a preference flag is unset, binds the four tiles and loads a
 * banner ad. Pressing back opens a rating dialog instead of leaving directly.
 */
package com.jalvomex.lovevideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends AppCompatActivity implements Executer.callBack{
    InterstitialAd mInterstitialAd;
    LinearLayout collagevideo, photocollage, myvideo,moreapp;
    Handler handler ;
    Context ctx ;
    String folder;
    AdRequest adRequest;
    private SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adRequest=new AdRequest.Builder().build();
        folder = Environment.getExternalStorageDirectory().getPath().toString() + "/" + getPackageName();
        // The implode file sits at the storage root, outside folder, so recycling folder leaves
        // it; once it exists, later launches skip this step, and if createNewFile throws,
        // recycleDir is skipped as well.
        if (!new File(Environment.getExternalStorageDirectory().getPath().toString() + "/implode").exists()) {
            File implode = new File(Environment.getExternalStorageDirectory().getPath().toString() + "/implode");

            try {
                implode.createNewFile();
                utl.recycleDir(new File(folder));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ctx = this;
        handler = new Handler();
        // The explode marker means image processing aborted. The app is relaunched after 3 seconds
        // and this instance closes at once; the marker is deleted so the relaunch does not loop.
        if ((new File(folder+"/explode")).exists()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    startActivity(i);
                }
            }, 3000);

            new File(folder+"/explode").delete();

            finish();
            return;
        }


        final File backgroundFolder = new File(folder + "/background");
        final File bokeFolder = new File(folder + "/boke");
        final File botherFolder = new File(folder + "/bother");
        final File inputTmpFolder = new File(folder + "/input_tmp");

        // Deletes only the direct children of input_tmp, the same cleanup ChosePictureActivity
        // does on its own start.
        if (inputTmpFolder.exists()) {
            if (inputTmpFolder.isDirectory()) {
                String[] children = inputTmpFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(inputTmpFolder, children[i]).delete();
                    Log.d("Del", children[i]);
                }
            }
        } else {
            new File(folder + "/input_tmp").mkdirs();
        }

        // The unzip task runs only when one of the three asset folders is missing and the
        // preference key "checkapp" plus the package name is false. The flag is committed before
        // the task starts, so later launches skip it whether or not the task completed.
        if (!backgroundFolder.exists() || !botherFolder.exists() || !bokeFolder.exists()) {
            // The Runnable handed to Executer has an empty body.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                }
            };
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean assetsUnzipped = pref.getBoolean("checkapp" + getPackageName(), false);
            if (!assetsUnzipped) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("checkapp" +getPackageName(), true);
                editor.commit();
                // This activity is passed as the Executer callback; its doInBackground and
                // doPostExecute below are empty.
                Executer ex = new Executer(this, ctx, run, "Unzipping Assets");

                ex.execute();
            }
        }

        collagevideo = (LinearLayout) findViewById(R.id.collagevideo);
        photocollage = (LinearLayout)  findViewById(R.id.photocollage);
        myvideo = (LinearLayout) findViewById(R.id.myvideo);
        moreapp = (LinearLayout) findViewById(R.id.morreapp);
        addListeners();
        /********************* ADView **********************/
       AdView mAdView = (AdView) findViewById (R.id.adView);
        mAdView.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void addListeners() {
        collagevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is closed after starting the picker, so it is not kept underneath the
                // picture flow.
                startActivity(new Intent(HomeActivity.this,ChosePictureActivity.class));
                finish();
            }
        });
        myvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested on each tap and shown only once it loads;
                // MyappActivity starts straight away, so the ad can appear over it.
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }

                });
                startActivity(new Intent(HomeActivity.this,MyappActivity.class));
            }
        });
        moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://search?q=pub:Example+Publisher");
                // Opens a store search URI with ACTION_VIEW; with no app able to handle market:
                // URIs, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        photocollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + "com.example.collageapp");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    @Override
    public void doInBackground(int i) {

    }

    @Override
    public void doPostExecute() {
    }
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the No button of the dialog does.
        open();
    }
    public void open(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Please rate our app.thank you !");
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes opens this app's own store page and leaves the home screen open.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
