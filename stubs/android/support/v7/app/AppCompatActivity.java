/*
 * Replacement for the support library's AppCompatActivity (not served by a registry here): a plain
 * framework Activity, which is all the app's screens need of it.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
