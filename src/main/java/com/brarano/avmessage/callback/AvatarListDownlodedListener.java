/*
 * Single callback that delivers a downloaded avatar list as one JSONObject.
 */
package com.brarano.avmessage.callback;

import org.json.JSONObject;

public interface AvatarListDownlodedListener {
    void onAvatarListDownloaded(JSONObject avatarList);
}
