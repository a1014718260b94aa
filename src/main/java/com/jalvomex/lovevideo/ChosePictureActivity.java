/*
 * Lets the user pick up to 20 pictures and rescales each to 512 pixels high with FFmpeg, then
 * hands the results to EditImageActivity. onCreate empties the input_tmp and strip work folders
 * under the app folder on external storage and opens the picker. onActivityResult decodes each
 * returned picture to work out a "width:height" target, filling the parallel inputs and size lists
 * and the count len. process(0) then runs one scale command, and its result handler calls
 * process(i + 1) for the next index, so pictures are encoded strictly one after another. If FFmpeg
 * cannot be recovered, an explode marker file is left for HomeActivity to act on.
 */
package com.jalvomex.lovevideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

import org.json.JSONArray;

public class ChosePictureActivity extends AppCompatActivity {
    ImageView previewView;
    ProgressDialog progressDialog;
    /**
     * folder is the app's work root, the external storage path plus the package name; every temp,
     * marker and output path in this class is built from it.
     */
    String outputPath;String folder;
    ArrayList<String > inputs ;
    ArrayList<String > outputs ;
    ArrayList<Image> images;
    LinearLayout containerLayout;
    JSONArray jsonArray;
    Context ctx;
    /**
     * len counts only the pictures that decoded, and it is the upper bound of the process chain.
     */
    int len;
    /**
     * Holds one "width:height" scale argument per entry of inputs, at the same index.
     */
    ArrayList<String> size ;
    /**
     * Log text of every returned URI, each line prefixed with the value of len at that moment; it
     * is written to stack.txt once all URIs are read.
     */
    String uriStack = " URI STACK : \n";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oomf);

        tempPaths = new ArrayList<>();
        folder = Environment.getExternalStorageDirectory().getPath().toString() + "/" + getPackageName();
        previewView = (ImageView) findViewById(R.id.rel);
        ctx = this;
        inputs = new ArrayList<>();
        size = new ArrayList<>();
        outputs = new ArrayList<>();
        containerLayout = (LinearLayout) findViewById(R.id.rell);
        // Only direct children are deleted, and File.delete fails on a non-empty directory, so a
        // nested folder that still holds files is left in place.
        final File inputTmpFolder = new File(folder + "/input_tmp");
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
        // strip gets the same treatment as input_tmp: its children are deleted, or the folder is
        // created if absent.
        final File stripFolder = new File(folder + "/strip");
        if (stripFolder.exists()) {
            if (stripFolder.isDirectory()) {
                String[] children = stripFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(stripFolder, children[i]).delete();
                    Log.d("Del", children[i]);
                }
            }
        } else {
            new File(folder + "/strip").mkdirs();
        }
            // The picker opens at once; all further work happens when its result arrives in
            // onActivityResult.
            getImages();
    }


    private void getImages() {
        Intent intent = new Intent(ctx, ImagePickerActivity.class);
        Config config = new Config.Builder()
                .setTabBackgroundColor(R.color.white)
                .setTabSelectionIndicatorColor(R.color.blue)
                .setCameraButtonColor(R.color.green)
                .setSelectionLimit(20)
                         .build();
        ImagePickerActivity.setConfig(config);
        // The result returns to onActivityResult with request code 1201, the value held in
        // INTENT_REQUEST_GET_IMAGES.
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }
    int imageHeight;
    int imageWidth;
    ArrayList<Uri> selectedUris;
    Uri uri;
    int INTENT_REQUEST_GET_IMAGES = 1201;
    ArrayList<String> tempPaths;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than OK, such as backing out of the picker, closes this screen; an OK
        // result with another request code only resets len and selectedUris.
        if (resultCode == RESULT_OK) {
            len = 0;
            selectedUris = new ArrayList<Uri>();

            if (requestCode == INTENT_REQUEST_GET_IMAGES) {
                Parcelable[] parcelableUris = intent.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");

                // A result without the URI array closes the screen.
                if (parcelableUris == null) {
                    finish();
                }
                // Java doesn't allow array casting, this is a little hack
                else {
                    File inputTmp = new File(folder + "/input_tmp");
                    utl.recycleDir(folder + "/input_tmp");
                    if (!inputTmp.exists()) {
                        inputTmp.mkdirs();
                    }
                    Uri[] uris = new Uri[parcelableUris.length];
                    // System.arraycopy checks each element at run time, so a Parcelable that is
                    // not a Uri would throw ArrayStoreException here.
                    System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
                    // The dialog cannot be cancelled by the user; only the FFmpeg callbacks, the
                    // empty-selection path and the abort path in process dismiss it.
                    progressDialog = new ProgressDialog(ctx);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("A min  please...");
                    progressDialog.show();
                    if (uris != null) {


                        for (Uri uri : uris) {
                            Log.i("TAG", " uri: " + uri);

                            selectedUris.add(uri);
                            // len is read before it is incremented below, so a picture that fails
                            // to decode shares its number with the next one: with the second of
                            // three failing, the lines are numbered 0, 1, 1.
                            uriStack = uriStack + len + "   " + uri.getPath() + "\n";
                            // If bmp is null, getWidth throws and the catch below skips that
                            // picture before anything is added, so inputs and size stay aligned
                            // index for index.
                            Bitmap bmp = utl.convertBitmap(uri.getPath());
                            try {
                                double bw = bmp.getWidth() + 0.0;
                                double bh = bmp.getHeight() + 0.0;
                                Double ratio = bw / bh;
                                Log.d("Ratio", ratio + "");
                                //OVERALL HEIGHT
                                Double h = 512.;
                                // Width follows the aspect ratio at a fixed height of 512 and is
                                // cut down by intValue: a 600 by 800 picture gives ratio 0.75,
                                // width 384 and the size "384:512".
                                Double w = ratio * h;
                                imageHeight = h.intValue();
                                imageWidth = w.intValue();
                                size.add((imageWidth) + ":" + imageHeight);
                                inputs.add(uri.getPath());
                                len++;
                                Log.d("Ratio", ratio + "" + " NH " + h + " NW " + w);
                                // Each decoded picture also reserves a numbered png path in
                                // input_tmp, counted by tempFileIndex.
                                tempPaths.add(folder + "/input_tmp/" + (tempFileIndex++) + ".png");
                            } catch (Exception e) {
                                Log.d("REL HW ", "H " + previewView.getHeight() + " W " + previewView.getWidth());
                                e.printStackTrace();
                            }
                        }
                        // An empty selection, or one that no picture of decodes, shows a toast and
                        // opens the picker again.
                        if (len < 1) {
                            utl.toast(ctx, "Please Select at least 1 Photo");
                            progressDialog.dismiss();
                            getImages();
                            return;
                        }
                        // Only index 0 is started here; each later index is started from the
                        // callbacks of the command before it.
                        process(0);

                        new FileOperations().write(Environment.getExternalStorageDirectory().getPath().toString() + "/stack.txt", uriStack);
                    }


                }

            }

        } else {
            finish();
        }
    }
    int tempFileIndex = 0;
    public void process(int i) {
        // outputPath is a field, so it names this index's target only until the next process call
        // overwrites it.
        outputPath=folder+"/input_tmp/"+i+"i.png";
        utl.recycleDir(folder+"/input_tmp/erros");
        File inputFile = new File(inputs.get(i));

        // ffmpeg arguments are split on spaces, so inputs containing spaces are copied first
        if      (inputs.get(i).contains(" ")){
            File inputCopy = new File(folder+"/input_tmp/erros/"+i+".png");
            try {
                inputCopy.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            utl.copyFile(inputFile,inputCopy);
            // The copy at input_tmp/erros/<i>.png replaces the entry in inputs, so the command
            // below reads the space-free path; a createNewFile failure is only logged and the copy
            // is still tried.
            inputs.set(i,(folder+"/input_tmp/erros/"+i+".png"));
}

        // With an input of "/a/b.jpg", index 2 and size "682:512", command is "-i /a/b.jpg -vf
        // scale=682:512 <folder>/input_tmp/2i.png".
        final String command = ("-i "+inputs.get(i)+" -vf scale=" + size.get(i) + " " +outputPath);
        String[] cmds = command.split(" ");
        FFmpeg ff = FFmpeg.getInstance(ctx);
        try {
            // The binary is loaded before every command; these callbacks only update or dismiss
            // the dialog and do not hold back the execute call below.
            ff.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("FFMPEG S", "LOAD START");
                    progressDialog.setMessage("Loading Ecoder");
                }

                @Override
                public void onFailure() {
                    Log.d("FFMPEG F", "LOAD FAIL");
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess() {
                    Log.d("FFMPEG SU", "LOADED");
                    progressDialog.setMessage("Ecoder Loaded");
                }

                @Override
                public void onFinish() {
                    Log.d("FFMPEG F", "LOAD FINISH");
                }

            });
        } catch (Exception e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }

       final FFmpeg exc = FFmpeg.getInstance(ctx);
        ExecuteBinaryResponseHandler handler = null;
        Log.d("FFMPEG CMD FRAME", command);
        try {
handler= new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onStart() {
                        Log.d("FFMPEG S FRAME", "START");
                        progressDialog.setMessage("Ecoding...");
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.d("FFMPEG P FRAME", message);
                        progressDialog.setMessage(message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d("FFMPEG FAI FRAME", message);

                        try {
                            progressDialog.dismiss();
                            // A failed picture is skipped and gets no entry in outputs; with len
                            // 3, failures at index 0 or 1 move on, while a failure at index 2
                            // writes the explode marker and closes the screen even if earlier
                            // pictures succeeded.
                            if (i < len - 1) {
                                process(i + 1);
                                Log.d("Proc", "Processing " + i);
                            } else {
                                new File(folder+"/explode").createNewFile();

                                finish();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The toast shows after either branch, including after finish has been
                        // called.
                        utl.toast(ctx, "Failed");
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.d("FFMPEG SUCC FRAME", message);
                        progressDialog.setMessage("Done..");

                        // Recorded before process(i + 1) runs, while outputPath still names this
                        // index's file.
                        outputs.add(outputPath);
                        // With len 3, successes at index 0 and 1 start the next picture and
                        // success at index 2 ends the chain.
                        if (i < len - 1) {
                            process(i + 1);
                        } else {

                            progressDialog.dismiss();
                            Intent in = new Intent(ctx, EditImageActivity.class);
                            // EditImageActivity receives, under the key "paths", the outputs of
                            // the pictures that scaled successfully, in encoding order.
                            in.putStringArrayListExtra("paths", outputs);
                            exc.killRunningProcesses();
                            utl.log("RUNNING EVEN WHEN FISNISHED PROCESS(I) " + exc.isFFmpegCommandRunning());
                            startActivity(in);
                            finish();


                        }
                    }

                    @Override
                    public void onFinish() {

                        Log.d("FFMPEG FRAME ", "FINISH");

                    }
                };
            exc.execute(cmds, handler);

        }catch(FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            // When a command is already running, both handles kill their processes, the binary is
            // loaded again and the same command and handler are tried once more.
            exc.killRunningProcesses();
            Log.d("ISUNNING" , "  "+exc.isFFmpegCommandRunning());
            utl.log("Already running , trying to kill and restart err level 1");
            Log.d("ISUNNING ff " , "  "+ff.isFFmpegCommandRunning());

            ff.killRunningProcesses();
            try {
                ff = FFmpeg.getInstance(ctx);
                try {
                    ff.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.d("FFMPEG S", "LOAD START");
                            progressDialog.setMessage("Loading Ecoder");
                        }

                        @Override
                        public void onFailure() {
                            Log.d("FFMPEG F", "LOAD FAIL");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            Log.d("FFMPEG SU", "LOADED");
                            progressDialog.setMessage("Ecoder Loaded");
                        }

                        @Override
                        public void onFinish() {
                        }

                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                exc.execute(cmds,handler);
            } catch (Exception e1) {
                // A second failure dismisses the dialog, leaves the explode marker that makes
                // HomeActivity relaunch the app, and closes this screen.
                utl.log("Already running again, un recoverable errr , aborting");
                e1.printStackTrace();
                progressDialog.dismiss();
                try {
                    new File(folder+"/explode").createNewFile();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                finish();
            }
        }catch (Exception e1) {
            // Any other error is only logged; the chain does not continue from here.
            e1.printStackTrace();
        }

    }


}
