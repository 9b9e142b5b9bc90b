/*
 * Builds JSON request bodies for avatar web calls and hands each one to ApiRequest, together with
 * an integer request code and a URL from Webservices. Each public method fills its own parameter
 * object and then calls requestWebservice, which passes the body, URL, code and the caller's
 * ServiceResultReceiver to callApi. The class keeps one lazily created shared instance. In every
 * method except getThemeAnimList, a JSONException while filling parameters is logged and the
 * request is still sent with the fields added so far.
 */
package com.brarano.avmessage.Model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.LocationUtils;
import com.brarano.avmessage.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarRequest {

    private static final String TAG = "AvatarRequest";
    /**
     * Sent as apikey by the methods that take no apiKey argument; redeemAsset, redeemAnim and
     * setDefaultAvatar send the caller's apiKey instead.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Created lazily by getAvatarRequestInstance and then reused for every later call.
     */
    private static AvatarRequest avatarRequest;

    Intent webServiceIntent;


    /**
     * Returns the shared instance, creating it on first use; later calls return the same object.
     */
    public static AvatarRequest getAvatarRequestInstance() {
        if (null != avatarRequest) {
            return avatarRequest;
        } else {
            avatarRequest = new AvatarRequest();
        }
        return avatarRequest;
    }

    /**
     * Requests default avatar data for a user with request code 9001. When isUpdate is false the
     * body also carries is_default "1": isUpdate=false sends apikey, is_default and user_id, while
     * isUpdate=true sends only apikey and user_id.
     */
    public void getDefaultAvatarHome(Context context, ServiceResultReceiver mReceiver, String userId, boolean isUpdate) {
        Log.d(TAG, "nt_save_avatar : getDefaultAvatarHome");
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", API_KEY);
            if (!isUpdate)
                postParams.put("is_default", "1");

            postParams.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "nt_save_avatar Def ava Exception:" + e.getMessage());
        }

        requestWebservice(context, mReceiver, postParams, 9001, Webservices.GET_DEFALUT_AVATAR);


    }

    /**
     * Redeems an asset with redeem_type_id "1" and request code 702, sending the asset's id, point
     * value and name as product fields. redeemAnim posts to the same URL with type "2" and code
     * 703, so the code tells the two replies apart.
     */
    public void redeemAsset(Context context, ServiceResultReceiver mReceiver, String apiKey, String userId,
                            AvatarAsset assetData){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", apiKey);
            postParams.put("redeem_type_id", "1");
            postParams.put("user_id", userId);
            // assetData must be non-null; a null argument raises NullPointerException here, which
            // the JSONException catch does not handle.
            postParams.put("product_id", assetData.getAssetId());
            postParams.put("point", assetData.getPoint());
            postParams.put("product_name", assetData.getAssetName());


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 702, Webservices.REDEEM_ASSET_URL);
    }

    /**
     * Same request shape as redeemAsset, filled from the animation's id, point value and name.
     */
    public void redeemAnim(Context context, ServiceResultReceiver mReceiver, String apiKey, String userId,
                           ThemeAnimationList themeAnimation) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", apiKey);
            postParams.put("redeem_type_id", "2");
            postParams.put("user_id", userId);
            postParams.put("product_id", themeAnimation.getAnimationId());
            postParams.put("point", themeAnimation.getPoint());
            postParams.put("product_name", themeAnimation.getAnimName());


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 703, Webservices.REDEEM_ASSET_URL);
    }

     /**
      * Marks avatarId as the user's default with request code 405, using the caller's apiKey.
      */
     public void setDefaultAvatar(Context context, ServiceResultReceiver mReceiver, String apiKey, String avatarId, String userId) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", apiKey);
            postParams.put("avatar_id", avatarId);
            postParams.put("user_id", userId);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 405, Webservices.SET_DEFAULT_AVATAR);


    }

    /**
     * Fetches character types with code 402; the body holds only the apikey.
     */
    public void getAvatarCharacterTypes(Context context, ServiceResultReceiver mReceiver) {
        JSONObject postParams = new JSONObject();
        try {
            Log.d(TAG, "creatin JSON Object");
            postParams.put("apikey", API_KEY);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        requestWebservice(context, mReceiver, postParams, 402, Webservices.GET_CHAR_TYPE);


    }

    /**
     * Fetches assets with code 403. charId is sent as char_type_id and typeId as asset_type_id, so
     * pass them in that sense.
     */
    public void getAvatarAsset(Context context, ServiceResultReceiver mReceiver, String charId, String typeId, String userId) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", API_KEY);
            postParams.put("char_type_id", charId);
            postParams.put("user_id", userId);
            postParams.put("asset_type_id", typeId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 403, Webservices.GET_ASSET_BY_CHAR);


    }

    /**
     * Fetches asset categories with code 401 for the character type given as charId.
     */
    public void getAvatarCategory(Context context, ServiceResultReceiver mReceiver, String charId) {
        JSONObject postParams = new JSONObject();
        try {
            Log.d(TAG, "creatin JSON Object");
            postParams.put("apikey", API_KEY);
            postParams.put("char_type_id", charId);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        requestWebservice(context, mReceiver, postParams, 401, Webservices.GET_ASSET_CATEGORY);


    }

    /**
     * Deletes avatarId for userId with request code 110.
     */
    public void deleteAvatar(Context context, ServiceResultReceiver mReceiver, String userId, String avatarId) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", API_KEY);
            postParams.put("user_id", userId);
            postParams.put("avatar_id", avatarId);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 110, Webservices.DELETE_AVATAR);


    }

    /**
     * Fetches animation categories with code 501, sending charId as char_type_id.
     */
    public void getAvatarAnimationCategory(Context context, ServiceResultReceiver mReceiver, String charId, String userId) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("apikey", API_KEY);
            postParams.put("char_type_id", charId);
            postParams.put("user_id", userId);
            Log.d(TAG, "AvatarService " + postParams);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        requestWebservice(context, mReceiver, postParams, 501, Webservices.GET_THEME_ANIM_CATEGORY);


    }

    /**
     * Fetches the animation list with code 502 for a character type and an animation type.
     */
    public void getThemeAnimList(Context context, ServiceResultReceiver mReceiver, String charId, String animId, String userId) {
        JSONObject postParams = new JSONObject();
        try {
            Log.d(TAG, "THEME List creatin JSON Object");
            postParams.put("apikey", API_KEY);
            postParams.put("char_type_id", charId);
            postParams.put("user_id", userId);
            postParams.put("animation_type_id", animId);

            Log.d(TAG, "AvatarService " + postParams);
            // Unlike the other methods, this call sits inside the try, so any Exception while
            // building the body means no request is sent.
            requestWebservice(context, mReceiver, postParams, 502, Webservices.GET_THEME_ANIM_LIST);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

    }

    /**
     * Sends music metadata with code 407, and muicName goes out as music_name. Before adding
     * location fields, it refreshes the stored location when a current fix is available.
     */
    public void addAvatarMusic(Context context, ServiceResultReceiver mReceiver, String ispublic, String userId,
                               String animationId, String path, String muicName, String languageId, String moodType, String keywords) {
        JSONObject postParams = new JSONObject();
        try {
            Log.d(TAG, "creatin JSON Object");
            postParams.put("apikey", API_KEY);
            postParams.put("user_id", userId);
            postParams.put("music_name", muicName);
            postParams.put("music_path", path);
            postParams.put("animation_id", animationId);
            postParams.put("ispublic", ispublic);
            postParams.put("language_id", languageId);
            postParams.put("mood_type_id", moodType);
            postParams.put("keywords", keywords);
            PreferenceStore mprefs = new PreferenceStore(context);
            Location location = AppUtility.getInstance().getLocation(context);
            // When no fix is available, the previously stored location is used unchanged.
            if (location != null) {
                LocationUtils mLocation = new LocationUtils(context);
                mLocation.saveUserLocation(location);
            }

            UserLocation userLocation = mprefs.getUserLocation();
            String mLatitude = userLocation.getLatitude();
            String mLongitude = userLocation.getLongitude();
            String mCountry = userLocation.getCountry();
            String mCity = userLocation.getCity();
            String mCountryCode = userLocation.getCountryCode();
            // Location fields are added only when both latitude and longitude are non-empty; the
            // equals calls need the stored values to be non-null strings.
            if (!mLatitude.equals("") && !mLongitude.equals("")) {
                postParams.put("country", mCountry);
                postParams.put("city", mCity);
                postParams.put("geo_lat", mLatitude);
                postParams.put("geo_long", mLongitude);
                postParams.put("country_code", mCountryCode);
            }
            Log.d(TAG, "addAvatarMusic input:" + postParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(context, mReceiver, postParams, 407, Webservices.ADD_MUSIC_URL);


    }

    /**
     * Shared by every public method; it hands the body, URL, request code and receiver to the
     * ApiRequest instance's callApi.
     */
    private void requestWebservice(Context context, ServiceResultReceiver mReceiver, JSONObject postParams, int request_code, String serviceUrl) {

        ApiRequest apiRequest = ApiRequest.getsInstance();
        apiRequest.callApi(postParams, serviceUrl, request_code, mReceiver);
    }

    /**
     * Stops the service described by webServiceIntent, and does nothing while that field is null.
     */
    public void unRegisterService(Context context) {
        if (webServiceIntent != null)
            context.stopService(webServiceIntent);
    }

}
