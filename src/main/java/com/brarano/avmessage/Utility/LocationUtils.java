/*
 * Gets the device location from Google Play services' fused provider and stores latitude,
 * longitude, country, city and country code in PreferenceStore. The two-argument constructor
 * builds and connects the client, then builds the request and settings request and checks
 * settings. onResult either reports back to the activity or starts the settings dialog.
 * onConnected requests updates when a location permission is granted. The first fix is saved and
 * further updates are removed. Saving reverse-geocodes on a background AsyncTask and writes
 * preferences on the main thread only when an address is found. The client and requests are
 * static, so the newest instance's client replaces the previous one.
 */
package com.brarano.avmessage.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.callback.SettingsLocationActionCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        ResultCallback<LocationSettingsResult> {
    private static final String TAG = "LocationUtils";
    /**
     * Static, so it is shared by every instance; buildGoogleApiClient disconnects the previous
     * client before replacing it, and callbacks go only to the newest instance.
     */
    protected static GoogleApiClient mGoogleApiClient;
    protected static LocationRequest mLocationRequest;
    protected static LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Updates are asked for every 10000 ms, never faster than 5000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Request code given to startResolutionForResult; the activity's result handler sees this same
     * 1000.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Limits the request's lifetime to 40000 ms, so updates can stop without any fix arriving.
     */
    protected static final long EXPIRE_INTERVAL_IN_MILLISECONDS = 40000;
    private Context mContext;
    private PreferenceStore mPrefStore;
    private Activity mActivity;
    /**
     * Set by onLocationChanged; onConnected replays it when a fix is already held.
     */
    protected Location mLastLocation;

    private SettingsLocationActionCallback settingsLocationActionCallback;


    /**
     * Sets only the context and preference store, leaving the client and callback unset, so this
     * form suits saveUserLocation and getCityName only.
     */
    public LocationUtils(Context mContext) {
        this.mContext = mContext;
        mPrefStore = new PreferenceStore(this.mContext);
    }

    public LocationUtils(Context context, Activity activity) {
        Log.d(TAG, "LocationUtils");
        // The activity must implement SettingsLocationActionCallback, or this cast throws
        // ClassCastException.
        settingsLocationActionCallback = (SettingsLocationActionCallback) activity;
        this.mContext = context;
        mActivity = activity;
        mPrefStore = new PreferenceStore(mContext);
        // The order matters: the settings request needs mLocationRequest, and
        // checkLocationSettings needs both the client and the settings request.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        checkLocationSettings();
    }


    protected void buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous; onConnected runs later and is what starts location updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setExpirationDuration(EXPIRE_INTERVAL_IN_MILLISECONDS);
    }


    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }


    protected void checkLocationSettings() {
        // The result arrives later in onResult, because this class is the ResultCallback.
        LocationServices.SettingsApi.checkLocationSettings(
                mGoogleApiClient,
                mLocationSettingsRequest
        ).setResultCallback(this);
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final com.google.android.gms.common.api.Status status = result.getStatus();
        // Every outcome except RESOLUTION_REQUIRED reports true at once. On RESOLUTION_REQUIRED
        // the activity shows the dialog, and if the intent cannot be sent, the callback is not
        // called at all.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.d(TAG, "Location settings are satisfied.");
                settingsLocationActionCallback.onLocationActionPerformed(true);

                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult().

                    status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate.");
                settingsLocationActionCallback.onLocationActionPerformed(true);
                break;
            default:
                settingsLocationActionCallback.onLocationActionPerformed(true);
                break;
        }
    }

    /**
     * Saves the fix, then removes updates while connected, so each connection yields one saved
     * location unless updates expire first.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        Log.d(TAG, "onLocationChanged Location "+mLastLocation.getLatitude());

        if (mLastLocation != null){
            saveUserLocation(location);
            Log.d(TAG, "onLocationChanged-Latitude:"+mPrefStore.getUserLocation().getLatitude());

            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                // Determine whether a Geocoder is available.
                if (!Geocoder.isPresent()) {
                    return;
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Replays any fix held from earlier, then asks for fresh updates.
        if (mGoogleApiClient.isConnected()) {
            if (mLastLocation != null) {
                handleNewLocation(mLastLocation);
            }
            getLocationUpdate();
        }
    }

    private void handleNewLocation(Location location) {
        Log.d(TAG, "handleNewLocation:"+location.getLatitude()+"/"+location.getLongitude());
        saveUserLocation(location);
    }


    /**
     * Latitude and longitude are captured now, but they are written only inside the geocoder
     * callback. If lookup fails or finds no address, nothing is stored, not even the coordinates.
     * For example, 12.97 and 77.59 are stored as "12.97" and "77.59" via String.valueOf.
     */
    public void saveUserLocation(Location location){
        final double currentLatitude = location.getLatitude();
        final double currentLongitude = location.getLongitude();


        getCityName(location, new OnGeocoderFinishedListener() {
            @Override
            public void onFinished(List<Address> results) {
                // Index 0 exists because getCityName calls the listener only for a non-empty list;
                // getLocality may still return null for the city.
                String city = results.get(0).getLocality();
                mPrefStore.setUserLocation(String.valueOf(currentLatitude), String.valueOf(currentLongitude),
                        results.get(0).getCountryName(), city, results.get(0).getCountryCode());
            }
        });

    }
    /**
     * Reverse-geocodes with English place names and asks for at most 1 address. An IOException
     * leaves results null, so the listener is silently skipped.
     */
    public void getCityName(final Location location, final OnGeocoderFinishedListener listener) {
        new AsyncTask<Void, Integer, List<Address>>() {
            @Override protected List<Address> doInBackground(Void... params) {
                Geocoder coder = new Geocoder(mContext, Locale.ENGLISH);
                List<Address> results = null;
                try {
                    results = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                }
                return results;
            }
            @Override protected void onPostExecute(List<Address> results) {
                // onPostExecute runs on the main thread, so the listener may touch UI or
                // preferences there.
                if (results != null && listener != null && results.size() > 0) {
                    listener.onFinished(results);
                }
            }
        }.execute();
    }

    private void getLocationUpdate() {
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Either fine or coarse permission is enough. With neither, no updates are requested and
        // nothing is reported.
        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
            try {
                // Requests are sent only while connected; any exception is printed and swallowed.
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-static inner class, so every listener needs an enclosing LocationUtils; that applies
     * to AddressTask callers too.
     */
    public abstract class OnGeocoderFinishedListener {
        /** results is guaranteed to be non-null and non-empty */
        public abstract void onFinished(List<Address> results);
    }

    /**
     * Runs the same one-address English lookup as getCityName, but takes its Context from
     * BraranoAvatar.getAppContext() instead of from a LocationUtils instance.
     */
    public static class AddressTask extends AsyncTask<Void, Integer, List<Address>> {

        Location location;
        OnGeocoderFinishedListener listener;

        /**
         * Package-private, so only classes in this package can create the task.
         */
        AddressTask(Location loc,  OnGeocoderFinishedListener listen) {
            location = loc;
            listener = listen;
        }

        @Override protected List<Address> doInBackground(Void... params) {
            // The context comes from a static app-wide call, so this nested class needs no
            // LocationUtils instance for the lookup itself.
            Geocoder coder = new Geocoder(BraranoAvatar.getAppContext(), Locale.ENGLISH);
            List<Address> results = null;
            try {
                results = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
            }
            return results;
        }
        @Override protected void onPostExecute(List<Address> results) {
            // Same guard as getCityName: the listener runs only for a non-null, non-empty list.
            if (results != null && listener != null && results.size() > 0) {
                listener.onFinished(results);
            }
        }
    }
}
