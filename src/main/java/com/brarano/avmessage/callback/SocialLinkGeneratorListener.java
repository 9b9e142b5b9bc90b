/*
 * Callback that delivers a generated share link as a string.
 */
package com.brarano.avmessage.callback;

public interface SocialLinkGeneratorListener {
    void onLinkGenerated(String link);
}
