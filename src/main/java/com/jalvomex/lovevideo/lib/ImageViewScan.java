package com.jalvomex.lovevideo.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail view of a saved video in the My videos grid.
 */
public class ImageViewScan extends ImageView {
    /**
     * The constructor with attributes is the one layout inflation calls.
     */
    public ImageViewScan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
