/*
 * Pairs a picture path with a Uri; only the void Image method sets both.
 */
package com.jalvomex.lovevideo;

import android.net.Uri;

public class Image {
    String path;
    Uri uri;

    public Image(String pa){
        this.path=pa;

    }
    public void Image(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

}
