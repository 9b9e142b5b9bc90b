// Stand-in for FFmpegAndroid's FFmpegCommandAlreadyRunningException: an ffmpeg command is running
// already.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
