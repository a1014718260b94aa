package com.jalvomex.lovevideo;

/**
 * A file dialog that VideoEditor keeps a field for; nothing opens it.
 */
public class SimpleFileDialog {
}
