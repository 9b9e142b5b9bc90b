// Stand-in for FFmpegAndroid's FFmpeg (com.writingminds:FFmpegAndroid): its bundled Android binary
// cannot run here, so commands run through the machine's own ffmpeg found on the PATH. Callbacks
// arrive on the main thread, as with the library.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread runningThread;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports onSuccess when an ffmpeg executable is on the PATH, onFailure otherwise. */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException here; the library throws it when the device's
        // CPU is not supported, while this stub only checks the PATH.
        final boolean found = findBinary() != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Runs "ffmpeg cmd..." on a background thread. Each line of its output (stdout and stderr) goes
     * to onProgress; the whole output goes to onSuccess or onFailure by exit code.
     */
    public synchronized void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        runningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, 0, null);
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    String binary = findBinary();
                    if (binary == null) {
                        // A missing binary is reported through onFailure with this message, after
                        // onStart, rather than as an exception from execute.
                        throw new IOException("ffmpeg not found on PATH");
                    }
                    List<String> command = new ArrayList<>();
                    command.add(binary);
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        post(handler, 1, line);
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                } catch (InterruptedException e) {
                    output.append(e.getMessage());
                }
                synchronized (FFmpeg.this) {
                    runningThread = null;
                }
                post(handler, success ? 2 : 3, output.toString());
                post(handler, 4, null);
            }
        }, "ffmpeg");
        runningThread.start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return runningThread != null;
    }

    private void post(final FFmpegExecuteResponseHandler handler, final int what, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case 0:
                        handler.onStart();
                        break;
                    case 1:
                        handler.onProgress(message);
                        break;
                    case 2:
                        handler.onSuccess(message);
                        break;
                    case 3:
                        handler.onFailure(message);
                        break;
                    default:
                        handler.onFinish();
                        break;
                }
            }
        });
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) {
            path = "/usr/bin:/bin";
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
