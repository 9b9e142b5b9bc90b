// Stand-in for FFmpegAndroid's ResponseHandler: start and end callbacks of an ffmpeg task.
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {
    void onStart();

    void onFinish();
}
