/*
 * Builds shareable Branch deep links for an AR video post and opens a system chooser that offers
 * the post through a fixed set of messaging and social apps. shareARvideo stores the post's
 * details in fields and builds a BranchUniversalObject in initializeBranchIO. linkGenerator then
 * asks for one short URL per mediaChannel entry, and each callback stores its URL through
 * setBranchUrl. When the map holds every channel, shareVideoWithBranchUrl dismisses the progress
 * dialog, builds one labeled intent per accepted app and starts the chooser. The
 * generateBranchIOLink overloads reuse the same object setup to make a single link and pass it to
 * a SocialLinkGeneratorListener. All share state lives in instance fields, so starting a new share
 * overwrites the previous one's values.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.FacebookUploadActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.callback.SocialLinkGeneratorListener;
import com.facebook.CallbackManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {
    /**
     * Created on the first getShInstance call and then returned to every caller, so all screens
     * share the fields below.
     */
    private static SocialShareManager shInstance;
    /**
     * Request code for the chooser started with startActivityForResult; the calling activity's
     * onActivityResult can recognise the share's return by this value.
     */
    private static int sharing_content = 9777; // Social Sharing
    private static final String CONTENT_TXT = "Download the World’s first Augmented Reality App from play Store and experience the magic - ";
    private Activity activity;
    ProgressDialog mProgressDialog;
    private String type;
    private Uri contentUri;
    private String videoPath;
    private String videoPostId;
    private String body;
    private String subject;
    private PreferenceStore mPreference;
    private CallbackManager sCallbackManager;
    private static final String AUGI_SHARE = "Brarano_share";
    BranchUniversalObject branchUniversalObject;
    String shareBranchUrl;
    private String branchIdentifier = null;
    /**
     * Keyed by the names in mediaChannel, cleared at the start of each shareARvideo and filled by
     * link callbacks; its size reaching mediaChannel.length is what opens the chooser.
     */
    Map<String, String> branchUrlMap = new HashMap<>();
    String[] mediaBranchUrl = new String[3];
    private static final String POST_SHARE = "postshare";
    private final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private String thumbImageUrl;
    /**
     * Holds the URL passed to generateBranchIOLink until that call's callback replaces it with the
     * generated short link.
     */
    String branchUrl = null;

    /**
     * Lazily creates the shared instance; a share started while an earlier one still waits for
     * links replaces that share's fields.
     */
    public static SocialShareManager getShInstance() {
        if (shInstance == null) {
            shInstance = new SocialShareManager();
        }
        return shInstance;
    }

    /**
     * Rebuilds branchUniversalObject from user and post data and needs mPreference set first,
     * which every caller in this class does. The canonical identifier depends only on userID, so
     * user "42" gives "InviteFriends/42" for every post. The thumbImageUrl and videoPath
     * parameters shadow the fields of the same name, and only the parameters are read here.
     */
    private void initializeBranchIO(String userID, String userName, String title, final String videoId,String thumbImageUrl,String videoPath) {

        // An empty stored picture falls back to the bundled placeholder drawable's
        // android.resource URI; a null return from getProfilePicture would throw here instead.
        String imgUrl = mPreference.getProfilePicture().equals("") ? Uri.parse("android.resource://com.brarano.avmessage/" + R.drawable.makeover_pic_place_holder).toString() : mPreference.getProfilePicture();
        branchIdentifier = "InviteFriends/" + userID;
        // Keys starting with $og_ fill the link's Open Graph preview (title, description, image,
        // video); the others travel as custom data in the link.
        ContentMetadata metaData = new ContentMetadata();
        metaData.addCustomMetadata("userId", userID);
        metaData.addCustomMetadata("userName", userName);
        metaData.addCustomMetadata("post_id",videoId);
        metaData.addCustomMetadata("$og_title", title);
        metaData.addCustomMetadata("$og_description", title);
        metaData.addCustomMetadata("$og_image_url", thumbImageUrl);
        metaData.addCustomMetadata("$og_video", videoPath);
        metaData.addCustomMetadata("link_type",POST_SHARE);
        metaData.addCustomMetadata("BraranoBranchio", "InviteFriends");

        branchUniversalObject = new BranchUniversalObject()
                .setTitle(title)
                .setContentDescription(CONTENT_TXT + userName)
                .setContentImageUrl(imgUrl)
                .setCanonicalIdentifier(branchIdentifier)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(metaData);
    }

    /**
     * Shows a progress dialog, stores the post's details, then starts asynchronous link
     * generation. The chooser opens later from a link callback, never before this method returns,
     * and the dialog stays up until every link arrives or one request fails.
     */
    public void shareARvideo(final Activity activity, String title, String url, Uri uri, String videoContent, String videoPath, String videoPostId, ProgressDialog progressDialog, String thumbImageUrl) {

        // Uses the caller's dialog if given, otherwise creates one; any exception from showing it
        // is only printed, so sharing continues without a dialog.
        try{
            mProgressDialog = progressDialog;
            if(mProgressDialog !=null) {
                mProgressDialog.show();
            }else {
                mProgressDialog = ApplicationUtilities.createProgressDialog(activity);
                mProgressDialog.show();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        // Clearing must come first because setBranchUrl counts entries: with seven leftover keys
        // from a previous share, the first new callback would already see size seven and open the
        // chooser with mostly stale links.
        this.branchUrlMap.clear();
        // mPreference has to be assigned before initializeBranchIO and the subject line read the
        // stored user id, name and picture.
        mPreference = new PreferenceStore(activity);
        this.activity = activity;
        contentUri = uri;
        type = videoContent;
        this.videoPath = videoPath;
        this.videoPostId = videoPostId;
        // body is later passed to the Facebook upload intent as its "body" extra.
        this.body = CONTENT_TXT;
        this.thumbImageUrl = thumbImageUrl;
        this.subject = mPreference.getName() + " wants to share a Augmented Reality message from TaDa Time App";
        this.initializeBranchIO( mPreference.getUserID(), mPreference.getName(), title,videoPostId,thumbImageUrl,videoPath);
        this.linkGenerator(activity);
    }

    /**
     * The length sets how many links must arrive before the chooser opens (seven); the chooser
     * code looks up the "Google", "Youtube", "Message", "whatsapp", "Twitter" and "Facebook"
     * entries.
     */
    String[] mediaChannel = {"Google","Facebook","Email", "Message","Youtube","whatsapp","Twitter"};

    /**
     * Requests one short URL per channel, all with the same link properties, so the channel name
     * only acts as the map key. If any request fails, the map never fills and the chooser never
     * opens; the error is logged and the progress dialog is dismissed.
     */
    private void linkGenerator(final Activity activity) {
        for (int i=0;i<mediaChannel.length;i++) {
            LinkProperties linkProperties2 = new LinkProperties().setChannel("arpost").setFeature(POST_SHARE);
            // finalI captures this iteration's index so each callback stores its URL under its own
            // channel name, whatever order the callbacks arrive in.
            final int finalI = i;
            branchUniversalObject.generateShortUrl(activity, linkProperties2, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        Log.i(AUGI_SHARE, "Branch link to share: " + url);
                        shareBranchUrl = url;
                        setBranchUrl(finalI, shareBranchUrl);
                    } else {
                        Log.e(AUGI_SHARE, "Branch link failed: " + error.getMessage());
                        // A failure only dismisses the dialog; the map stays short of seven
                        // entries, so the chooser does not open for this share.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    // Shares once a link has been generated for every media channel
    private void setBranchUrl(int i, String shareBranchUrl) {
        // put replaces an earlier value for the same channel, so the count reaches seven only when
        // every distinct channel has a link.
        this.branchUrlMap.put(mediaChannel[i], shareBranchUrl);
        if (branchUrlMap.size() == mediaChannel.length) {
            shareVideoWithBranchUrl();
        }
    }

    /**
     * Makes one short link and passes it to the activity, which must implement
     * SocialLinkGeneratorListener or the cast in the callback throws ClassCastException. The
     * post_id metadata is the fixed text "videoId" and the branchUrl argument becomes $og_video.
     * On error nothing is reported, so the listener is never called.
     */
    public void generateBranchIOLink(final Activity mActivity, String thumbImageUrl, String branchUrl) {
        // An existing PreferenceStore is kept, so it may have been built from an earlier activity.
        if(mPreference ==null) {
            mPreference = new PreferenceStore(mActivity);
        }
        this.branchUrl = branchUrl;
        String title =  mPreference.getName() + " wants to share a Augmented Reality message from TaDa Time App";
        this.initializeBranchIO( mPreference.getUserID(),mPreference.getName(), title,"videoId", thumbImageUrl,branchUrl);
        LinkProperties linkProperties2 = new LinkProperties().setChannel("arpost").setFeature(POST_SHARE);

        branchUniversalObject.generateShortUrl(mActivity, linkProperties2, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    SocialShareManager.this.branchUrl = url;
                    Log.i(AUGI_SHARE, "Branch link to share: " + url);
                    ((SocialLinkGeneratorListener) mActivity).onLinkGenerated(url);
                }
            }
        });
    }

    /**
     * Same flow as the activity overload, but the listener is passed explicitly, so any Context
     * can start it.
     */
    public void generateBranchIOLink(final SocialLinkGeneratorListener socialLinkGeneratorListener, Context context, String thumbImageUrl, String branchUrl) {
        if(mPreference ==null) {
            mPreference = new PreferenceStore(context);
        }
        this.branchUrl = branchUrl;
        String title =  mPreference.getName() + " wants to share a Augmented Reality message from TaDa Time App";
        this.initializeBranchIO( mPreference.getUserID(),mPreference.getName(), title,"videoId", thumbImageUrl,branchUrl);
        LinkProperties linkProperties2 = new LinkProperties().setChannel("arpost").setFeature(POST_SHARE);

        branchUniversalObject.generateShortUrl(context, linkProperties2, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    SocialShareManager.this.branchUrl = url;
                    Log.i(AUGI_SHARE, "Branch link to share: " + url);
                    socialLinkGeneratorListener.onLinkGenerated(url);
                }
            }
        });
    }

    /**
     * Called from the last link callback; relies on activity, mPreference, subject, contentUri,
     * videoPath and videoPostId having been set by shareARvideo.
     */
    public void shareVideoWithBranchUrl() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // This intent is the chooser's target, and the loop fills it in when a package containing
        // com.google.android.gm is found.
        Intent intent = new Intent();

        PackageManager pm = activity.getPackageManager();
        // Null when no default SMS app is set; each use below checks for null first.
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");

        final Intent openInChooser = Intent.createChooser(intent, "");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        // Records the first index seen per package so a package with several share activities is
        // added once in the generic branch.
        Map<String, Integer> addedPackages = new HashMap<>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            String message = "";
            // Stays 0 (no icon) except for the YouTube package, whose activity icon resource is
            // later used for its labeled intent.
            int drawable = 0;
            if (packageName.equals(YOUTUBE_PACKAGE_NAME))
            {
                drawable = ri.activityInfo.getIconResource();
            }
            // This package configures the outer target intent itself and adds nothing to
            // intentList. From API 24 on, Html.fromHtml needs an explicit mode, so
            // FROM_HTML_MODE_LEGACY is passed there and the single-argument overload is used below
            // that.
            if (packageName.contains("com.google.android.gm")) {
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(packageName);
                message = "Look I did a thing!." +
                        " Follow my 3D avatar in " + branchUrlMap.get("Google") +
                        " app. Check out my other Augmented Reality videos : " + mPreference.getName();
                if (Build.VERSION.SDK_INT >= 24) {
                    //for api level 24 or more
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setType("text/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants that package read access to contentUri so it can open the shared content.
                activity.getApplicationContext().grantUriPermission("com.google.android.gm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (packageName.contains("com.facebook.katana") ||
                    packageName.contains("com.whatsapp") ||
                    (defaultSmsPackageName != null && packageName.contains(defaultSmsPackageName)) ||
                    packageName.contains("com.google.android.youtube") ||
                    packageName.contains("com.twitter.android")) {
                String addonText = " Check out my other Augmented Reality videos : ";
                // Default text built with the "Youtube" link; the SMS, whatsapp and twitter
                // branches below replace it with their own channel's link.
                message = "Look I did a thing!." +" Follow my 3D avatar in " +branchUrlMap.get("Youtube") + " app." + addonText + mPreference.getName();
                Intent callFromSocialEntryScreen = new Intent();

                // The explicit component makes the intent start exactly this resolved activity
                // rather than asking the system to pick one.
                callFromSocialEntryScreen.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                callFromSocialEntryScreen.setAction(Intent.ACTION_SEND);

                // YouTube is routed through VideoUploadActivity with the local video path, post id
                // and texts; package_name is always YouTube's.
                Intent intentFromSharing = new Intent(activity, VideoUploadActivity.class);
                intentFromSharing.putExtra("video_path", this.videoPath);              // Video path on local phone
                intentFromSharing.putExtra("post_id", this.videoPostId);
                intentFromSharing.putExtra("user_name", mPreference.getName());
                intentFromSharing.putExtra("post_title", subject);
                intentFromSharing.putExtra("description", message);
                intentFromSharing.putExtra("package_name", YOUTUBE_PACKAGE_NAME); // package name of that app
                Intent facebookIntent = new Intent(activity, FacebookUploadActivity.class);
                facebookIntent.putExtra("video_path", branchUrlMap.get("Facebook"));
                facebookIntent.putExtra("subject", subject);
                facebookIntent.putExtra("body", body);

                // The SMS test runs before the whatsapp and twitter tests, so a package matching
                // the default SMS app gets the "Message" link and a subject line.
                if (!packageName.contains("facebook")) {
                    if (defaultSmsPackageName != null && packageName.contains(defaultSmsPackageName)) {
                        try {
                            message = "Look I did a thing!. Follow my 3D avatar in " + branchUrlMap.get("Message") + " app. Check out my other Augmented Reality videos : " + mPreference.getName();

                            callFromSocialEntryScreen.setType("text/*");
                            callFromSocialEntryScreen.putExtra(Intent.EXTRA_SUBJECT, subject);
                            callFromSocialEntryScreen.putExtra(Intent.EXTRA_TEXT, message);
                            callFromSocialEntryScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            Log.d(AUGI_SHARE, e.getMessage());
                        }
                    }
                    else if (packageName.contains("com.whatsapp")) {
                        try {
                            message = "Look I did a thing!. Follow my 3D avatar in " + branchUrlMap.get("whatsapp") + " app. Check out my other Augmented Reality videos : " + mPreference.getName();

                            callFromSocialEntryScreen.setType("text/*");
                            callFromSocialEntryScreen.setAction(Intent.ACTION_SEND);
                            callFromSocialEntryScreen.putExtra(Intent.EXTRA_TEXT, message);
                            callFromSocialEntryScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            Log.d(AUGI_SHARE, e.getMessage());
                        }
                    } else if (packageName.contains("com.twitter.android")) {
                        try {
                            message = "Look I did a thing!. Follow my 3D avatar in " + branchUrlMap.get("Twitter") + " app. Check out my other Augmented Reality videos : " + mPreference.getName()+"@tadatimeapp";
                            callFromSocialEntryScreen.setType("text/*");
                            callFromSocialEntryScreen.setAction(Intent.ACTION_SEND);
                            callFromSocialEntryScreen.putExtra(Intent.EXTRA_TEXT, message);
                            callFromSocialEntryScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            Log.d(AUGI_SHARE, e.getMessage());
                        }
                    } else  if (packageName.contains(YOUTUBE_PACKAGE_NAME)) {
                        // YouTube is shared through VideoUploadActivity below
                    }
                }

                // Filters on the activity's visible label text: entries labelled with any of these
                // four names are dropped, and "YouTube" and "Facebook" labels take the special
                // branch below.
                if (!ri.loadLabel(pm).equals("Set as Profile Video") &&
                        !ri.loadLabel(pm).equals("Set As Profile Picture") &&
                        !ri.loadLabel(pm).equals("Camera") &&
                        !ri.loadLabel(pm).equals("Save to Facebook")) {
                    if(!ri.loadLabel(pm).equals("YouTube") && !ri.loadLabel(pm).equals("Facebook")) {
                        // The first activity seen for a package wins; later activities of the same
                        // package are skipped.
                        if (!addedPackages.containsKey(packageName)) {
                            addedPackages.put(packageName, i);
                            intentList.add(new LabeledIntent(callFromSocialEntryScreen, packageName, ri.loadLabel(pm), ri.icon));
                        }
                        // Logged for every generic candidate, including ones skipped as
                        // duplicates.
                        ApplicationUtilities.monitor("SHARE "+packageName + " " +ri.loadLabel(pm));
                    }else{
                        // only youtube gets pushed to the list; facebook is left out
                        try {
                            if(ri.loadLabel(pm).equals("YouTube")) {
                                // This add does not check addedPackages, so every activity
                                // labelled "YouTube" gets its own entry, all pointing to
                                // VideoUploadActivity.
                                intentList.add(new LabeledIntent(intentFromSharing, packageName, ri.loadLabel(pm), drawable));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        // The labeled intents are offered in the chooser next to the apps that match the target
        // intent, and the result returns with the sharing_content request code.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        activity.startActivityForResult(openInChooser, sharing_content);
    }

}
