/*
 * Callbacks for social media authentication finishing and for a share completing.
 */
package com.brarano.avmessage.callback;

public interface SocialMediaShareListener {
    void onSocialMediaAuthenticated();

    void onSocialMediaShareCompleted();
}
