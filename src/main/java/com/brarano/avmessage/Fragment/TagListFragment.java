/*
 * Fetches hashtags through VideoFeedJsonRequest and shows them in a RecyclerView through
 * SearchVideoFeedAdapter. Replies come back through a ServiceResultReceiver whose Handler is made
 * on the thread that creates views. Each getHashTags call swaps in a new receiver, so only the
 * newest request can update the list. The layout is a three-column grid when multi-colour chips
 * are wanted, and a vertical list otherwise; this is fixed when the view is built. searchString
 * outlives the view, so each new view fetches tags for the last query again.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.SearchVideoFeedAdapter;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoPostHashTag;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.VideoFeed.VideoSearchResultActivity;
import com.brarano.avmessage.callback.SearchVideoFeedListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Tags" tab of the search screen: the hashtags matching the search text (the most used ones while
 * the text is empty), as coloured chips or as plain rows with their post counts. A tap opens the
 * posts of that tag.
 */
public class TagListFragment extends Fragment implements ServiceResultReceiver.Receiver, SearchVideoFeedListener {

    private static final String TAG = "SEARCH_FEED";
    /**
     * Replies carrying any other request id leave the list as it is.
     */
    private static final int REQUEST_HASH_TAG_SEARCH = 9012;
    /**
     * Chips per row in grid mode.
     */
    private static final int CHIP_SPAN = 3;

    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    private RecyclerView recyclerViewTags;
    private AvatarTextView txtViewInvalidSearch;
    private SearchVideoFeedAdapter searchVideoFeedAdapter;
    private ServiceResultReceiver mReceiver;
    private ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<>();
    private boolean isMultiColorNeeded;
    private String userId;
    /**
     * Trimmed text, never null, and empty until the host sends a query.
     */
    private String searchString = "";

    public static TagListFragment newInstance(String userId, boolean isMultiColorNeeded) {
        TagListFragment tagListFragment = new TagListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("is_multi_color", isMultiColorNeeded);
        tagListFragment.setArguments(bundle);
        return tagListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
            isMultiColorNeeded = getArguments().getBoolean("is_multi_color");
        }
        // Falls back to the stored user when no id was passed in.
        if (userId == null) {
            userId = new PreferenceStore(getActivity()).getUserID();
        }
        View view = inflater.inflate(R.layout.activity_search_tag, container, false);

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        txtViewInvalidSearch = (AvatarTextView) view.findViewById(R.id.txtViewInvalidSearch);

        searchVideoFeedAdapter = new SearchVideoFeedAdapter(getActivity(), this, isMultiColorNeeded);
        recyclerViewTags = (RecyclerView) view.findViewById(R.id.recyclerViewSearchFeed);
        recyclerViewTags.setHasFixedSize(true);
        if (isMultiColorNeeded) {
            recyclerViewTags.setLayoutManager(new GridLayoutManager(getActivity(), CHIP_SPAN));
        } else {
            recyclerViewTags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }
        // Zero duration makes changed rows swap at once, without the default change animation.
        recyclerViewTags.getItemAnimator().setChangeDuration(0);
        recyclerViewTags.setAdapter(searchVideoFeedAdapter);

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // Runs on every view creation, using the last search text.
        getHashTags(searchString);
        return view;
    }

    /**
     * Called by the host with the text of its search box; blank text lists the most used tags.
     */
    public void onSearchQueryAction(String query) {
        searchString = query == null ? "" : query.trim();
        // Before the view exists, only the text is stored; onCreateView then searches with it.
        if (searchVideoFeedAdapter == null) {
            return;
        }
        getHashTags(searchString);
    }

    private void getHashTags(String query) {
        braraNoLoadingIndicatorView.smoothToShow();
        // A new receiver per search; the replies of older searches are dropped.
        mReceiver.setReceiver(null);
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        VideoFeedJsonRequest.getVideoJsonRequestInstance().getSearchVideoHashTags(getActivity(), mReceiver, userId, query);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Replies that arrive when the fragment has no activity, or before its views exist, are
        // ignored.
        if (getActivity() == null || braraNoLoadingIndicatorView == null) {
            return;
        }
        // The spinner is hidden for every result code, even ones not handled below.
        braraNoLoadingIndicatorView.smoothToHide();
        switch (resultCode) {
            // Code 1 carries a JSON result. Code 2 is handled as a failure and empties the list.
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                // A reply to another request leaves the spinner hidden but the list unchanged.
                if (Integer.valueOf(resultData.getString("requestId")) != REQUEST_HASH_TAG_SEARCH) {
                    return;
                }
                // A result that is not JSON or has no status keeps "0", which counts as no tags.
                String status = "0";
                try {
                    status = new JSONObject(result).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only status "1" is parsed; any other status shows the no-results text.
                hashTagArrayList = "1".equals(status) ? Parser.parseHashTagSearchResult(result) : new ArrayList<VideoPostHashTag>();
                showHashTags();
                break;
            case 2:
                hashTagArrayList = new ArrayList<>();
                showHashTags();
                break;
        }
    }

    private void showHashTags() {
        searchVideoFeedAdapter.setHashTagList(hashTagArrayList);
        // An empty list swaps the RecyclerView for the no-results text, and a non-empty one swaps
        // them back.
        if (hashTagArrayList.isEmpty()) {
            recyclerViewTags.setVisibility(View.GONE);
            txtViewInvalidSearch.setVisibility(View.VISIBLE);
        } else {
            recyclerViewTags.setVisibility(View.VISIBLE);
            txtViewInvalidSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchTagClicked(String tag) {
        Intent intent = new Intent(getActivity(), VideoSearchResultActivity.class);
        // The tag gets a leading '#', so "music" becomes "#music".
        intent.putExtra("post_title", "#" + tag);
        startActivity(intent);
    }
}
