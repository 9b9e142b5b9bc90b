/*
 * Holds one contact's name, phone number, user id, picture URL and status, plus a selection flag
 * and list position, and moves them between Android components as a Parcelable. The selection is
 * kept twice: setUserSelected mirrors the Boolean into a byte. Only that byte is written to the
 * parcel, and the Parcel constructor rebuilds the Boolean from it.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {
	private String name;
	private String phoneNo;
	private String userId;
	private String profilePicUrl;
	private String userStatus;
	private Boolean isUserSelected;
	/**
	 * 1 when selected and 0 otherwise; this is the form of the selection that crosses a parcel.
	 */
	private byte userState=0;
	private int listPosition=0;
	
	
	
	
	
	public int getListPosition() {
		return listPosition;
	}
	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getProfilePicUrl() {
		return profilePicUrl;
	}
	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}
	
	
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	
	/**
	 * Returns null on an instance from the no-argument constructor until setUserSelected runs.
	 */
	public Boolean isUserSelected() {
		return isUserSelected;
	}
	/**
	 * A null argument throws NullPointerException when it is unboxed in the if. Passing true gives
	 * userState 1, and false gives 0.
	 */
	public void setUserSelected(Boolean isUserSelected) {
		this.isUserSelected = isUserSelected;
		if(isUserSelected){
			userState=1;
		}else{
			userState=0;
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Field order here must match the Parcel constructor's reads exactly: five strings, then
		// the byte, then the int.
		parcel.writeString(name);
		parcel.writeString(phoneNo);
		parcel.writeString(userId);
		parcel.writeString(profilePicUrl);
		parcel.writeString(userStatus);
		parcel.writeByte(userState);
		parcel.writeInt(listPosition);
		
	}
	
	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {

		@Override
		public ContactInfo createFromParcel(Parcel parcel) {
			return new ContactInfo(parcel);
		}

		@Override
		public ContactInfo[] newArray(int size) {

			return new ContactInfo[size];
		}
	};
	
	public ContactInfo(){
		
	}
	protected ContactInfo(Parcel parcel) {

		name = parcel.readString();
		phoneNo = parcel.readString();
		userId = parcel.readString();
		profilePicUrl = parcel.readString();
		userStatus = parcel.readString();	
		userState = parcel.readByte();
		// Any nonzero byte counts as selected, so a written 1 comes back as true.
		isUserSelected = userState != 0;
		listPosition = parcel.readInt();
	
	}

	
	
}
