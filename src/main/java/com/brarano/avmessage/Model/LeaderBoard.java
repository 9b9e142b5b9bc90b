/*
 * Plain holder for one leader board row, filled through setters; the user id, campaign id and city
 * can be set but not read back, while the other five fields have getters.
 */
package com.brarano.avmessage.Model;

/**
 * One row of a campaign leader board. Every field starts null, so an absent country code stays null.
 */
public class LeaderBoard {
    private String userId;
    private String userName;
    private String profilePicture;
    private String campaignId;
    private String likeCount;
    private String country;
    private String city;
    private String countryCode;

    public LeaderBoard() {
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

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    /**
     * The like count stays a String, so comparing two counts as text orders them by character,
     * e.g. "9" after "10"; parse both to compare them as numbers.
     */
    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Stored as given; an empty String is kept and not turned into null.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
