package com.jalvomex.lovevideo;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes text files.
 */
public class FileOperations {

    /** Writes text to path, replacing what was there. */
    public void write(String path, String text) {
        // Without the append flag, FileWriter truncates the file. Errors are printed, not thrown,
        // so the caller can't tell a failed write.
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
