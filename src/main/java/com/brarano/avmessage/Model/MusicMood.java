/*
 * Holds a music mood's id, name, image URL and a selection flag, all as strings, and carries them
 * through a Parcel. The four strings are written and read in the same order, with CREATOR calling
 * the Parcel constructor.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicMood implements Parcelable {
	private String musicMoodId;
	private String musicMoodName;
	private String musicMoodImageUrl;
	/**
	 * Selection is kept as a string rather than a boolean, so callers compare it as text and must
	 * allow for null.
	 */
	private String isMusicMoodSelected;

	public String getIsMusicMoodSelected() {
		return isMusicMoodSelected;
	}

	public void setIsMusicMoodSelected(String isMusicMoodSelected) {
		this.isMusicMoodSelected = isMusicMoodSelected;
	}

	public String getMusicMoodId() {
		return musicMoodId;
	}

	public void setMusicMoodId(String musicMoodId) {
		this.musicMoodId = musicMoodId;
	}

	public String getMusicMoodName() {
		return musicMoodName;
	}

	public void setMusicMoodName(String musicMoodName) {
		this.musicMoodName = musicMoodName;
	}

	public String getMusicMoodImageUrl() {
		return musicMoodImageUrl;
	}

	public void setMusicMoodImageUrl(String musicMoodImageUrl) {
		this.musicMoodImageUrl = musicMoodImageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {

		// Order is id, name, image URL, then the selected flag; the Parcel constructor reads in
		// this same order.
		parcel.writeString(musicMoodId);
		parcel.writeString(musicMoodName);
		parcel.writeString(musicMoodImageUrl);
		parcel.writeString(isMusicMoodSelected);

	}

	public static final Parcelable.Creator<MusicMood> CREATOR = new Parcelable.Creator<MusicMood>() {

		@Override
		public MusicMood createFromParcel(Parcel parcel) {
			return new MusicMood(parcel);
		}

		@Override
		public MusicMood[] newArray(int size) {

			return new MusicMood[size];
		}
	};
	
	public MusicMood() {

	}

	protected MusicMood(Parcel parcel) {

		musicMoodId = parcel.readString();
		musicMoodName = parcel.readString();
		musicMoodImageUrl = parcel.readString();
		isMusicMoodSelected = parcel.readString();

	}
}
