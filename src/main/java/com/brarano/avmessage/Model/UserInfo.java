/*
 * Collects the signed-in user's account Strings through setters, one per field; no method checks,
 * converts or returns any of them.
 */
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
    /**
     * The phone number and its country code are held apart, in userPhone and phoneCode, so a full
     * number needs both.
     */
    private String userPhone;
    /**
     * The field and its setter are spelled with a lowercase s, issocialLogin, unlike isSocialLogin
     * in the other user classes.
     */
    private String issocialLogin;
    private String phoneCode;
    private String userGender;
    /**
     * profilePicture and profilePictureOrg are two separate values; setting one leaves the other
     * unchanged.
     */
    private String profilePicture;
    private String profilePictureOrg;
    private String videoAutoplay;
    /**
     * The language id and code use the same field names as MusicLanguage, and each is set on its
     * own.
     */
    private String languageId;
    private String languageCode;

    public UserInfo() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserDob(String userDob) {
        this.userDob = userDob;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setIssocialLogin(String issocialLogin) {
        this.issocialLogin = issocialLogin;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setProfilePictureOrg(String profilePictureOrg) {
        this.profilePictureOrg = profilePictureOrg;
    }

    public void setVideoAutoplay(String videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
