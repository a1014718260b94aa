package com.jalvomex.lovevideo.lib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View helpers.
 */
public class Util {

    /** An ImageView of the given size, placed left and top from its parent's corner. */
    public static ImageView createImageView(Context ctx, int left, int top, int width, int height) {
        ImageView im = new ImageView(ctx);
        // Sizes and margins are in pixels, and they place the view only in a parent that honours
        // margins.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.setMargins(left, top, 0, 0);
        im.setLayoutParams(lp);
        return im;
    }
}
