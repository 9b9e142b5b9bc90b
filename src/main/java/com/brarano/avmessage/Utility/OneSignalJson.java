/*
 * Pushes the stored user profile to OneSignal as tags, through one lazily created instance. Both
 * methods build a new PreferenceStore from the given context and put the same profile fields into
 * one JSONObject. The launch variant adds country, coordinates and city from the stored location,
 * and the login variant first registers the stored email with OneSignal. A JSONException is
 * printed and ends that call before any tags are sent.
 */
package com.brarano.avmessage.Utility;

import android.content.Context;

import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalJson {

    private static OneSignalJson oneSignalJson;

    private OneSignalJson(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OneSignalJson getInstance(){
        if(oneSignalJson==null){
            oneSignalJson=new OneSignalJson();
        }
        return oneSignalJson;
    }

    public void signalDuringLaunch(Context context){
        final PreferenceStore preferenceStore=new PreferenceStore(context);
        try {
            JSONObject oneObject = new JSONObject();
            oneObject.put("user_id", preferenceStore.getUserID());
            oneObject.put("user_name", preferenceStore.getName());
            oneObject.put("user_email", preferenceStore.getSNEmail());
            oneObject.put("user_phone", preferenceStore.getPhone());
            oneObject.put("user_gender", preferenceStore.getGender());
            // The social-login flag comes from a static field in ApplicationUtilities, not from
            // the preference store.
            oneObject.put("issocial_login", ApplicationUtilities.IS_SOCIAL_USER);
            oneObject.put("user_dob", preferenceStore.getDOB());
            oneObject.put("country", preferenceStore.getUserLocation().getCountry());
            oneObject.put("geo_lat", preferenceStore.getUserLocation().getLatitude());
            oneObject.put("geo_long", preferenceStore.getUserLocation().getLongitude());
            oneObject.put("city", preferenceStore.getUserLocation().getCity());
            // All tags go out in one call, and only if every put above succeeded.
            OneSignal.sendTags(oneObject);
        }catch (JSONException jso){
            jso.printStackTrace();
        }
    }

    public void signalDuringLogin(Context context){
        final PreferenceStore preferenceStore=new PreferenceStore(context);
        try {
            // The email is registered before the tags are built, so it is still sent even if a put
            // below throws.
            OneSignal.setEmail(preferenceStore.getSNEmail());
            JSONObject oneObject = new JSONObject();
            oneObject.put("user_id", preferenceStore.getUserID());
            oneObject.put("user_name", preferenceStore.getName());
            oneObject.put("user_email", preferenceStore.getSNEmail());
            oneObject.put("user_phone", preferenceStore.getPhone());
            oneObject.put("user_gender", preferenceStore.getGender());
            oneObject.put("issocial_login", ApplicationUtilities.IS_SOCIAL_USER);
            oneObject.put("user_dob", preferenceStore.getDOB());
            OneSignal.sendTags(oneObject);
        }catch (JSONException jso){
            jso.printStackTrace();
        }
    }
}
