/*
 * Holds one hashtag entry as five strings: its id, the tag text, a use count, a last-update value
 * and a relative-age text. It lets that entry pass between Android components as a Parcelable.
 * Fields are filled through setters after the empty constructor, or read back from a Parcel.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPostHashTag implements Parcelable {

    private String tagId;
    private String tag;
    private String usedCount;
    private String lastUpdate;
    private String agoTxt;

    /**
     * Reads the fields in the order writeToParcel writes them: tagId, tag, usedCount, lastUpdate,
     * agoTxt. A new field must be added at the same position in both methods.
     */
    protected VideoPostHashTag(Parcel in) {
        tagId = in.readString();
        tag = in.readString();
        usedCount = in.readString();
        lastUpdate = in.readString();
        agoTxt = in.readString();
    }

    public static final Creator<VideoPostHashTag> CREATOR = new Creator<VideoPostHashTag>() {
        @Override
        public VideoPostHashTag createFromParcel(Parcel in) {
            return new VideoPostHashTag(in);
        }

        @Override
        public VideoPostHashTag[] newArray(int size) {
            return new VideoPostHashTag[size];
        }
    };

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The use count is kept as a string and is not parsed here.
     */
    public String getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getAgoTxt() {
        return agoTxt;
    }

    public void setAgoTxt(String agoTxt) {
        this.agoTxt = agoTxt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tag);
        dest.writeString(usedCount);
        dest.writeString(lastUpdate);
        dest.writeString(agoTxt);
    }

    /**
     * Every field starts null until its setter is called.
     */
    public VideoPostHashTag() {

    }
}
