/*
 * Plain holder for one reward, filled field by field through setters; the thumbnail, name,
 * required points, text and expiry date can be read back.
 */
package com.brarano.avmessage.Model;

/**
 * A reward that can be redeemed with points in a campaign. Every field starts null.
 */
public class Redeem {
    /**
     * rewardId, bannerImage, campaignId, createDate and lastUpDate have setters only, so this
     * class stores them but cannot return them.
     */
    private String rewardId;
    private String thumbImage;
    private String bannerImage;
    private String rewardName;
    private String campaignId;
    /**
     * Required points stay a String as given; compare them with a user's points only after parsing
     * both, since "500" sorts before "90" as text.
     */
    private String reqPoint;
    private String rewardTxt;
    private String createDate;
    /**
     * The expiry date is kept as a String, with no parsing and no check against the current time.
     */
    private String expDate;
    private String lastUpDate;

    public Redeem() {
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getReqPoint() {
        return reqPoint;
    }

    public void setReqPoint(String reqPoint) {
        this.reqPoint = reqPoint;
    }

    public String getRewardTxt() {
        return rewardTxt;
    }

    public void setRewardTxt(String rewardTxt) {
        this.rewardTxt = rewardTxt;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setLastUpDate(String lastUpDate) {
        this.lastUpDate = lastUpDate;
    }
}
