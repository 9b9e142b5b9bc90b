/*
 * Carries two recorded flags plus a music path and id between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: two bytes for the
 * flags, then the path, then the id.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class AvatarAudio implements Parcelable {
	/**
	 * Both flags start false and both strings start empty rather than null.
	 */
	boolean isMusicRecorded=false,isVoiceRecorded=false;
	String musicPath="",musicId ="";

	public AvatarAudio(){

	}

	protected AvatarAudio(Parcel in) {
		// Any nonzero byte reads as true, matching the 1 or 0 bytes written in writeToParcel.
		isMusicRecorded = in.readByte() != 0;
		isVoiceRecorded = in.readByte() != 0;
		musicPath = in.readString();
		musicId = in.readString();
	}

	public static final Creator<AvatarAudio> CREATOR = new Creator<AvatarAudio>() {
		@Override
		public AvatarAudio createFromParcel(Parcel in) {
			return new AvatarAudio(in);
		}

		@Override
		public AvatarAudio[] newArray(int size) {
			return new AvatarAudio[size];
		}
	};

	public boolean isMusicRecorded() {
		return isMusicRecorded;
	}

	public void setMusicRecorded(boolean musicRecorded) {
		isMusicRecorded = musicRecorded;
	}

	public boolean isVoiceRecorded() {
		return isVoiceRecorded;
	}

	public void setVoiceRecorded(boolean voiceRecorded) {
		isVoiceRecorded = voiceRecorded;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	@Override
	public int describeContents() {
		// 0 declares no special objects, such as file descriptors, in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isMusicRecorded ? 1 : 0));
		dest.writeByte((byte) (isVoiceRecorded ? 1 : 0));
		dest.writeString(musicPath);
		dest.writeString(musicId);
	}
}
