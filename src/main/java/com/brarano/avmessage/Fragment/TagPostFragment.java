/*
 * Shows a three-column grid of tagged video posts loaded page by page, and opens a tapped post in
 * a video viewer. Paginate watches the RecyclerView and calls onLoadMore, which asks
 * VideoFeedJsonRequest for LOAD_LIMIT items at the offset in itemsAddPagination and then advances
 * that offset. The reply returns through the ServiceResultReceiver to onReceiveResult, which
 * parses it, fills the adapter and sets the loading and end-of-data flags that Paginate reads
 * through isLoading and hasLoadedAllItems. onSearchQueryAction resets the offset and flags and
 * empties the adapter, so paging restarts for the new search string.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.SearchPostTagContentAdaptor;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.VideoFeed.VideoSearchResultActivity;
import com.brarano.avmessage.callback.PostThumbImageClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the reply receiver, the thumbnail click listener and the Paginate callback;
 * onCreateView and setUpPagination wire all three roles to it.
 */
public class TagPostFragment extends Fragment implements ServiceResultReceiver.Receiver, PostThumbImageClickListener, Paginate.Callbacks {

    private static int arrayListIndex;
    private static final String TAG = "SEARCH_FEED";
    /**
     * Page size and offset step. The first-page checks in onReceiveResult compare
     * itemsAddPagination with it.
     */
    private static final int LOAD_LIMIT = 50;
    private static final int GRID_SPAN = 3;
    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    RecyclerView recyclerViewSearchFeed;
    ArrayList<VideoFeedObject> tagArrayList = new ArrayList<>();

    private boolean isSearchQueried = false;
    ServiceResultReceiver mReceiver;
    SearchPostTagContentAdaptor searchVideoFeedAdapter;
    /**
     * Sent as the feed type with every page request.
     */
    private String FEED_TYPE = "popular";
    String userId;
    private boolean isAllDataLoaded = false;
    private boolean loading = false;
    private int page = 0;
    /**
     * Sent with every page request, so pages loaded before any search carry an empty search
     * string.
     */
    private String searchString = "";
    private Paginate paginate;
    /**
     * The minimum number of items between the last visible item and the bottom
     * of the list to call {@link Paginate.Callbacks#onLoadMore()}.
     */
    protected int threshold = 40;

    protected int totalPages = 100;

    protected boolean addLoadingRow = true;

    /**
     * If true, a custom {@link LoadingListItemCreator} will be set.
     */
    protected boolean customLoadingListItem = false;
    private CircularProgressBar circularProgressBar;
    /**
     * Offset of the next page to request, and always one page ahead of the reply being handled: 0
     * is requested, the offset becomes 50, and the reply for offset 0 then sees 50.
     */
    private int itemsAddPagination = 0;
    private AvatarTextView txtViewInvalidSearch;

    /**
     * The id is stored in the arguments under "user_id" so it is still there when the fragment is
     * re-created; onCreateView reads it back.
     */
    public static TagPostFragment newInstance(String userID) {
        TagPostFragment tagPostFragment = new TagPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userID);
        tagPostFragment.setArguments(bundle);
        return tagPostFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null)
            userId = getArguments().getString("user_id");
        View view = inflater.inflate(R.layout.activity_search_tag, container, false);
        // new Handler() binds to the looper of the calling thread, the main thread during
        // onCreateView, so replies reach onReceiveResult on that thread and may touch views.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // animated progressbar initialization
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));

        searchVideoFeedAdapter = new SearchPostTagContentAdaptor(getActivity(), this, userId);

        recyclerViewSearchFeed = (RecyclerView) view.findViewById(R.id.recyclerViewSearchFeed);
        recyclerViewSearchFeed.setHasFixedSize(true);
        recyclerViewSearchFeed.setLayoutManager(new GridLayoutManager(getActivity(), GRID_SPAN));
        // A zero change duration stops rows from cross-fading when the adapter reports item
        // changes.
        recyclerViewSearchFeed.getItemAnimator().setChangeDuration(0);
        recyclerViewSearchFeed.setAdapter(searchVideoFeedAdapter);
        txtViewInvalidSearch = (AvatarTextView) view.findViewById(R.id.txtViewInvalidSearch);
        // Shown until the first 9001 reply, which hides it on either status, or a result code 2.
        braraNoLoadingIndicatorView.smoothToShow();
        // Without a "user_id" argument, page requests use the stored user id.
        if (userId == null) {
            PreferenceStore preferenceStore = new PreferenceStore(getActivity());
            userId = preferenceStore.getUserID();
        }
        // Starts in non-search mode, so the first pages are appended without the first-page clear.
        isSearchQueried = false;
        setUpPagination();
        return view;
    }

    private void setUpPagination() {
        paginate = Paginate.with(recyclerViewSearchFeed, this)
                .setLoadingTriggerThreshold(threshold)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .setLoadingListItemSpanSizeLookup(new LoadingListItemSpanLookup() {
                    @Override
                    public int getSpanSize() {
                        // Returning GRID_SPAN makes the loading row fill all three columns instead
                        // of one cell.
                        return GRID_SPAN;
                    }
                })
                .build();
    }

    @Override
    public void onLoadMore() {
        // Load next page of data from the network
        page++;
        loading = true;
        // Worked trace: the first call sends offset 0, the second 50 and the third 100, leaving
        // the offset at 150 after the third.
        VideoFeedJsonRequest.getVideoJsonRequestInstance().getVideoFeeTagdData(getActivity(), mReceiver, userId, itemsAddPagination, searchString, FEED_TYPE);
        // The offset moves when the request is sent, not when the reply arrives; the loading flag
        // set above keeps Paginate from asking again in between.
        itemsAddPagination += LOAD_LIMIT;
    }

    /**
     * True from onLoadMore until a 9001 reply or a result code 2 arrives.
     */
    @Override
    public boolean isLoading() {
        // Indicate whether new page loading is in progress or not
        return loading;
    }

    /**
     * Set true by any 9001 reply whose status is not "1"; onSearchQueryAction clears it.
     */
    @Override
    public boolean hasLoadedAllItems() {
        // Indicate whether all data (pages) are loaded or not
        return isAllDataLoaded;
    }


    /**
     * Holder that keeps the text view of the custom loading row.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Only passed to Paginate when customLoadingListItem is true; otherwise setUpPagination passes
     * null.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            // The bar goes into a fragment field, so onBindViewHolder hides the bar of the most
            // recently inflated loading row.
            circularProgressBar = (CircularProgressBar) view.findViewById(R.id.paginateLoader);
            return new UserFeedContentFragment.VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserFeedContentFragment.VH vh = (UserFeedContentFragment.VH) holder;
            circularProgressBar.setVisibility(View.GONE);
            // Shows the adapter's current count, for example "Total items loaded: 150." after
            // three full pages.
            vh.tvLoading.setText(
                    String.format("Total items loaded: %d.\nLoading more...", searchVideoFeedAdapter.getItemCount()));
        }
    }

    /**
     * Opens the search result screen and passes the title under "post_title".
     */
    private void initSearchResultActivity(String title) {
        Intent intent = new Intent(getActivity(), VideoSearchResultActivity.class);
        intent.putExtra("post_title", title);
        startActivity(intent);
    }

    /**
     * A value that is empty after trimming counts as no search, so later pages append without the
     * first-page clear in onReceiveResult.
     */
    public void onSearchQueryAction(String value) {
        searchString = value;
        itemsAddPagination = 0;
        if (value.trim().isEmpty()) {
            isSearchQueried = false;
        } else {
            isSearchQueried = true;
        }
        // Clearing both flags before the adapter is emptied lets Paginate start the first page of
        // the new query, even if the old query had stopped paging or was mid-load.
        loading = false;
        isAllDataLoaded = false;
        // emptying the adapter makes Paginate ask for the first page of the new query
        searchVideoFeedAdapter.clearData();
        paginate.setHasMoreDataToLoad(true);
    }

    /**
     * Result code 1 carries a JSON reply plus a request id as a string; code 2 carries an error
     * text under Intent.EXTRA_TEXT. Other result codes and request ids are ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String strErrorMessage;
        switch (resultCode) {
            case 1:
                String strResult = resultData.getString("result");
                // Defaults to "0", so a reply that is not JSON or has no status takes the
                // end-of-data branch below.
                String strStatus = "0";
                try {
                    strStatus = new JSONObject(strResult).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor("VIDEO_FEED " + strResult);
                // Only request id 9001 is acted on.
                int nRequestId = Integer.valueOf(resultData.getString("requestId"));
                switch (nRequestId) {
                    case 9001:
                        if (strStatus.equals("1")) {
                            recyclerViewSearchFeed.setVisibility(View.VISIBLE);
                            txtViewInvalidSearch.setVisibility(View.GONE);
                            tagArrayList = Parser.parseVideoFeedJson(strResult);
                            // In non-search mode every page, the first included, is appended;
                            // onSearchQueryAction has already emptied the adapter.
                            if (!isSearchQueried) {
                                searchVideoFeedAdapter.add(tagArrayList);
                            } else {
                                // itemsAddPagination is LOAD_LIMIT only while the offset-0 reply is
                                // handled. So a search clears old rows once, before its first
                                // page, and later pages append.
                                if (itemsAddPagination == LOAD_LIMIT) {
                                    searchVideoFeedAdapter.clearData();
                                }
                                searchVideoFeedAdapter.add(tagArrayList);
                            }
                            braraNoLoadingIndicatorView.smoothToHide();
                            // Re-enabling more data after each successful page keeps paging going
                            // until a reply without status "1" arrives.
                            paginate.setHasMoreDataToLoad(true);
                            loading = false;
                            isAllDataLoaded = false;
                        } else {
                            paginate.setHasMoreDataToLoad(false);
                            loading = false;
                            // Any status other than "1", a parse failure included, stops paging
                            // until the next onSearchQueryAction resets the flags.
                            isAllDataLoaded = true;
                            braraNoLoadingIndicatorView.smoothToHide();
                            // empty result on the first page
                            if (itemsAddPagination == LOAD_LIMIT) {
                                recyclerViewSearchFeed.setVisibility(View.GONE);
                                txtViewInvalidSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                break;
            case 2:
                // Worked trace: after the request at offset 100 the offset is 150, and an error
                // steps it back to 100; Math.max keeps it at 0 when an error arrives while the
                // offset is still 0.
                strErrorMessage = resultData.getString(Intent.EXTRA_TEXT);
                // step back so the failed page is requested again on the next load
                itemsAddPagination = Math.max(0, itemsAddPagination - LOAD_LIMIT);
                loading = false;
                braraNoLoadingIndicatorView.smoothToHide();
                // getActivity() is null once the fragment is detached, so a late error reply shows
                // no toast.
                if (getActivity() != null && strErrorMessage != null) {
                    Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onThumbImageSelected(VideoFeedObject videoFeedObject, int position) {
        // The tapped object is passed to the viewer under "video_feed_object"; this putExtra
        // overload requires it to be Parcelable or Serializable.
        Intent intent = new Intent(getActivity(), ARVideoViewActivity.class);
        intent.putExtra("video_feed_object", videoFeedObject);
        startActivity(intent);
    }
}
