/*
 * Wraps one video string in an immutable Parcelable value. Two instances are equal exactly when
 * their video strings are equal, so it works as a set element or map key.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class VideoPreviewObject implements Parcelable {

   public final String video;

    /**
     * The only field is final, so the value cannot change after construction.
     */
    public VideoPreviewObject(@NonNull String video) {
        this.video = video;
    }


    protected VideoPreviewObject(Parcel in) {
        this.video = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) { return true; }
        if (o == null || getClass() != o.getClass())
            return false;
        VideoPreviewObject vidObj = (VideoPreviewObject) o;
        // Requires that video is non-null, because equals is called on it.
        return video.equals(vidObj.video);

    }

    @Override
    public int hashCode() {
        // A null video gives hash 0, while a non-null one gives its string hash.
        return video != null ? video.hashCode() : 0;
    }

    @Override
    public String toString() {
        // For video "a.mp4" this returns "VID{, video='a.mp4}".
        return "VID{" +
                ", video='" + video + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.video);
    }

    public static final Creator<VideoPreviewObject> CREATOR = new Creator<VideoPreviewObject>() {
        @Override
        public VideoPreviewObject createFromParcel(Parcel in) {
            return new VideoPreviewObject(in);
        }

        @Override
        public VideoPreviewObject[] newArray(int size) {
            return new VideoPreviewObject[size];
        }
    };


}
