/*
 * Single callback that reports a chosen animation as JSON, together with its kind string.
 */
package com.brarano.avmessage.callback;

import org.json.JSONObject;

public interface ChatAnimationClickListener {
    void onChatAnimationClicked(JSONObject animation, String animationKind);
}
