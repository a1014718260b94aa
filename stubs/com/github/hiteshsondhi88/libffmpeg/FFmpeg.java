/*
 * Replacement for the libffmpeg wrapper (its served build carries only Android device binaries): it
 * runs the machine's own ffmpeg as a background process, one command at a time, and calls the
 * handlers on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library, which runs an ffmpeg binary shipped inside the app, this class starts
 * whatever ffmpeg the host finds on its PATH, and the Context passed to getInstance is ignored.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Process process;
    private Boolean runs;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Succeeds when an ffmpeg binary can be run here; it is tried once. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        // Unlike the library's loadBinary, which throws FFmpegNotSupportedException on an
        // unsupported device, this version reports a missing ffmpeg only through onFailure.
        handler.onStart();
        if (runs == null) {
            try {
                runs = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start().waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                runs = false;
            }
        }
        if (runs) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
        args.addAll(Arrays.asList(cmd));
        handler.onStart();
        final Process started;
        try {
            started = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            handler.onFailure(e.toString());
            handler.onFinish();
            return;
        }
        process = started;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int code;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    final String message = line;
                    main.post(() -> handler.onProgress(message));
                }
                code = started.waitFor();
            } catch (IOException | InterruptedException e) {
                code = -1;
            }
            final boolean success = code == 0;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }
}
