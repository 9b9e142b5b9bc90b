/*
 * Holds a reward campaign's details as strings, read from JSON by Gson and passed between Android
 * components as a Parcelable. Each field's JSON key comes from its SerializedName annotation, so
 * the Java names can change without affecting parsing. The parcel form starts with campaignId and
 * points and follows its own field order, which differs from the declaration order. writeToParcel
 * and the Parcel constructor share that order.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reward implements Parcelable {
	

	/**
	 * Expose keeps the field for a Gson instance built to skip fields without the annotation, and
	 * each of the ten fields carries it.
	 */
	@Expose
	@SerializedName("last_update")
	private String lastUpdate;
	
	@Expose
	@SerializedName("campaign_name")
	private String campaignName;
	
	@Expose
	@SerializedName("vendor_id")
	private String vendorId;
	
	@Expose
	@SerializedName("campaign_text")
	private String campaignText;
	
	@Expose
	@SerializedName("start_date")
	private String startDate;
	
	@Expose
	@SerializedName("campaign_id")
	private String campaignId;
	
	/**
	 * Points arrive as a string, so any arithmetic needs an explicit parse by the caller.
	 */
	@Expose
	@SerializedName("points")
	private String points;
	
	@Expose
	@SerializedName("exp_date")
	private String expDate;
	
	@Expose
	@SerializedName("campaign_tag")
	private String campaignTag;
	
	@Expose
	@SerializedName("country_code")
	private String countryCode;

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getCampaignText() {
		return campaignText;
	}

	public void setCampaignText(String campaignText) {
		this.campaignText = campaignText;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCampaignTag() {
		return campaignTag;
	}

	public void setCampaignTag(String campaignTag) {
		this.campaignTag = campaignTag;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		
		// The order written here is the contract with the Parcel constructor below; reordering
		// only one side shifts every later value into the wrong member.
		parcel.writeString(campaignId);
		parcel.writeString(points);
		parcel.writeString(lastUpdate);
		parcel.writeString(startDate);
		parcel.writeString(campaignName);
		parcel.writeString(vendorId);
		parcel.writeString(campaignText);
		parcel.writeString(expDate);
		parcel.writeString(campaignTag);
		parcel.writeString(countryCode);
		
	}
	
/**
 * Android finds this field by the name CREATOR to rebuild instances from a parcel and to allocate
 * typed arrays of the given size.
 */
public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {

	@Override
	public Reward createFromParcel(Parcel parcel) {
		return new Reward(parcel);
	}

	@Override
	public Reward[] newArray(int size) {

		return new Reward[size];
	}
};
	
public Reward() {

	}

/**
 * Reads the ten strings in writeToParcel's order, from campaignId through countryCode.
 */
protected Reward(Parcel parcel) {

	campaignId = parcel.readString();
	points = parcel.readString();
	lastUpdate = parcel.readString();
	startDate = parcel.readString();
	campaignName = parcel.readString();
	vendorId = parcel.readString();
	campaignText = parcel.readString();
	expDate = parcel.readString();
	campaignTag = parcel.readString();
	countryCode = parcel.readString();
}

}
