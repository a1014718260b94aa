/*
 * Shows each file of a video list as a grid cell with a micro thumbnail; the list given to the
 * constructor is kept and read by position in getView.
 */
package com.jalvomex.lovevideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvomex.lovevideo.lib.ImageViewScan;

import java.io.File;
import java.util.ArrayList;

public class MediaRVAdapter extends ArrayAdapter<File> {
    Activity mContext = null;
    ArrayList<File> myArray = null;
    ImageViewScan mImageView;

    public MediaRVAdapter(Activity context, int textViewResourceId, ArrayList<File> objects) {
        super(context, textViewResourceId,objects );
        mContext=context;
        myArray = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled view is reused, but the thumbnail is decoded from the file again on every
        // getView call, on the calling thread.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.itemvideo, null);

        }
        mImageView= (ImageViewScan) v.findViewById(R.id.iconmyvideo);
        // ThumbnailUtils returns null when it cannot decode the video, which leaves the cell's
        // image empty.
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(myArray.get(position).getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);

        mImageView.setImageBitmap(bmThumbnail);

        return v;
    }


}
