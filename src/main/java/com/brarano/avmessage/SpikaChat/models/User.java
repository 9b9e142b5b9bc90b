package com.brarano.avmessage.SpikaChat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat participant, and for a chat screen also the room it opens: userID, name and avatarURL are
 * the signed-in user, chat_user_id and chat_user_name the other party (or group), chat_id and
 * roomID the conversation. Travels as the Parcelable "USER" extra.
 */
public class User implements Parcelable {
    public String userID;
    public String name;
    public String avatarURL;
    public String roomID;
    public String chat_id;
    public String chat_user_id;
    public String chat_user_name;
    public String group_id;

    public User() {
    }

    protected User(Parcel parcel) {
        userID = parcel.readString();
        name = parcel.readString();
        avatarURL = parcel.readString();
        roomID = parcel.readString();
        chat_id = parcel.readString();
        chat_user_id = parcel.readString();
        chat_user_name = parcel.readString();
        group_id = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userID);
        parcel.writeString(name);
        parcel.writeString(avatarURL);
        parcel.writeString(roomID);
        parcel.writeString(chat_id);
        parcel.writeString(chat_user_id);
        parcel.writeString(chat_user_name);
        parcel.writeString(group_id);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
