/*
 * Plain holder for one user who liked a post, with the same eight String fields as ChatInviteUser,
 * filled through setters.
 */
package com.brarano.avmessage.Model;

/**
 * A user who liked a video post. Every field starts null.
 */
public class VideoLikedUser {
    private String userId;
    private String userStatus;
    private String userName;
    private String userEmail;
    private String isSocialLogin;
    private String userGender;
    private String userDob;
    private String profilePicture;

    public VideoLikedUser() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Unlike ChatInviteUser, userStatus has a setter but no getter here, and only the id, name and
     * picture can be read back.
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Email, social login, gender and date of birth are stored as given and are not read back by
     * this class.
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setIsSocialLogin(String isSocialLogin) {
        this.isSocialLogin = isSocialLogin;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserDob(String userDob) {
        this.userDob = userDob;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}
