package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>BraranoAppSee.java</h1>
 * Analytics wrapper used by the application.
 * <p>
 * Screen views are logged to Firebase Analytics; the other tracking hooks are no-ops.
 * </p>
 *
 */
public class BraranoAppSee {

    /**
     * Assigned on every startScreen call from the activity passed there; it is null until the
     * first call.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private static String APPSEE_API_KEY="";
    private boolean isCountlyStarted = false;

    private static BraranoAppSee braranoAppSee;

    private BraranoAppSee()
    {

    }

    /**
     * Created lazily on the first call; every later call returns that same instance.
     */
    public static BraranoAppSee getInstance()
    {
        if(braranoAppSee==null)
        {
            braranoAppSee=new BraranoAppSee();
        }
        return braranoAppSee;
    }

    public void startAppsee()
    {
    }

    /**
     * Hook for setting the user's id for analytics; currently does nothing.
     * @param userID
     */
    public void setUserID(String userID)
    {
    }

    /**
     * Method to log the screen name as a Firebase Analytics event.
     * @param activity
     * @param strScreenName
     */
    public void startScreen(Activity activity, String strScreenName)
    {
        // The instance is fetched again from the given activity on each call rather than reused
        // from the field.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The screen name itself is the event name, sent with no parameters.
        firebaseAnalytics.logEvent(strScreenName,null);
    }

    public void addEvent(String strEventName, HashMap<String, Object> objHashMapEventData)
    {
    }

    public void addEvent(String strEventName, HashMap<String, Object> objHashMapEventData, Object objectFEEDNAME)
    {
    }

    /**
     * Flattens the top-level keys of a JSON object into a map of strings. If parsing fails,
     * whatever was collected up to that point is returned, possibly an empty map.
     */
    public HashMap<String,Object> convertJsonToSegment(String strJson)
    {
        HashMap<String,Object> map = new HashMap<>();
        try
        {
            JSONObject obj = new JSONObject(strJson);
            Iterator<String> keys = obj.keys();

            while (keys.hasNext())
            {
                String key = keys.next();
                String value = obj.getString(key);
                // An empty value is stored as a single space, so no key maps to an empty string.
                if(TextUtils.isEmpty(value))
                {
                    value=" ";
                }
                map.put(key,value);
            }
        }catch (JSONException err)
        {
            err.printStackTrace();
        }

        return  map;
    }
}
