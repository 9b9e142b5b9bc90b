package com.brarano.avmessage.Model;

/**
 * The signed-in user's account details as returned by the server. Every field starts null.
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String fullName;
    private String userDob;
    private String userEmail;
    private String userPhone;
    private String issocialLogin;
    private String phoneCode;
    private String userGender;
    private String profilePicture;
    private String profilePictureOrg;
    private String videoAutoplay;
    private String languageId;
    private String languageCode;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserDob() {
        return userDob;
    }

    public void setUserDob(String userDob) {
        this.userDob = userDob;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getIssocialLogin() {
        return issocialLogin;
    }

    public void setIssocialLogin(String issocialLogin) {
        this.issocialLogin = issocialLogin;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getProfilePictureOrg() {
        return profilePictureOrg;
    }

    public void setProfilePictureOrg(String profilePictureOrg) {
        this.profilePictureOrg = profilePictureOrg;
    }

    public String getVideoAutoplay() {
        return videoAutoplay;
    }

    public void setVideoAutoplay(String videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
