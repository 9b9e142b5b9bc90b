/*
 * Holds a location's latitude, longitude, country, city and country code as strings, set only by
 * the constructors and read through getters, with no setters.
 */
package com.brarano.avmessage.Model;

public class UserLocation {



    private String Latitude;
    private String Longitude;
    private String Country;
    private String City;
    private String countryCode;

    /**
     * Leaves countryCode unset, so getCountryCode returns null for objects built this way.
     */
    public UserLocation(String latitude, String longitude, String country, String city) {
        Latitude = latitude;
        Longitude = longitude;
        Country = country;
        City = city;
    }
    public UserLocation(String latitude, String longitude, String country, String city, String countryCode) {
        Latitude = latitude;
        Longitude = longitude;
        Country = country;
        City = city;
        this.countryCode=countryCode;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
    public String getCountry() {
        return Country;
    }
    public String getCity() {
        return City;
    }
    public String getCountryCode() {
        return countryCode;
    }

}
