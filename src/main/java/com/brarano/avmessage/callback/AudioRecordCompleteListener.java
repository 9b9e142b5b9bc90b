/*
 * Callback contract for the three stages of an audio recording: init, cancel, and completion with
 * an AvatarAudio.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.AvatarAudio;

public interface AudioRecordCompleteListener {
    void onAudioRecordCancel();

    void onAudioRecordComplete(AvatarAudio avatarAudio);

    void onAudioRecordInit();
}
