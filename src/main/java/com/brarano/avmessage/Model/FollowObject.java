/*
 * Holds a followed user's profile fields and their blocked and friend status strings, and passes
 * them between Android components as a Parcelable. writeToParcel writes the ten strings in one
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The getters and setters store and return values unchanged.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowObject implements Parcelable {
	private String userId;
	private String userStatus;
	private String userName;
	private String userEmail;
	private String isSocialLogin;
	private String userGender;
	private String userDob;
	private String userProfilePicture;
	
	private String userBlockedStatus;
	private String userFreindStatus;
	

	/**
	 * Reads must follow writeToParcel's order field for field, since a Parcel has no keys; a new
	 * field has to go at the same position in both methods.
	 */
	protected FollowObject(Parcel parcel) {
		
		userId = parcel.readString();
		userStatus = parcel.readString();
		userName = parcel.readString();
		userEmail = parcel.readString();
		isSocialLogin = parcel.readString();
		userGender = parcel.readString();
		userDob = parcel.readString();
		userProfilePicture = parcel.readString();	
		userBlockedStatus = parcel.readString();
		userFreindStatus = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {

		parcel.writeString(userId);
		parcel.writeString(userStatus);
		parcel.writeString(userName);
		parcel.writeString(userEmail);
		parcel.writeString(isSocialLogin);
		parcel.writeString(userGender);
		parcel.writeString(userDob);
		parcel.writeString(userProfilePicture);
		parcel.writeString(userBlockedStatus);
		parcel.writeString(userFreindStatus);

	}

	/**
	 * Android finds this static field by the name CREATOR and uses it to rebuild instances from a
	 * parcel and to allocate typed arrays of the requested size.
	 */
	public static final Parcelable.Creator<FollowObject> CREATOR = new Parcelable.Creator<FollowObject>() {

		@Override
		public FollowObject createFromParcel(Parcel parcel) {
			return new FollowObject(parcel);
		}

		@Override
		public FollowObject[] newArray(int size) {

			return new FollowObject[size];
		}
	};

	/**
	 * Leaves every field null until it is set.
	 */
	public FollowObject() {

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
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getIsSocialLogin() {
		return isSocialLogin;
	}
	public void setIsSocialLogin(String isSocialLogin) {
		this.isSocialLogin = isSocialLogin;
	}
	public String getUserGender() {
		return userGender;
	}
	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	public String getUserDob() {
		return userDob;
	}
	public void setUserDob(String userDob) {
		this.userDob = userDob;
	}
	public String getUserProfilePicture() {
		return userProfilePicture;
	}
	public void setUserProfilePicture(String userProfilePicture) {
		this.userProfilePicture = userProfilePicture;
	}
	public String getUserBlockedStatus() {
		return userBlockedStatus;
	}
	public void setUserBlockedStatus(String userBlockedStatus) {
		this.userBlockedStatus = userBlockedStatus;
	}
	public String getUserFreindStatus() {
		return userFreindStatus;
	}
	public void setUserFreindStatus(String userFreindStatus) {
		this.userFreindStatus = userFreindStatus;
	}
	
	
	
	
	
	@Override
	public int describeContents() {

		return 0;
	}
	
	
}
