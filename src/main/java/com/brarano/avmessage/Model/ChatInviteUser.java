package com.brarano.avmessage.Model;

/**
 * A user that can be invited or tagged. userStatus is "1" when a friend request can be sent, "2"
 * when already followed; other values mean a request is pending. Every field starts null.
 */
public class ChatInviteUser {
    private String userId;
    private String userStatus;
    private String userName;
    private String userEmail;
    private String userDob;
    private String userGender;
    private String isSocialLogin;
    private String profilePicture;

    public ChatInviteUser() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserDob(String userDob) {
        this.userDob = userDob;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setIsSocialLogin(String isSocialLogin) {
        this.isSocialLogin = isSocialLogin;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}
