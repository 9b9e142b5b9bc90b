/*
 * Moves the chat server's two address strings between screens inside an Intent: writeToParcel
 * writes the REST address and then the socket address, the parcel constructor reads them back in
 * that order, and CREATOR is what Android calls to rebuild a Config.
 */
package com.brarano.avmessage.SpikaChat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server addresses for a chat screen: the REST base URL and the socket URL. Travels as the
 * Parcelable "CONFIG" extra.
 */
public class Config implements Parcelable {
    public String apiBaseUrl;
    public String socketUrl;

    public Config(String apiBaseUrl, String socketUrl) {
        this.apiBaseUrl = apiBaseUrl;
        this.socketUrl = socketUrl;
    }

    protected Config(Parcel parcel) {
        apiBaseUrl = parcel.readString();
        socketUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the parcel constructor's reads, so a new field goes at the
        // same position in both.
        parcel.writeString(apiBaseUrl);
        parcel.writeString(socketUrl);
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel parcel) {
            return new Config(parcel);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
