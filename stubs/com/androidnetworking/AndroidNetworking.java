/*
 * Stand-in for the networking library (not served by a registry here): the app only initializes
 * it and sends no request, so initialize does nothing.
 */
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {
    public static void initialize(Context context) {
    }
}
