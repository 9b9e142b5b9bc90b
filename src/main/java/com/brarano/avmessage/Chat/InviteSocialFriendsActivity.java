/*
 * Shows a three-row list of invite channels (Google, email, phone) and, when a row is tapped,
 * builds a Branch short link carrying the current user's ID and name, then hands it to the
 * matching share path. onCreate prepares one shared BranchUniversalObject and fills the rows. A
 * tap shows the loading indicator and goes through chooseSocialMedia to generateURL, whose
 * asynchronous callback hides the indicator and dispatches by row position to the Google invite,
 * mail or SMS intent. Row order, channel labels and dispatch branches are tied together only by
 * position, so they must stay in the same order. Google invite results come back through
 * onActivityResult with request code 4, and any other result is forwarded to the Facebook callback
 * manager.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.InviteSocialFriendsAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.InviteFriend;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;

public class InviteSocialFriendsActivity extends AppCompatActivity {
    InviteSocialFriendsAdapter mSocialFriendsAdapter;
    /**
     * Rows in channel order. A row's index is the position that chooseSocialMedia and the link
     * callback switch on.
     */
    ArrayList<InviteFriend> listInviteFriend = new ArrayList<>();
    private String branchIdentifier = null;
    /**
     * Created once in onCreate and reused for every link. Its content metadata is replaced on each
     * generateURL call.
     */
    BranchUniversalObject branchUniversalObject;
    private PreferenceStore mPreference;
    private RecyclerView socialFriendsRecyclerView;
    private BraraNoLoadingIndicatorView loadingIndicator;
    /**
     * Receives every activity result whose request code is not 4, so that callbacks registered on
     * it, such as the Facebook invite dialog's, can fire.
     */
    private CallbackManager sCallbackManager;
    private final static String TAG = "InviteSocial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_invite_social_friends);
        ApplicationUtilities.setUpHeaderLayout(this,getString(R.string.txtInviteFriends),0,true,false);
        mPreference = new PreferenceStore(this);
        // Must exist before any share path registers a callback on it or onActivityResult forwards
        // to it.
        sCallbackManager = CallbackManager.Factory.create();
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // The indicator starts hidden and is shown only from a row tap until the link callback
        // runs.
        loadingIndicator.smoothToHide();
        // One canonical identifier per user, e.g. a user ID of 42 gives "InviteFriends/42".
        branchIdentifier = "InviteFriends/"+mPreference.getUserID();
        branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(branchIdentifier)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("BraranoBranchio", "InviteFriends");
        // Appends to listInviteFriend, so it must run only once per activity, or the rows would be
        // duplicated.
        loadSocialNetworkContent();
    }

    private void loadSocialNetworkContent() {
        String[] socialNetNames = {getResources().getString(R.string.txtGoogle),
                getResources().getString(R.string.txtEmail), getResources().getString(R.string.txtPhone)};

        Drawable[] sSocialNetIcons = {ContextCompat.getDrawable(this, R.drawable.google),
                  ContextCompat.getDrawable(this, R.drawable.mail), ContextCompat.getDrawable(this, R.drawable.phone)};

        // Names and icons are parallel arrays, so index i pairs a label with its icon and both
        // arrays must keep the same length and order.
        for (int i=0;i<socialNetNames.length;i++){
            InviteFriend friend = new InviteFriend();
            friend.socialNetIcon = sSocialNetIcons[i];
            friend.socialNetName = socialNetNames[i];
            listInviteFriend.add(friend);
        }

        // Set up the recyclerview of social network friends
        mSocialFriendsAdapter = new InviteSocialFriendsAdapter(this, listInviteFriend);
        socialFriendsRecyclerView = (RecyclerView) findViewById(R.id.recyclerviewInviteSoicalFriends);
        socialFriendsRecyclerView.setHasFixedSize(true);
        // A zero change duration turns off the change animation on item updates.
        socialFriendsRecyclerView.getItemAnimator().setChangeDuration(0);
        socialFriendsRecyclerView.setAdapter(mSocialFriendsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        socialFriendsRecyclerView.setLayoutManager(layoutManager);
        socialFriendsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Shown before the asynchronous link request starts; the Branch callback in
                // generateURL hides it.
                if(loadingIndicator != null) {
                    loadingIndicator.smoothToShow();
                }
                chooseSocialMedia(position);
            }
        }));
    }

    /**
     * Maps a row position to the channel label passed to Branch as the link channel; a position
     * outside 0 to 2 starts no request.
     */
    private void chooseSocialMedia(int position) {
        switch (position){
            case 0:
                generateURL(getResources().getString(R.string.txtGoogle), position);
                break;
            case 1:
                generateURL(getResources().getString(R.string.txtEmail), position);
                break;
            case 2:
                generateURL(getResources().getString(R.string.txtPhone), position);
                break;
            default:
                break;
        }
    }

    /**
     * pos is final so the anonymous callback can read it when the link arrives and pick the share
     * method.
     */
    private void generateURL(String channel, final int pos){
        LinkProperties lp = new LinkProperties()
                .setChannel(channel)
                .setFeature("sharing");

        ContentMetadata contentMetadata = new ContentMetadata();
        // These custom keys travel with the link; the $og_ keys set the title, description and
        // image shown in link previews.
        contentMetadata.addCustomMetadata("link_type", "invite");
        contentMetadata.addCustomMetadata("userId", mPreference.getUserID());
        contentMetadata.addCustomMetadata("userName",  mPreference.getName());
        contentMetadata.addCustomMetadata("$og_title",  "Hey! Look what i found an awesome AR Messnger app");
        contentMetadata.addCustomMetadata("$og_description",  "Join with my TaDa Time Network");

        // With no stored profile picture the app logo URL is used as the preview image; otherwise
        // the stored picture string is parsed and turned back into a string.
        if(TextUtils.isEmpty(mPreference.getProfilePicture())){
            contentMetadata.addCustomMetadata("$og_image_url", Webservices.APP_LOGO_URL);
        }else {
            contentMetadata.addCustomMetadata("$og_image_url",Uri.parse(mPreference.getProfilePicture()).toString());
        }
        // Overwrites the metadata on the shared object, so the link built below carries the values
        // read on this tap.
        branchUniversalObject.setContentMetadata(contentMetadata);
        // The request is asynchronous; the result only arrives in onLinkCreate.
        branchUniversalObject.generateShortUrl(InviteSocialFriendsActivity.this, lp,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // Only a link created without error is shared. The indicator is hidden
                        // either way.
                        if (loadingIndicator != null) {
                            loadingIndicator.smoothToHide();
                        }
                        if (error == null) {
                            Log.i(TAG, "Branch link to share: " + url);
                            // Position 0 goes to the Google invite, 1 to email and 2 to SMS,
                            // matching the row order built in loadSocialNetworkContent.
                            if (pos == 0) {
                                shareURLGmail(url);
                            } else if (pos == 1) {
                                shareURLMail(url);
                            } else if (pos == 2) {
                                shareURLToSMS(url);
                            }
                        } else {
                            Log.e(TAG, "Branch link error: " + error.getMessage());
                            Toast.makeText(InviteSocialFriendsActivity.this,
                                    getResources().getString(R.string.txtInviteFail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a Facebook app invite with the link and the profile picture as preview, only when the
     * dialog can be shown. The dialog reports through sCallbackManager; success shows a toast and
     * closes the activity, cancel only logs, and error shows the failure toast.
     */
    private void shareURLFacebook(String url) {
        String imageUrl = mPreference.getProfilePicture();
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(imageUrl)
                    .build();

            AppInviteDialog dialog = new AppInviteDialog(this);
            dialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d(TAG, getResources().getString(R.string.txtInviteSuccess));
                Toast.makeText(InviteSocialFriendsActivity.this,
                        getResources().getString(R.string.txtInviteSuccess), Toast.LENGTH_SHORT).show();
                finish();
            }
            @Override
            public void onCancel() {
                Log.d(TAG, "cancelled.");
            }
            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "Error:"+e.getMessage());
                Toast.makeText(InviteSocialFriendsActivity.this,
                        getResources().getString(R.string.txtInviteFail), Toast.LENGTH_SHORT).show();
            }
            });
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * Fills the Google share template with the user's name and link, then launches the Google
     * invite screen with request code 4, which onActivityResult checks for. Any exception is only
     * printed, so nothing is shown to the user.
     */
    private void shareURLGmail(String url){

        try {
            String contentGoogle = BraranoAvatar.getInstance().getShareText("Google", "description");
            contentGoogle = BraranoAvatar.getInstance().getReframedMessageForShare(contentGoogle, mPreference.getName(),url, "");
            Intent intent = new AppInviteInvitation.IntentBuilder("")
                    .setDeepLink(Uri.parse(url))
                    .setMessage(contentGoogle)
                    .build();
            // The same filled text is also put in as the subject extra.
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, contentGoogle);
             startActivityForResult(intent, 4);
        }catch (Exception e){
            e.printStackTrace();
          }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);
        // Code 4 is the Google invite started in shareURLGmail; every other code goes to the
        // Facebook callback manager.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode,
                        data);
                for (String id : ids) {
                    Log.d(TAG, "onActivityResult: sent invitation " + id);
                }
            } else {
                Log.e(TAG, "onActivityResult: Sending failed ");

            }
        }else{
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses two templates, the title for the subject and the description for the body. Each is
     * filled with the user's name and the link.
     */
    private void shareURLMail(String url){
        String body = BraranoAvatar.getInstance().getShareText("Email", "title");
        body = BraranoAvatar.getInstance().getReframedMessageForShare(body, mPreference.getName(),	url, "");
        String bodyText = BraranoAvatar.getInstance().getShareText("Email", "description");
        bodyText = BraranoAvatar.getInstance().getReframedMessageForShare(bodyText, mPreference.getName() ,url, "");
        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. If none resolves,
        // nothing is started and no message is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, body);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private void shareURLToSMS(String url){
        String smsText = BraranoAvatar.getInstance().getShareText("SMS", "description");
        smsText = BraranoAvatar.getInstance().getReframedMessageForShare(smsText, mPreference.getName(), url, "");

        // Opens the messaging app on an sms: URI with the filled text in the sms_body extra; if no
        // app handles it a toast is shown instead.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", smsText);
        sendIntent.setData(Uri.parse("sms:"));
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        } else {
            ApplicationUtilities.showToast(this,"SMS Messaging app is not found.", Toast.LENGTH_SHORT);
        }
    }

    public void onHeaderBackClick(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to BraranoAppSee under the sn_invite name each time the activity
        // starts.
        BraranoAppSee.getInstance().startScreen(this,getResources().getString(R.string.sn_invite));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
