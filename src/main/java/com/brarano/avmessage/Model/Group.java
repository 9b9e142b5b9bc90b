/*
 * Plain holder for one group's Strings, filled through setters; the id, admin id, name and
 * thumbnail can be read back.
 */
package com.brarano.avmessage.Model;

/**
 * A chat group of a user's profile. userId is the group's admin. Every field starts null.
 */
public class Group {
    private String groupId;
    private String userId;
    private String groupName;
    private String description;
    private String thumbImage;
    private String active;
    private String lastUpdate;

    public Group() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * description, active and lastUpdate have setters only, so this class stores them but cannot
     * return them.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    /**
     * active is a String as given, not a boolean, and nothing here interprets its value.
     */
    public void setActive(String active) {
        this.active = active;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
