/*
 * Search landing screen for the video feed. onCreate shows a loading indicator and asks
 * VideoFeedJsonRequest for popular videos, which fill a horizontal list. Taps hand off to other
 * screens: hashtag results, category search and social invite. Every web reply lands in
 * onReceiveResult, which reads the JSON status and dispatches on the requestId string carried in
 * the bundle. The invite flow requests share text under id 90013 and opens
 * InviteSocialFriendsActivity once BraranoAvatar has parsed that text.
 */
package com.brarano.avmessage.VideoFeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.SearchVideoFeedAdapter;
import com.brarano.avmessage.Adapter.SearchVideoPopularFeedAdapter;
import com.brarano.avmessage.Chat.InviteSocialFriendsActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.SearchPopularVideo;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoPostHashTag;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.base.BaseActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.SearchVideoFeedListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoFeedActivity extends BaseActivity implements SearchVideoFeedListener,ServiceResultReceiver.Receiver{

    /**
     * Replaced as a whole by each successful 9012 reply.
     */
    ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<>();
    SearchVideoFeedAdapter searchVideoFeedAdapter;
    SearchVideoPopularFeedAdapter searchVideoPopularFeedAdapter;
    /**
     * Replaced as a whole by each successful 9010 reply.
     */
    ArrayList<SearchPopularVideo> searchPopularVideos = new ArrayList<>();
    RecyclerView recyclerViewPopularFeed, recyclerViewSearchFeed;
    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    /**
     * Stays null when the launching intent has no user_id extra, and the popular-video request is
     * then made with null.
     */
    String userId;
    /**
     * Routes service replies to onReceiveResult. requestWebservice replaces it on every call, but
     * the earlier receiver still has this activity set as its target.
     */
    ServiceResultReceiver mReceiver;
    ImageView socialInvite= null;
    PreferenceStore preferenceStore = null;

    private static final String TAG = "SEARCH_FEED";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_video_feed_co_ordinate);

        Intent intent = getIntent();
        if (intent.getStringExtra("user_id") != null) {
            userId = intent.getStringExtra("user_id");
        }

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        preferenceStore = new PreferenceStore(this);
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));

        searchVideoPopularFeedAdapter = new SearchVideoPopularFeedAdapter(this);
        recyclerViewPopularFeed = (RecyclerView) findViewById(R.id.recyclerViewPopularFeed);
        // Declares that adapter content changes do not alter the list's own size.
        recyclerViewPopularFeed.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPopularFeed.setLayoutManager(layoutManager);
        // A zero change duration makes item change animations instant.
        recyclerViewPopularFeed.getItemAnimator().setChangeDuration(0);
        recyclerViewPopularFeed.setAdapter(searchVideoPopularFeedAdapter);
        // Shown before the request. The 9010 and 9012 reply branches hide it whatever the status
        // is.
        braraNoLoadingIndicatorView.smoothToShow();

        VideoFeedJsonRequest.getVideoJsonRequestInstance().getPopularVideoData(this, mReceiver, userId);


    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts screen tracking each time the activity becomes visible, not only on first
        // creation.
        BraranoAppSee.getInstance().startScreen(SearchVideoFeedActivity.this, getResources().getString(R.string.feedsearch));
    }

    private void initSearchResultActivity(String tag) {
        Intent intent = new Intent(this, VideoSearchResultActivity.class);
        // The tag travels as the post_title extra of VideoSearchResultActivity.
        intent.putExtra("post_title", tag);
        startActivity(intent);
    }

    public void onSearchVideoClick(View view) {
        startActivity(new Intent(this, VideoSearchByCategory.class));
    }


    /**
     * If filling the object throws a JSONException, only a stack trace is printed, and the request
     * still goes out with the fields already set.
     */
    public void getInviteText(String user_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("user_id", user_id);
            jsonObject.put("share_type_name", "Invite");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(jsonObject, 90013, Webservices.GET_SHARE_TEXT_URL);
    }

    private void requestWebservice(JSONObject jsonObject, int requestId, String url) {
        // A new receiver for each call; its reply comes back through onReceiveResult tagged with
        // requestId.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        ApiRequest.getsInstance().callApi(jsonObject, url, requestId, mReceiver);
    }

    /**
     * Takes a View so it can act as a click handler, and delegates to the normal back handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    public void onInviteSocialClicked(View view) {
        // Uses the stored user id, not the user_id extra of the intent.
        getInviteText(preferenceStore.getUserID());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onSearchTagClicked(String tag) {
        BraranoAppSee.getInstance().startScreen(SearchVideoFeedActivity.this, getResources().getString(R.string.feedsearch));
        // A '#' is prefixed, so the tag "cats" opens results for "#cats".
        initSearchResultActivity("#" + tag);
    }

    public void onHeaderBackClick(View view){
        // Finishing first and then overriding the transition makes the exit play the slide-down
        // animation instead of the default one.
        this.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle bundle) {
        // Result code 1 carries a JSON reply. Code 2 carries text in EXTRA_TEXT, which is read and
        // not used.
        switch (resultCode) {
            case 2:
                bundle.getString(Intent.EXTRA_TEXT);
                break;
            case 1:
                String status;
                String resultJson = bundle.getString("result");
                JSONObject jObject = null;
                try {
                    // If the reply is not JSON or lacks a status, status becomes "0" and every
                    // branch below takes its failure path. jObject stays null only when parsing
                    // itself failed.
                    jObject = new JSONObject(resultJson);
                    status = jObject.getString("status");

                } catch (JSONException e) {
                    status = "0";
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + resultJson);
                // requestId arrives as a string and is parsed to pick the handler; ids with no
                // case here are only logged.
                int requestId = Integer.valueOf(bundle.getString("requestId"));
                switch (requestId) {
                    case 90013: {
                        if (status.equals("1")) {
                            // The share text is parsed into the BraranoAvatar singleton before
                            // InviteSocialFriendsActivity starts.
                            BraranoAvatar.getInstance().parseShareTextContent(jObject);
                            startActivity(new Intent(this, InviteSocialFriendsActivity.class));
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.try_again_msg), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }

                    case 9012: {
                        if (status.equals("1")) {
                            // The parsed reply replaces the whole hashtag list in the adapter.
                            hashTagArrayList = Parser.parseHashTagSearchResult(resultJson);
                            searchVideoFeedAdapter.setHashTagList(hashTagArrayList);
                            braraNoLoadingIndicatorView.smoothToHide();
                        } else {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        break;
                    }

                    case 9010: {
                        if (status.equals("1")) {
                            // The parsed reply replaces the popular list held by the adapter.
                            searchPopularVideos = Parser.parseVideoHashTagSearchResult(resultJson);
                            searchVideoPopularFeedAdapter.setPopularDataList(searchPopularVideos);
                            braraNoLoadingIndicatorView.smoothToHide();
                        } else {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        break;
                    }
                }
                bundle.getString(Intent.EXTRA_TEXT);
                break;
        }
    }
}
