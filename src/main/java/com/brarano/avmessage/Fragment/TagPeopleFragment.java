/*
 * Loads people through ApiRequest using the INVITE_GET_FRIENDS service and shows them through
 * SearchPeopleTagContentAdaptor, while Paginate calls onLoadMore for more pages. Page requests use
 * id 203 and an "offset,count" limit. Each search takes a new id above 208 and the fixed limit
 * "0,100", so replies to an older search fail the id check. isSearchQueried switches between the
 * two modes: while it is set, paging reports everything as loaded and page replies are discarded.
 * Replies arrive through the receiver's Handler, which is made on the thread that builds the view.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.SearchPeopleTagContentAdaptor;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.ChatInviteUser;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "People" tab of the search screen. Without search text it pages through the people list; with
 * text it shows the matching people instead, and clearing the text brings the paged list back. A
 * tap on a person opens the profile (done by the adapter).
 */
public class TagPeopleFragment extends Fragment implements ServiceResultReceiver.Receiver,
        PostThumbImageClickListener, Paginate.Callbacks {

    private static final String TAG = "SEARCH_FEED";
    private static final int REQUEST_PEOPLE_LIST = 203;
    private static final int REQUEST_PEOPLE_SEARCH = 208;
    /**
     * Page size, and also the cut-off that marks the last page in handlePeoplePage.
     */
    private static final int LOAD_LIMIT = 20;
    private static final String SEARCH_LIMIT = "0,100";

    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    private RecyclerView recyclerViewPeople;
    private AvatarTextView txtViewInvalidSearch;
    private SearchPeopleTagContentAdaptor peopleAdapter;
    private ServiceResultReceiver mReceiver;
    private Paginate paginate;
    private String userId;
    /**
     * Offset of the next page: the number of people added by paging so far.
     */
    private int itemsAddPagination = 0;
    /**
     * Set by onLoadMore and cleared by a page reply or by any failure. Paginate reads it through
     * isLoading.
     */
    private boolean loading = false;
    private boolean isAllDataLoaded = false;
    private boolean isSearchQueried = false;
    /**
     * Raised before each search; a search reply counts only if its id equals the current value.
     */
    private int lastSearchRequestId = REQUEST_PEOPLE_SEARCH;
    private String searchString = "";

    public static TagPeopleFragment newInstance(String userId) {
        TagPeopleFragment tagPeopleFragment = new TagPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        tagPeopleFragment.setArguments(bundle);
        return tagPeopleFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
        }
        if (userId == null) {
            userId = new PreferenceStore(getActivity()).getUserID();
        }
        View view = inflater.inflate(R.layout.activity_search_tag, container, false);
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        txtViewInvalidSearch = (AvatarTextView) view.findViewById(R.id.txtViewInvalidSearch);

        peopleAdapter = new SearchPeopleTagContentAdaptor(getActivity(), this, userId);
        // Starts empty, so the first page reply has a list to add to.
        peopleAdapter.setPostList(new ArrayList<ChatInviteUser>());
        recyclerViewPeople = (RecyclerView) view.findViewById(R.id.recyclerViewSearchFeed);
        recyclerViewPeople.setHasFixedSize(true);
        recyclerViewPeople.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerViewPeople.getItemAnimator().setChangeDuration(0);
        recyclerViewPeople.setAdapter(peopleAdapter);

        // Paginate drives this fragment's onLoadMore, isLoading and hasLoadedAllItems.
        paginate = Paginate.with(recyclerViewPeople, this)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .build();
        return view;
    }

    @Override
    public void onLoadMore() {
        loading = true;
        // The offset grows with each page. The first call sends "0,20"; after one full page it
        // sends "20,20".
        requestPeople("", itemsAddPagination + "," + LOAD_LIMIT, REQUEST_PEOPLE_LIST);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Paging is off while search results are shown.
     */
    @Override
    public boolean hasLoadedAllItems() {
        // For example, during a search this is true even though more pages exist, so no page is
        // requested.
        return isAllDataLoaded || isSearchQueried;
    }

    /**
     * Called by the host with the text of its search box.
     */
    public void onSearchQueryAction(String query) {
        // Before the view exists, only the text is stored; nothing is requested for it when the
        // view is built.
        searchString = query == null ? "" : query.trim();
        if (peopleAdapter == null) {
            return;
        }
        if (searchString.isEmpty()) {
            isSearchQueried = false;
            peopleAdapter.resetData();
            // The no-results text appears only if paging finished and found nobody.
            showEmptyText(peopleAdapter.getItemCount() == 0 && isAllDataLoaded);
            paginate.setHasMoreDataToLoad(!isAllDataLoaded);
        } else {
            isSearchQueried = true;
            // Paging is switched off for as long as search results are shown.
            paginate.setHasMoreDataToLoad(false);
            braraNoLoadingIndicatorView.smoothToShow();
            // Pre-incrementing gives each search a new id, so a slower reply to an earlier search
            // fails the id check in onReceiveResult.
            requestPeople(searchString, SEARCH_LIMIT, ++lastSearchRequestId);
        }
    }

    private void requestPeople(String search, String limit, int requestId) {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            request.put("search", search);
            request.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches onReceiveResult through mReceiver, where requestId tells page replies
        // and search replies apart.
        ApiRequest.getsInstance().callApi(request, Webservices.INVITE_GET_FRIENDS, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (getActivity() == null || peopleAdapter == null) {
            return;
        }
        // The spinner is hidden for any result, including replies that are dropped below.
        braraNoLoadingIndicatorView.smoothToHide();
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                String status = "0";
                try {
                    status = new JSONObject(result).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A status other than "1", or a result that is not JSON, gives an empty list. For
                // a page, that ends paging.
                ArrayList<ChatInviteUser> people = "1".equals(status) ? Parser.getChatUserListFromJson(result) : new ArrayList<ChatInviteUser>();
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                if (requestId == REQUEST_PEOPLE_LIST) {
                    handlePeoplePage(people);
                } else if (requestId == lastSearchRequestId && isSearchQueried) {
                    peopleAdapter.addSearchList(people);
                    showEmptyText(people.isEmpty());
                }
                break;
            case 2:
                // The error carries no request id: while search results are shown the paged list
                // is left as it is, so clearing the search asks for its pages again.
                loading = false;
                // Outside search mode, a failure ends paging for good, so no further page is
                // requested.
                if (!isSearchQueried) {
                    isAllDataLoaded = true;
                    paginate.setHasMoreDataToLoad(false);
                }
                break;
        }
    }

    /**
     * A page shorter than LOAD_LIMIT is the last one. A page that arrives while search results are
     * shown is dropped and asked for again once the search is cleared.
     */
    private void handlePeoplePage(ArrayList<ChatInviteUser> people) {
        // Cleared even when the page is dropped, so Paginate can request again later.
        loading = false;
        if (isSearchQueried) {
            return;
        }
        // The offset advances only by the number of people actually added.
        itemsAddPagination += people.size();
        // A full page of 20 keeps paging; a page of 7 ends it.
        if (people.size() < LOAD_LIMIT) {
            isAllDataLoaded = true;
        }
        peopleAdapter.add(people);
        showEmptyText(peopleAdapter.getItemCount() == 0 && isAllDataLoaded);
        // isSearchQueried is false at this point, so this follows isAllDataLoaded alone.
        paginate.setHasMoreDataToLoad(!hasLoadedAllItems());
    }

    private void showEmptyText(boolean isEmpty) {
        // The list and the no-results text always get opposite visibility.
        txtViewInvalidSearch.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerViewPeople.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onThumbImageSelected(VideoFeedObject videoFeedObject, int position) {
        // Opens ARVideoViewActivity with the tapped feed object as the extra "video_feed_object".
        Intent intent = new Intent(getActivity(), ARVideoViewActivity.class);
        intent.putExtra("video_feed_object", videoFeedObject);
        startActivity(intent);
    }
}
