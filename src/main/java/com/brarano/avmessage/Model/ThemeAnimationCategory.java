/*
 * Carries one animation category (type id, type name, a JSON item) together with campaign and
 * event details, all as strings, and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel writes fourteen string fields in a fixed sequence, and CREATOR rebuilds an
 * instance by calling the Parcel constructor, which reads them back in exactly that sequence. The
 * JSON item is the one field left out of the parcel, so an unparcelled copy always has it null.
 * Everything else is plain getters and setters over the same fields.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ThemeAnimationCategory implements Parcelable {
    /**
     * Public and also reachable through setters; either path writes the same field that the parcel
     * carries.
     */
    public String anim_type_id = null;
    public String animation_type_name = null;
    /**
     * Not written to the parcel, so this stays null on any instance built by CREATOR; a receiver
     * that needs it must get it some other way.
     */
    public JSONObject anim_json_item = null;
    private String isEventEnabled;
    private String campaignId;
    private String campaignName;
    private String campaignText;
    private String campaignShareText;
    private String campaignBannerImage;
    private String campaignExpiryDate;
    private String campaignCreateDate;
    private String campaignTypeId;

    public String getIsEventEnabled() {
        return isEventEnabled;
    }

    public void setIsEventEnabled(String isEventEnabled) {
        this.isEventEnabled = isEventEnabled;
    }

    private String campaignTag;

    public String getCampaignTag() {
        return campaignTag;
    }

    public void setCampaignTag(String campaignTag) {
        this.campaignTag = campaignTag;
    }

    public String getCampaignTypeId() {
        return campaignTypeId;
    }

    public void setCampaignTypeId(String campaignTypeId) {
        this.campaignTypeId = campaignTypeId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCapaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCampaignText() {
        return campaignText;
    }

    public void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }

    public String getCampaignShareText() {
        return campaignShareText;
    }

    public void setCampaignShareText(String campaignShareText) {
        this.campaignShareText = campaignShareText;
    }

    public String getCampaignBannerImage() {
        return campaignBannerImage;
    }

    public void setCampaignBannerImage(String campaignBannerImage) {
        this.campaignBannerImage = campaignBannerImage;
    }

    public String getCampaignExpiryDate() {
        return campaignExpiryDate;
    }

    public void setCampaignExpiryDate(String campaignExpiryDate) {
        this.campaignExpiryDate = campaignExpiryDate;
    }

    public String getCampaignCreateDate() {
        return campaignCreateDate;
    }

    public void setCampaignCreateDate(String campaignCreateDate) {
        this.campaignCreateDate = campaignCreateDate;
    }

    public JSONObject getAnim_json_item() {
        return anim_json_item;
    }

    public void setAnim_json_item(JSONObject anim_json_item) {
        this.anim_json_item = anim_json_item;
    }

    public String getAnim_type_id() {
        return anim_type_id;
    }

    public void setAnim_type_id(String anim_type_id) {
        this.anim_type_id = anim_type_id;
    }

    public String getAnimation_type_name() {
        return animation_type_name;
    }

    public void setAnimation_type_name(String animation_type_name) {
        this.animation_type_name = animation_type_name;
    }

    public ThemeAnimationCategory() {

    }

    /**
     * Parcel reads are positional, not keyed: each readString takes the next value written, so
     * this sequence must match writeToParcel one for one, and a field added in only one of the two
     * shifts every later value into the wrong field.
     */
    protected ThemeAnimationCategory(Parcel in) {
        anim_type_id = in.readString();
        animation_type_name = in.readString();
        campaignId = in.readString();
        campaignName = in.readString();
        campaignText = in.readString();
        campaignShareText = in.readString();
        campaignBannerImage = in.readString();
        campaignExpiryDate = in.readString();
        campaignCreateDate = in.readString();
        campaignTypeId = in.readString();
        campaignTag = in.readString();
        // These two fields are declared further down the class, which Java allows; they take the
        // twelfth and thirteenth slots here, matching writeToParcel.
        isParticipateEnabled=in.readString();
        thumpImageUrl=in.readString();
        isEventEnabled=in.readString();
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field by name to unparcel
     * instances, and newArray sizes arrays of them.
     */
    public static final Creator<ThemeAnimationCategory> CREATOR = new Creator<ThemeAnimationCategory>() {
        @Override
        public ThemeAnimationCategory createFromParcel(Parcel in) {
            return new ThemeAnimationCategory(in);
        }

        @Override
        public ThemeAnimationCategory[] newArray(int size) {
            return new ThemeAnimationCategory[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which fits since only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen strings; null values are allowed and come back as null. Keep this list
        // and the Parcel constructor in the same order.
        dest.writeString(anim_type_id);
        dest.writeString(animation_type_name);
        dest.writeString(campaignId);
        dest.writeString(campaignName);
        dest.writeString(campaignText);
        dest.writeString(campaignShareText);
        dest.writeString(campaignBannerImage);
        dest.writeString(campaignExpiryDate);
        dest.writeString(campaignCreateDate);
        dest.writeString(campaignTypeId);
        dest.writeString(campaignTag);
        dest.writeString(isParticipateEnabled);
        dest.writeString(thumpImageUrl);
        dest.writeString(isEventEnabled);
    }

    private String isParticipateEnabled;

    public String getIsParticipateEnabled() {
        return isParticipateEnabled;
    }

    public void setIsParticipateEnabled(String isParticipateEnabled) {
        this.isParticipateEnabled = isParticipateEnabled;
    }

    private String thumpImageUrl;

    public String getThumpImageUrl() {
        return thumpImageUrl;
    }

    public void setThumpImageUrl(String thumpImageUrl) {
        this.thumpImageUrl = thumpImageUrl;
    }


}
