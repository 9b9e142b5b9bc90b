/*
 * Plain holder pairing a country's name with its ISO and dial codes as three Strings, each
 * settable and readable.
 */
package com.brarano.avmessage.Model;

/**
 * One country of the country code list: its name, ISO code ("IN") and dial code ("+91").
 */
public class CountryCodeModal {
    private String countryName;
    private String countryCode;
    /**
     * Stored as given; nothing here adds or strips a plus sign or checks the format.
     */
    private String countryDialCode;

    public CountryCodeModal() {
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public void setCountryDialCode(String countryDialCode) {
        this.countryDialCode = countryDialCode;
    }
}
