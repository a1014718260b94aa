/*
 * Replacement for the polypicker picture picker (not served by a registry here): lists the .jpg,
 * .jpeg and .png files in the storage's DCIM and Pictures folders, lets the user tick up to the
 * selection limit, and returns the ticked files as file Uris; back cancels.
 */
package nl.changer.polypicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library's picker, this one shows only a plain list of file paths, with no thumbnails
 * and no camera. It finds them by walking the DCIM and Pictures folders, and it undoes at once any
 * tick that goes past the selection limit.
 */
public class ImagePickerActivity extends Activity {
    public static final String EXTRA_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";
    private static Config config = new Config.Builder().build();
    private final List<File> images = new ArrayList<>();
    ListView list;

    public static void setConfig(Config c) {
        config = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File storage = Environment.getExternalStorageDirectory();
        collect(new File(storage, "DCIM"));
        collect(new File(storage, "Pictures"));
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > config.selectionLimit) {
                list.setItemChecked(position, false);
            }
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(f);
            }
        }
    }

    private void done() {
        ArrayList<Uri> picked = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (list.isItemChecked(i)) {
                picked.add(Uri.fromFile(images.get(i)));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, picked.toArray(new Uri[0])));
        finish();
    }
}
