package com.brarano.avmessage.ReboundStack.models;

import org.json.JSONObject;

/**
 * One card of the rebound stack: the post's thumbnail, its title and the whole rebound post as
 * sent by the server.
 */
public class User {
    private String avatarUrl;
    private String displayName;
    private JSONObject rebound;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRebound(JSONObject rebound) {
        this.rebound = rebound;
    }
}
