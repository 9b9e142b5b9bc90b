/*
 * Carries one music language as four Strings and lets Android pass it between components through a
 * Parcel. writeToParcel and the Parcel constructor must stay in step, and CREATOR is the entry
 * Android uses to rebuild instances.
 */
package com.brarano.avmessage.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable music language. The four Strings are written and read in the same order.
 */
public class MusicLanguage implements Parcelable {
    private String languageId;
    private String languageCode;
    private String languageName;
    private String countryCode;

    public MusicLanguage() {
    }

    /**
     * Reads in the exact order writeToParcel writes; since all four values are Strings, swapping
     * two lines would not fail but would put each value in the wrong field.
     */
    protected MusicLanguage(Parcel parcel) {
        languageId = parcel.readString();
        languageCode = parcel.readString();
        languageName = parcel.readString();
        countryCode = parcel.readString();
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int describeContents() {
        // Zero, as no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(languageId);
        parcel.writeString(languageCode);
        parcel.writeString(languageName);
        parcel.writeString(countryCode);
    }

    /**
     * Android looks this field up by the name CREATOR, so it must stay public, static and final
     * under this name.
     */
    public static final Parcelable.Creator<MusicLanguage> CREATOR = new Parcelable.Creator<MusicLanguage>() {
        @Override
        public MusicLanguage createFromParcel(Parcel parcel) {
            return new MusicLanguage(parcel);
        }

        @Override
        public MusicLanguage[] newArray(int size) {
            return new MusicLanguage[size];
        }
    };
}
