/*
 * Plain holder for one comment's Strings, filled through its setters one field at a time; no
 * method checks or converts a value.
 */
package com.brarano.avmessage.Model;

/**
 * One comment on a video post, as parsed from the comment list. Every field starts null.
 */
public class Comment {
    private String id;
    private String userId;
    private String postId;
    private String userName;
    private String commentTxt;
    private String profilePictureUrl;
    /**
     * lastUpdate is kept exactly as given, as a String, and is not parsed into a time.
     */
    private String lastUpdate;

    public Comment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * postId can be set, but this class has no getter for it.
     */
    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    /**
     * The setter name starts with a lowercase p, unlike getProfilePictureUrl, so callers must use
     * setprofilePictureUrl as written.
     */
    public void setprofilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
