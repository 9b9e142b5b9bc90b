/*
 * Lists the users who liked one video post, 20 at a time, with optional server-side search.
 * Paginate drives loading through onLoadMore, isLoading and hasLoadedAllItems. onLoadMore sends a
 * request whose "limit" is "offset,20", built from itemsAddPagination, and moves that offset
 * forward by 20 before the reply arrives. Replies return in onReceiveResult under
 * LIKED_USERS_REQ_ID: status 1 appends rows, to the search list while a search is active, and
 * status 0 ends pagination. A failure reply rolls the offset back. Submitting a query resets
 * offset and page and loads the first filtered page, while clearing or closing the search calls
 * resetUserListData.
 */
package com.brarano.avmessage.VideoFeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.VideoLikedUsersAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoLikedUser;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLikedUsersActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver, Paginate.Callbacks,
        VideoLikedUsersAdapter.ProfileClickListener {

    RecyclerView likedUsersRecyclerView;
    private VideoLikedUsersAdapter videolikedUserAdapter;
    View parent;
    SearchView searchView;
    private ImageView searchViewCloseImage;
    private String postId;
    /**
     * Raw like_count extra, shown in the header; "12" becomes "12 " followed by the likes string.
     */
    private String likeCountStr;
    AvatarTextView headerTittleTxt;

    private ServiceResultReceiver mReceiver;

    private static final String TAG = "VIDEO_LIKED";
    /**
     * Request id for liker pages; onReceiveResult dispatches on it.
     */
    private static final int LIKED_USERS_REQ_ID= 900;
    private static final String SEARCH_LIKED_USERS = "Search ";
    /**
     * Page size, and also the step by which itemsAddPagination moves forward on each load and back
     * on a failed one.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Span size that setUpPagination reports for the loading row.
     */
    private static final int GRID_SPAN = 3;

    /**
     * Cleared when a page comes back with status 0; while it is false, onLoadMore sends nothing.
     */
    private boolean isDataAvailable = true;
    /**
     * True from onLoadMore until a reply or failure arrives, and reported to Paginate through
     * isLoading.
     */
    private boolean loading = false;
    /**
     * Number of pages requested in the current listing. It is 1 right after a search is submitted,
     * which onReceiveResult uses to spot an empty search.
     */
    private int page = 0;

    /**
     * Passed to Paginate as its loading trigger threshold.
     */
    protected int threshold = 15;
    /**
     * hasLoadedAllItems turns true only when page equals this value.
     */
    protected int totalPages = 1000;
    /**
     * Passed to Paginate as a value at build time, so later changes to this field do not reach the
     * built instance.
     */
    protected boolean addLoadingRow = false;
    protected boolean customLoadingListItem = true;
    /**
     * Start offset of the next request; it already points past the request in flight.
     */
    private int itemsAddPagination = 0;
    /**
     * Chooses addSearchList over add for incoming pages, and lets an empty first page undo the
     * search.
     */
    boolean isSearchDataRequested = false;
    /**
     * Sent as the "search" field of every request; it is empty when not searching.
     */
    private String searchString = "";
    ArrayList<VideoLikedUser> likedUsersList = new ArrayList<>();
    private Paginate paginate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_liked_users);
        parent = findViewById(R.id.layoutVideoLiked);

        setUpHeaderLayout();
        headerTittleTxt = (AvatarTextView) findViewById(R.id.txtHeaderTittle);
        setUICOmponents();
        // With focus cleared and the soft input mode set to hidden, the keyboard stays closed when
        // the screen opens.
        searchView.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras are optional; without post_id, onLoadMore never sends a request.
        if (bundle != null) {
            if (intent.hasExtra("post_id")) {
                postId = bundle.getString("post_id");
            }
            if (intent.hasExtra("like_count")) {
                likeCountStr = bundle.getString("like_count");
            }
        }
        String count = likeCountStr + (" ") + (getResources().getString(R.string.likes));
        headerTittleTxt.setText(count);
        // Builds a new Paginate now that postId is known; it replaces the instance made in
        // setUICOmponents.
        setUpPagination();
    }

    private void setUICOmponents(){
        likedUsersRecyclerView = (RecyclerView) findViewById(R.id.liked_users_recyclerview);
        videolikedUserAdapter = new VideoLikedUsersAdapter(this, this);
        likedUsersRecyclerView.setAdapter(videolikedUserAdapter);
        likedUsersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchView = (SearchView) findViewById(R.id.searchView);
        searchViewCloseImage = (ImageView) findViewById(R.id.search_close_btn);
        searchView.setQueryHint(SEARCH_LIKED_USERS);

        setUpPagination();

        searchView.clearFocus();

        searchView.setQueryHint("Search");
        searchViewCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the query text without submitting it.
                searchView.setQuery("", false);
            }
        });

        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting starts a fresh search with offset 0, page 0 and isDataAvailable true.
                // The direct onLoadMore call then sends "0,20" with the query and sets page to 1.
                isSearchDataRequested = true;
                searchString = s;
                itemsAddPagination = 0;
                page = 0;
                isDataAvailable = true;
                Log.d(TAG, "SS " + searchString);
                onLoadMore();
                // Returning false leaves the default SearchView submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, "onText " + searchString);
                // An emptied search box shows every liker again.
                if(s.equals("") || s.length() == 0)
                    resetUserListData();
                return false;
            }
        });
        // Closing the search view drops the filter, just like emptying the text does.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d(TAG, "onclose " + searchString);
                resetUserListData();
                return false;
            }
        });
    }

    /**
     * Returns the screen to the unfiltered state. The offset goes back to 0; page is not touched here.
     */
    private void resetUserListData() {
        searchString = "";
        itemsAddPagination = 0;
        isSearchDataRequested = false;
        isDataAvailable = true;
        videolikedUserAdapter.resetData();
    }

    private void setUpHeaderLayout(){
        ApplicationUtilities.extendViewClickArea(VideoLikedUsersActivity.this, (ImageButton) findViewById(R.id.imgBtnHeaderBack), parent);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setUpPagination() {
        // Paginate calls back into this activity. The loading row comes from
        // CustomLoadingListItemCreator because customLoadingListItem is true.
        paginate = Paginate.with(likedUsersRecyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .setLoadingListItemSpanSizeLookup(new LoadingListItemSpanLookup() {
                    @Override
                    public int getSpanSize() {
                        return GRID_SPAN;
                    }
                })
                .build();

    }

    public void onHeaderBackClick(View view){
        finish();
    }

    @Override
    public void onUserProfileClicked(String userId, String userName, String profilePicUrl) {
        Intent viewProfileIntent = new Intent(this, UserProfileActivity.class);
        viewProfileIntent.putExtra("user_id", userId);
        viewProfileIntent.putExtra("user_name", userName);
        viewProfileIntent.putExtra("profile_pic_url", profilePicUrl);
        startActivity(viewProfileIntent);
        // Zero animation resources make the profile screen appear without a transition.
        overridePendingTransition(0, 0);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle bundle) {
        switch (resultCode) {
            case 1:
                String resultJson = bundle.getString("result");
                JSONObject jObject;
                // Defaults to "0", so a reply that fails to parse is treated as the end of the
                // data.
                String status = "0";
                try {
                    jObject = new JSONObject(resultJson);
                    status = jObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + resultJson);
                int requestId = Integer.valueOf(bundle.getString("requestId"));
                switch (requestId) {
                    // Request 617 only has its status logged.
                    case 617:
                        ApplicationUtilities.monitor(TAG + " " + "Unfreind -" + status);
                        break;
                    case LIKED_USERS_REQ_ID:
                        // Status 0 means there is nothing more, so pagination stops. When this was
                        // the first page of a search (page 1), the search is undone, the box is
                        // emptied and a "No results found." toast appears.
                        if (status.equals("0")) {

                            isDataAvailable = false;
                            paginate.setHasMoreDataToLoad(false);
                            ApplicationUtilities.monitor(TAG + " addPaginationList - failure " + isLoading() + " " + page);
                            if(isSearchDataRequested && page==1){
                                searchString = "";
                                isSearchDataRequested = false;
                                videolikedUserAdapter.resetData();
                                searchView.setQuery("", false);
                                searchView.clearFocus();
                                ApplicationUtilities.showToast(this, "No results found.", Toast.LENGTH_SHORT);
                            }

                            loading = false;
                            // The page count starts again from 0 for whichever listing comes next.
                            page = 0;
                        } else if (status.equals("1")) {

                            // Search pages go to the adapter through addSearchList; unfiltered
                            // pages go through add.
                            likedUsersList = Parser.parseLikedUsers(resultJson);
                            if(isSearchDataRequested)
                                videolikedUserAdapter.addSearchList(likedUsersList);
                            else
                                videolikedUserAdapter.add(likedUsersList);
                            loading = false;
                            Log.d(TAG, "SIXE " + likedUsersList.size()+" "+itemsAddPagination);
                        }

                        break;
                }
                break;
            case 2:
                // A failed request rolls the offset back one page so the next onLoadMore asks for
                // the same range. After a request at offset 40 the counter stands at 60, and this
                // returns it to 40.
                if (loading) {
                    loading = false;
                    itemsAddPagination -= LOAD_LIMIT;
                }
                // The error text from the service is shown as a toast.
                String text = bundle.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The first Paginate is built in setUICOmponents before onCreate reads post_id. Any load
        // asked for before then is dropped here.
        if(postId == null)
            return;
        Log.d(TAG, "on LoadMore " + searchString + isDataAvailable);
        if (isDataAvailable) {
            // page counts requests, not replies, so it rises before the reply arrives.
            page++;

            Log.d(TAG, "on LoadMore IN " + searchString);

            loading = true;
            addLoadingRow = true;
            // Requests at the current offset and then moves the offset forward at once. The first
            // call asks for "0,20" and leaves 20; the next asks for "20,20".
            getLikedUsers(itemsAddPagination);

            itemsAddPagination = itemsAddPagination + LOAD_LIMIT;
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With totalPages at 1000, this turns true only after 1000 page requests in one listing,
        // since page returns to 0 on a status 0 reply.
        return page == totalPages;
    }

    private void getLikedUsers(int startCount){
        // A start of 40 gives the limit "40,20".
        String limit = String.valueOf(startCount) + "," + LOAD_LIMIT;
        JSONObject likedUsersObject = new JSONObject();
        try {
            likedUsersObject.put("post_id", postId);
            likedUsersObject.put("search", searchString);
            likedUsersObject.put("limit", limit);
            likedUsersObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor(TAG + "obj " + likedUsersObject.toString());

        requestWebservice(likedUsersObject, LIKED_USERS_REQ_ID, Webservices.VIDEO_FEED_POST_LIKED_USERS_URL);
    }

    private void requestWebservice(JSONObject jsonObject, int requestId, String url) {
        // A new receiver for each request; replies return through onReceiveResult.
        mReceiver= new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, url, requestId, mReceiver);
    }

    /**
     * Supplies the row Paginate shows while loading, inflated from custom_loading_list_item.
     * Binding changes nothing, so the text from the layout stays.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);

            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
        }
    }

    /**
     * Holder for the loading row, keeping its tv_loading_text view.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }
}
