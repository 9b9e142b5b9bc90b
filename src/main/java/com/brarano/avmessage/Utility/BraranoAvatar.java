/*
 * Serves as the process-wide application object: it initialises the networking, notification,
 * social and crash libraries at start-up, then tracks activities through lifecycle callbacks to
 * keep a current-activity reference and its no-internet dialog. A connectivity callback broadcasts
 * every network change, and a receiver for that broadcast is registered only while at least one
 * activity is started. The first resume after the UI was hidden and the later
 * TRIM_MEMORY_UI_HIDDEN each post an online flag ("1" or "0") for the stored user on a background
 * task, and the response updates the shared notification count. It also parses share-text lists
 * from server JSON into fields that getShareText and getReframedMessageForShare read later, and
 * picks a campaign category by animation type.
 */
package com.brarano.avmessage.Utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brarano.avmessage.BroadcastReceiver.InternetConnectionReceiver;
import com.brarano.avmessage.BuildConstant;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SocialManager.ShareText;
import com.brarano.avmessage.SocialManager.ShareTextContent;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.callback.FeedItemObservable;
import com.brarano.avmessage.callback.ILoadCallback;
import com.brarano.avmessage.network.ApiRequest;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>BraranoAvatar.java</h1>
 * Helping class to provide global fetaures which is required in all action.
 * <p>
 * This class helps the application to do call all the events.
 * </p>
 *
 */
public class BraranoAvatar extends Application implements ServiceResultReceiver.Receiver {
    /**
     * Tag for every Log call in this class and its inner task.
     */
    public String TAG = BraranoAvatar.class.getSimpleName();
    public ArrayList<ThemeAnimationCategory> campaignCategoryList;

    /**
     * Set near the end of onCreate, so getInstance returns null until then.
     */
    private static BraranoAvatar mAppInstance = null;
    /**
     * Static, so all screens share it; lifecycle callbacks set it to the created or newly resumed
     * activity and clear it when that activity is destroyed.
     */
    public static Context activityContext = null;
    public static Context appContext = null;
    /**
     * Rebuilt whenever activityContext changes, so it always belongs to the current activity or is
     * null.
     */
    public static Dialog alertDialog = null;
    public static String strActiveUserRoomID;
    public static String strChatMessage;
    private static boolean isChatSocketOpen = false;

    /**
     * Static, so one array is shared by the whole process until it is replaced.
     */
    public static byte[] imageByteArray = null;
    /**
     * Overwritten from the notification_count field each time handlingUserOnline parses a
     * response.
     */
    public static int NOTIFICATION_COUNT=0;
    /**
     * True while the app was opened from a notification, so screens go back to the feed.
     */
    public static boolean isLaunchFromNotification = false;

    public boolean isHomePageLoaded = false;

    public boolean isfeedScreenComlposeToolTipShown=false;

    public boolean isfeedChatTutorialShown = false;

    public static final String APP_NETWORK_CONNECTIVITY_CHANGE = "APP_NETWORK_CONNECTIVITY_CHANGE";
    private InternetConnectionReceiver internetConnectionReceiver = null;

    PreferenceStore mPreferenceStore;

    FeedItemObservable feedItemObservable;

    public ShareText shareText=null;

    public ArrayList<ShareTextContent> shareTextContentArrayList = new ArrayList<ShareTextContent>();

    /**
     * Set true on the first resume after the UI was hidden and false by onTrimMemory with
     * TRIM_MEMORY_UI_HIDDEN; this pair keeps the online and offline posts from repeating.
     */
    public boolean isAppInForeground = false;

    public JSONArray onBoardingAvatarList = null;
    public Map<String, JSONObject> onBoardingAnimationListMap = null;

    public boolean isTaDaChatBotPageLoaded = false;

    ServiceResultReceiver mReceiver;

    public boolean getAppFocusStatus() {
        return isAppInForeground;
    }

    public static BraranoAvatar getInstance() {
        return mAppInstance;
    }

    public String getAnimationTypeId() {
        return animationTypeId;
    }

    public void setAnimationTypeId(String animationTypeId) {
        this.animationTypeId = animationTypeId;
    }

    /**
     * Matched against each category's animation type id by getCampaignAnimationCategory.
     */
    public String animationTypeId;


    public ArrayList<ThemeAnimationCategory> getCampaignCategoryList() {
        return campaignCategoryList;
    }
    public void setCampaignCategoryList(ArrayList<ThemeAnimationCategory> campaignCategoryList) {
        this.campaignCategoryList = campaignCategoryList;
    }
    /**
     * Works only after onCreate has set appContext; before that the call on a null context throws.
     */
    public static BraranoAvatar getAppContext() {
        return BraranoAvatar.get(appContext);
    }

    public static BraranoAvatar get(Context context) {
        // Throws ClassCastException unless the manifest declares BraranoAvatar as the application
        // class.
        return (BraranoAvatar) context.getApplicationContext();
    }

    public static byte[] getImageByteArray() {
        return imageByteArray;
    }

    public static void setImageByteArray(byte[] imageByteArray) {
        BraranoAvatar.imageByteArray = imageByteArray;
    }

    public static String getUserRoomID() {
        return strActiveUserRoomID;
    }

    public static void setUserRoomID(String strActiveUserRoomID) {
        BraranoAvatar.strActiveUserRoomID = strActiveUserRoomID;
    }

    public static String getChatMessage() {
        return strChatMessage;
    }

    public static void setChatMessage(String strChatMessage) {
        BraranoAvatar.strChatMessage = strChatMessage;
    }

    public static boolean isChatSocketOpen() {
        return isChatSocketOpen;
    }

    public static void setIsChatSocketOpen(boolean isChatSocketOpen) {
        BraranoAvatar.isChatSocketOpen = isChatSocketOpen;
    }

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        BraranoAvatar app = (BraranoAvatar) context.getApplicationContext();
        // Creates the proxy on first use and returns the same instance afterwards.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;

    }
    private HttpProxyCacheServer newProxy() {
        // Caches videos under the directory VideoUtils provides for this application.
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(VideoUtils.getVideoCacheDir(this))
                .build();
    }

    @Override
    public void onCreate() {
        // super.onCreate must run before any library initialisation that uses this context.
        super.onCreate();

        // Webservices
        new Webservices();

        // Variable & Alert
        appContext = getApplicationContext();

        // Build Type
        if (BuildConstant.BUILD_TYPE == BuildConstant.BuildType.PRODUCTION) {
            // Stored as a string flag: "1" for a production build, "0" for every other build type.
            ApplicationUtilities.BUILD_TYPE = "1";
        }
        else {
            ApplicationUtilities.BUILD_TYPE = "0";
        }

        new Const.Api();
        new Const.Socket();

        // Setting One Signal Notification
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new TaDaNotificationOpenHandler())
                .init();

        // Connectivity changes are turned into APP_NETWORK_CONNECTIVITY_CHANGE broadcasts. The
        // shared receiver listens for them while an activity is started.
        registerConnectivityNetworkMonitorForAPI21AndUp();

        // Registered before any activity exists, so the first onActivityCreated already sets
        // activityContext and builds the receiver.
        registerActivityLifecycleCallbacks(new AvatarLifecycleCallbacks());

        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getString(R.string.TWITTER_CONSUMER_KEY),getString(R.string.TWITTER_CONSUMER_SECRET));
        TwitterConfig config = new TwitterConfig.Builder(this).logger(new DefaultLogger(Log.DEBUG)).twitterAuthConfig(authConfig).debug(true).build();
        Twitter.initialize(config);


        // Crash reporting starts before mAppInstance is published and before the later start-up
        // work.
        Fabric.with(this, new Crashlytics());
        mAppInstance = this;

        // Needs appContext, which is set earlier in this method.
        mPreferenceStore = new PreferenceStore(appContext);

        feedItemObservable=new FeedItemObservable();

        Branch.getAutoInstance(this);

        // The load runs with a callback; a failure is only printed and start-up continues.
        AudioMP3ConverterUtils.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });

        // Clears any campaign category that static state may still hold when the process starts.
        ApplicationUtilities.campaignCategory = null;

    }

    private void keyHash()
    {
        try {
            // Asks for the signing certificates of the named package.
            PackageInfo info = getPackageManager().getPackageInfo("com.brarano.avmessage", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // One digest is made per certificate, each logged as Base64; lookup or algorithm
                // errors are silently ignored.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    public FeedItemObservable getFeedItemObserver() {

        return feedItemObservable;
    }

    /**
     * Method for Alerting user about no internet.
     * @param
     */
    public static void internetAlert() {
            if (activityContext != null) {
                // The cast assumes activityContext holds an Activity, which the lifecycle
                // callbacks guarantee; the snackbar is attached to that activity's content view.
                Snackbar.make(((Activity) activityContext).getWindow().getDecorView().findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_SHORT).show();


            }
    }

    public static Dialog getInternetAlertDialog(){
        return alertDialog;
    }

    public static void dismissInternetAlert() {

        // The snackbar is skipped while no activity is current.
        if (activityContext != null) {
            Snackbar.make(((Activity) activityContext).getWindow().getDecorView().findViewById(android.R.id.content), "Internet Connected", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts started activities so the connectivity receiver is registered once on the first start
     * and removed once the last one stops, whatever the number of screens.
     */
    private class AvatarLifecycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Incremented in onActivityStarted and decremented in onActivityStopped; it returns to 0
         * only when no activity is visible.
         */
        private int startedActivityCount = 0;

        public AvatarLifecycleCallbacks() {
            // Constructor
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Defining the activity context for all calls happening globally
            activityContext = activity;
            // activityContext holds the most recently created or resumed activity, and a fresh
            // no-internet dialog is built for it each time.
            alertDialog = ApplicationUtilities.createAlertDialog(activity, "Ok", activityContext.getResources().getString(R.string.alert_no_internet_Heading), activityContext.getResources().getString(R.string.alert_no_internet_offline));
            // Logs the lifecycle step through ApplicationUtilities.
            ApplicationUtilities.monitor("LCYCLE onActivityCreated");

            BraranoAppSee.getInstance().startAppsee();

            // One receiver is shared by all activities. It is registered while at least one
            // activity is started.
            if (internetConnectionReceiver == null) {
                internetConnectionReceiver = new InternetConnectionReceiver();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value, so only the 0 to 1 transition registers; for
            // example three starts in a row register on the first and leave the count at 3.
            if (startedActivityCount++ == 0) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(APP_NETWORK_CONNECTIVITY_CHANGE);
                registerReceiver(internetConnectionReceiver, intentFilter);
            }
            ApplicationUtilities.monitor("LCYCLE " + activity.getLocalClassName() + " onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume is also when the current activity and its dialog are refreshed and the app is
            // marked as foreground.
            ApplicationUtilities.monitor("LCYCLE Chat: AvatarService" + activity.getLocalClassName() + " onActivityResumed");

            // Rebuilds the dialog only when a different activity resumes, so returning to the same
            // screen keeps its dialog.
            if (activityContext != activity) {
                activityContext = activity;
                alertDialog = ApplicationUtilities.createAlertDialog(activity, "Ok", activity.getResources().getString(R.string.alert_no_internet_Heading), activity.getResources().getString(R.string.alert_no_internet_offline));
            }

            // The stored user id; an empty value skips the online post.
            String appId = mPreferenceStore.getUserID();

            // When the reported memory availability is below 100, that value is sent as an
            // analytics event.
            if(ApplicationUtilities.getCurrentMemoryAvailability() < 100) {
                HashMap<String, Object> objHash= new HashMap<>();
                objHash.put("ApplicationMemory", ApplicationUtilities.getCurrentMemoryAvailability());
                BraranoAppSee.getInstance().addEvent("ApplicationMemory", objHash, null);
            }


            // Only the first resume after the UI was hidden posts "1"; later resumes while already
            // in the foreground do nothing here.
            if(!isAppInForeground) {
                isAppInForeground = true;

                if (!TextUtils.isEmpty(appId)) {
                    isUserOnline(appContext, "YOUR_API_KEY", appId, "1");
                }
            }

            if(!TextUtils.isEmpty(appId)) {
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Hides the soft keyboard of the focused view so it does not stay open over the next
            // screen.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            ApplicationUtilities.monitor("LCYCLE " + activity.getLocalClassName() + " onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That exception is swallowed below.
            try {
                // Pre-decrement, so the receiver is removed only when the last started activity
                // stops; for example with the count at 1, this call makes it 0 and unregisters.
                if (--startedActivityCount == 0 && internetConnectionReceiver != null) {
                    unregisterReceiver(internetConnectionReceiver);
                }

                ApplicationUtilities.monitor("LCYCLE " + activity.getLocalClassName() + " onActivityStopped");

            } catch (IllegalArgumentException e) {
                // Catch when registerReceiver or unregisterReceiver is not called
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the static references only if the destroyed activity is the current one, so
            // the static fields do not keep a finished activity.
            if (activityContext == activity) {
                activityContext = null;
                alertDialog = null;
            }
            // Chat screens get an extra log line when destroyed.
            if (activity instanceof ChatActivity) {
                ApplicationUtilities.monitor("LCYCLE Chat:" + activity.getLocalClassName() + " onActivityDestroyed");
                String appId = mPreferenceStore.getUserID();

                if (!TextUtils.isEmpty(appId)) {
                }
            }

        }
    }



    private void requestWebservice(Context context, JSONObject jsonObjectPost, int webserviceRequestID, String webservice) {
        // A new Handler binds to the calling thread's looper, so results arrive on that thread;
        // each call replaces the earlier receiver.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(BraranoAvatar.this);
        // Results come back through onReceiveResult, keyed by the request id passed here.
        ApiRequest.getsInstance().callApi(jsonObjectPost, webservice, webserviceRequestID, mReceiver);
    }


    /**
     * Builds the JSON body and sends it on a background task, so this can be called from the main
     * thread.
     */
    public void isUserOnline(Context context, String strAPI, String strUserID, String strIsOnline) {

        // String Builder
        JSONObject jsonObjectPost = new JSONObject();
        try {
            jsonObjectPost.put("apikey", strAPI);
            jsonObjectPost.put("userid", strUserID);
            jsonObjectPost.put("isonline", strIsOnline);
        } catch (JSONException e) {
            // If a put fails, the body is still sent with whatever keys were added before the
            // failure.
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        // Each call starts a new AsyncTask with the JSON text as its only parameter.
        new BraranoAvatar.IsUserOnlineTask().execute(jsonObjectPost.toString());

    }
    /**
     * Posts the online status off the main thread and hands a successful reply to
     * handlingUserOnline.
     */
    public class IsUserOnlineTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "AvatarService " + "IsUserOnlineTask");
            String response = null;
            try {
                // Runs on a worker thread; an IOException leaves response null, which
                // onPostExecute skips.
                response = post(Webservices.IS_USER_ONLINE, params[0].toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; a null result means the request failed and nothing is
            // parsed.
            if (result != null) {
                try {
                    JSONObject jsonObjectResultMain = new JSONObject(result);
                    String status = jsonObjectResultMain.getString("status");

                    // Only status "1" is processed further; "0" and any other value are ignored
                    // here.
                    if (status.equals("0")) {
                    } else if (status.equals("1")) {
                        // The same text is parsed again inside handlingUserOnline.
                        handlingUserOnline(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Method to make API call to Server
     * @param Url
     * @param json
     * @return API response in string
     * @throws IOException
     */
    private String post(String Url, String json) throws IOException {
        // A new client per call; execute blocks, so this must run off the main thread, as
        // doInBackground does.
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(Url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        // Reads the whole body as a string whatever the HTTP status code, so an error page is
        // returned like a normal reply.
        return response.body().string();
    }


    /**
     * Parses the user online response, stores the notification count and logs the status.
     * @param response
     */
    private void handlingUserOnline(String response) {
        try {
            JSONObject jsonObjectResultMain = new JSONObject(response);
            String status = (String) jsonObjectResultMain.get("status");
            // Parsed before the status check, so a reply without notification_count throws
            // JSONException and neither status branch runs; for example "5" sets the count to 5.
            NOTIFICATION_COUNT=Integer.parseInt(jsonObjectResultMain.get("notification_count").toString());
            if (status.equals("0")) {
                // Show Error Message
                String message = (String) jsonObjectResultMain.get("error");
                // Logs the server's error field when status is "0".
                Log.e(TAG, "Error:" + message);
            }
            else if (status.equals("1")) {
                Log.d(TAG, "AvatarService User online: Success");
            }

        } catch (JSONException ex) {
            Log.e(TAG, "JSONException:" + ex.getMessage());
        }
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle bundleData) {
        // 1 carries a result string and request id; 2 carries an error text; other codes are
        // ignored.
        switch (resultCode) {
            case 1:
                String result = bundleData.getString("result");
                // The request id arrives as a string in the bundle and is converted to an int for
                // the switch below.
                int requestID = Integer.valueOf(bundleData.getString("requestId"));

                // 114: user online request
                if (requestID == 114) {
                    handlingUserOnline(result);
                }
                break;
            case 2:
                String strError = bundleData.getString(Intent.EXTRA_TEXT);
                Log.e(TAG, "Error:" + strError);
                break;
        }
    }

    public void parseShareTextJson(JSONObject jsonObject){
        try {
            // A fresh object replaces the previous one, so fields absent from this response are
            // reset rather than kept.
            shareText=new ShareText();
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObjectArray=new JSONObject(jsonArray.get(i).toString());
                // Items with share_element "title" fill headings; every other element fills
                // descriptions.
                if(jsonObjectArray.getString("share_element").equals("title")){
                    // Only the three type names Invite, Feed Share and Post Share are used; other
                    // names are skipped.
                    if(jsonObjectArray.getString("share_type_name").equals("Invite")){
                        shareText.setInviteHeading(jsonObjectArray.getString("share_text"));
                    }else if(jsonObjectArray.getString("share_type_name").equals("Feed Share")){
                        shareText.setFeedShareHeading(jsonObjectArray.getString("share_text"));
                    }else if(jsonObjectArray.getString("share_type_name").equals("Post Share")){
                        shareText.setPostShareHeading(jsonObjectArray.getString("share_text"));
                    }

                }else{
                    if(jsonObjectArray.getString("share_type_name").equals("Invite")){
                        shareText.setInviteDescription(jsonObjectArray.getString("share_text"));
                    }else if(jsonObjectArray.getString("share_type_name").equals("Feed Share")){
                        shareText.setFeedShareDescription(jsonObjectArray.getString("share_text"));
                    }else if(jsonObjectArray.getString("share_type_name").equals("Post Share")){
                        shareText.setPostShareDescription(jsonObjectArray.getString("share_text"));
                    }
                }

            }
        } catch (JSONException e) {
            // On a parse error the loop stops, and fields set before the error remain on the new
            // object.
            e.printStackTrace();
        }

    }
    public void callHomeScreen(Activity activity) {

        // Launches the video feed screen on top of the given activity without finishing it.
        Intent intentAvatarHome = new Intent(activity, AvatarVideoFeedActivity.class);
        activity.startActivity(intentAvatarHome);

    }

    public void parseShareTextContent(JSONObject jsonObject){
        // Old entries are dropped first, so the list reflects only the latest response.
        if(shareTextContentArrayList.size()>0){
            shareTextContentArrayList.clear();
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObjectArray=jsonArray.getJSONObject(i);
                ShareTextContent shareTextContent=new ShareTextContent();

                // Each field is set only when its key exists, so missing keys leave that field at
                // its default.
                if(Utils.contains(jsonObjectArray,"share_text_id")) {
                    shareTextContent.setShareTextId(jsonObjectArray.getString("share_text_id"));
                }
                if(Utils.contains(jsonObjectArray,"share_type_id")) {
                    shareTextContent.setShareTypeId(jsonObjectArray.getString("share_type_id"));
                }
                if(Utils.contains(jsonObjectArray,"share_type_name")) {
                    shareTextContent.setShareTypeName(jsonObjectArray.getString("share_type_name"));
                }
                if(Utils.contains(jsonObjectArray,"network_type_id")) {
                    shareTextContent.setNetworkTypeId(jsonObjectArray.getString("network_type_id"));
                }
                if(Utils.contains(jsonObjectArray,"network_type_name")) {
                    shareTextContent.setNetworkTypeName(jsonObjectArray.getString("network_type_name"));
                }
                if(Utils.contains(jsonObjectArray,"share_element")) {
                    shareTextContent.setShareElement(jsonObjectArray.getString("share_element"));
                }
                if(Utils.contains(jsonObjectArray,"share_text")) {
                    shareTextContent.setShareText(jsonObjectArray.getString("share_text"));
                }

                // Items parsed before a JSONException stay in the list, since the catch leaves the
                // list as it is.
                shareTextContentArrayList.add(shareTextContent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first entry whose network type name and share element both match, or
     * null when none match; for example with entries (A, title) and (B, title), asking for (B,
     * title) returns the second text.
     */
    public String getShareText(String network_type,String shareElement){
        String shareTextToShow = null;

        Log.d("SHARE ",shareTextContentArrayList.size()+" "+network_type+" "+shareElement);
        for(ShareTextContent shareTextContent:shareTextContentArrayList){
            if(network_type.equals(shareTextContent.getNetworkTypeName()) && shareElement.equals(shareTextContent.getShareElement())){
                shareTextToShow = shareTextContent.getShareText();

                Log.d("SHARE name",shareTextContent.getShareElement()+" "+ shareTextContent.getNetworkTypeName()+"  textToShare "+shareTextContent.getShareText());
                break;
            }
        }
        return shareTextToShow;
    }

    /**
     * Replaces every occurrence of each placeholder, in the order {SUN}, {L}, {FUN}; for example
     * "See {L}" with link "x" becomes "See x".
     */
    public String getReframedMessageForShare(String strShareText,String strAvatarURL,String strShareLink,String strFunShareText){

        // Replace placeholders in the share text
        if(strShareText.contains("{SUN}"))
        {
            strShareText = strShareText.replace("{SUN}", strAvatarURL);
        }
        if(strShareText.contains("{L}"))
        {
            strShareText = strShareText.replace("{L}", strShareLink);
        }
        if(strShareText.contains("{FUN}"))
        {
            strShareText = strShareText.replace("{FUN}", strFunShareText);
        }
        return strShareText;
    }
    /**
     * Scans the whole list without stopping, so when several categories match the type id and have
     * a non-empty campaign id, the last one wins; null when none qualify.
     */
    public ThemeAnimationCategory getCampaignAnimationCategory(){
        ThemeAnimationCategory animationCategory = null;
        if(campaignCategoryList != null && campaignCategoryList.size() > 0) {
            for (int i = 0; i < campaignCategoryList.size(); i++) {
                if(campaignCategoryList.get(i).getAnim_type_id().equals(animationTypeId)){
                    // Reads the list through the application instance; entries with an empty
                    // campaign id are skipped.
                    if(!getAppContext().getCampaignCategoryList().get(i).getCampaignId().equals("")){
                        animationCategory = campaignCategoryList.get(i);
                    }
                }
            }
        }

        return animationCategory;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN means no UI of this app is visible, so the user is posted as
        // offline with "0".
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // Application went to background
            isAppInForeground = false;

            String appId = mPreferenceStore.getUserID();
            if (!TextUtils.isEmpty(appId)) {
                isUserOnline(appContext, "YOUR_API_KEY", appId, "0");
            }
        }
    }

    @SuppressLint("NewApi")
    private void registerConnectivityNetworkMonitorForAPI21AndUp() {
        // One intent is reused for both callbacks, so receivers only learn that connectivity
        // changed, not whether a network was gained or lost.
        final Intent intent = new Intent(BraranoAvatar.APP_NETWORK_CONNECTIVITY_CHANGE);
        ConnectivityManager connectivityManager;
        NetworkRequest.Builder builder;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        builder = new NetworkRequest.Builder();
        // A default request matches any network, so each network that appears or is lost sends the
        // broadcast, even when no receiver is registered.
        connectivityManager.registerNetworkCallback(
                builder.build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onLost(Network network) {
                        sendBroadcast(intent);
                    }
                }            );


    }
}
