// Stand-in for FFmpegAndroid's FFmpegNotSupportedException: ffmpeg cannot run on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
