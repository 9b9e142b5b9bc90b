/*
 * Shows one tab of a user's people lists (following, followers, friends or blocked users) in a
 * RecyclerView, loads it page by page from the web service, and lets the user unfriend, block or
 * open a profile from a row. onLoadMore picks a request from attributeType, requestWebservice
 * sends it with a ServiceResultReceiver, and onReceiveResult routes the reply by request code into
 * UserPeopleContentAdapter. The paging state (page, loading, itemsAddPagination), the search flags
 * and arrayListIndex are shared across these callbacks. Typing in the search box only filters rows
 * the adapter already holds; it does not start a new request.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.UserPeopleContentAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.Model.FollowObject;
import com.brarano.avmessage.Model.Group;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.callback.ProfilePeopleActionListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPeopleContentFragment extends Fragment implements ServiceResultReceiver.Receiver, Paginate.Callbacks, ProfilePeopleActionListener {

    private static final String TAG = "PEOPLE";
    private static final int GRID_SPAN = 3;
    /**
     * Number of rows asked for in each page request; it is also the step by which the request
     * offset itemsAddPagination moves.
     */
    private static final int LOAD_LIMIT = 1000;

    private static final String APIKEY = "YOUR_API_KEY";

    // request codes passed to the web service and returned with the result
    private static final int VIDEO_FEED_BLOCK_USER = 113;
    private static final int GET_FOLLOWING_LIST = 604;
    private static final int GET_FRIENDS_LIST = 606;
    private static final int BLOCKED_USER = 616;
    private static final int UN_FREIND_REQUEST = 617;

    private RecyclerView userPeopleContentRecyclerView;
    private UserPeopleContentAdapter userPeopleContentAdapter;
    private ServiceResultReceiver mReceiver;

    private PreferenceStore preferenceStore;

    private ArrayList<FollowObject> userFollowList = new ArrayList<>();
    private ArrayList<Group> userGroupList = new ArrayList<>();
    List<VideoFeedObject> userListObject = Collections.emptyList();

    /**
     * Arguments go into the fragment's Bundle so that they are still there if Android recreates
     * the fragment. onCreateView reads them back under the same two keys.
     */
    public static UserPeopleContentFragment newInstance(String attributeType, String otherUserId)
    {
        UserPeopleContentFragment fragment = new UserPeopleContentFragment();
        Bundle argsBundle = new Bundle();
        argsBundle.putString("attribute_name", attributeType);
        argsBundle.putString("Other_user", otherUserId);
        fragment.setArguments(argsBundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        preferenceStore = new PreferenceStore(getActivity());
        // The signed-in user's id; it is the from/owner id in every request this fragment builds.
        userId = preferenceStore.getUserID();

        // With no arguments, attributeType and otherUserId stay null. No list request matches a
        // null type, and onStop calls equals on attributeType.
        if (getArguments() != null)
        {
            attributeType = getArguments().getString("attribute_name");
            otherUserId = getArguments().getString("Other_user");
        }

        View view = inflater.inflate(R.layout.fragment_user_content, container, false);

        userPeopleContentRecyclerView = (RecyclerView) view.findViewById(R.id.user_content_recyclerview);

        // The fragment passes itself as the row action listener, so taps on rows come back through
        // userChoosen.
        userPeopleContentAdapter = new UserPeopleContentAdapter(getActivity(), attributeType, otherUserId, this);
        userPeopleContentRecyclerView.setAdapter(userPeopleContentAdapter);

        userPeopleContentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Pagination is set up after the adapter and layout manager are attached, because it binds
        // to this RecyclerView.
        setUpPagination();

        searchBox = (AvatarEditTextView) view.findViewById(R.id.search_box);
        setUpSearchView();

        return view;
    }

    private void setUpSearchView() {
        // Builds the hint from the search prefix string and the tab name, for example the prefix
        // followed by "Friends".
        searchBox.setHint(getResources().getString(R.string.txtSearchPrefix) + " " + attributeType);

        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                // Returning false leaves the touch unconsumed, so the EditText still does its own
                // focus and cursor handling after being made focusable.
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userPeopleContentAdapter!=null) {
                    // Filters the rows the adapter already holds on every keystroke; searchString
                    // and the server request are not changed here.
                    userPeopleContentAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Gives the adapter's item count, or 0 before the view and adapter exist. onStop reports this
     * value for the Friends tab.
     */
    public int getListCount() {
        if (userPeopleContentRecyclerView != null && userPeopleContentRecyclerView.getAdapter() != null) {
            return userPeopleContentRecyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetSearchOption();
    }

    private void resetSearchOption() {
        searchString = "";
        isSearchDataRequested = false;
        // adapter is assigned in onCreateView, which runs before onResume, so it is set by this
        // point.
        userPeopleContentAdapter.resetData();
    }

    private void setUpPagination() {
        // Paginate calls onLoadMore when the list nears its end, as long as isLoading and
        // hasLoadedAllItems both return false. The loading row spans GRID_SPAN cells. The custom
        // creator is used only when customLoadingListItem is true.
        paginate = Paginate.with(userPeopleContentRecyclerView, this)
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

    /**
     * Row offset of the next page. onLoadMore sends the current value and then adds LOAD_LIMIT, so
     * the offsets go 0, 1000, 2000.
     */
    private int itemsAddPagination = 0;
    private int tempItemsAddPagination = 0;

    @Override
    public void userChoosen(String type, String groupUsers, int arrayListIndexFromList, FollowObject userObject) {

        // Saved so that a later block or unfriend result removes the row that was tapped. Only the
        // most recent choice is kept.
        arrayListIndex = arrayListIndexFromList;
        // Friends and Blocked User rows start a server action unless groupUsers is "UserProfile".
        // Every other case opens that user's profile screen.
        if (type.equals("Friends") && groupUsers != "UserProfile") {
            unFreind(userObject.getUserId());

        } else if (type.equals("Blocked User") && groupUsers != "UserProfile") {
            blockUser("U",userObject.getUserId());

        } else {
            viewOtherUserProfile(userObject.getUserId(), userObject.getUserProfilePicture(), userObject.getUserName(), userObject.getUserBlockedStatus(), userObject.getUserFreindStatus());

        }

    }

    /**
     * Sends a block request whose reply comes back as VIDEO_FEED_BLOCK_USER. The type value goes
     * to the server unchanged. If a put fails, the error is logged and whatever fields were
     * already set are still sent.
     */
    private void blockUser(String type, String otherUserId) {

        JSONObject userProfileBlockUserObj = new JSONObject();
        try {
            userProfileBlockUserObj.put("from_user", userId);
            userProfileBlockUserObj.put("to_user", otherUserId);
            userProfileBlockUserObj.put("type", type);
            userProfileBlockUserObj.put("apikey", APIKEY);
        } catch (JSONException e) {
            ApplicationUtilities.monitor("USER_PROFILE" + e.toString());
        }
        ApplicationUtilities.monitor("UserProfile blockUserObject " + userProfileBlockUserObj.toString());

        requestWebservice(userProfileBlockUserObj, VIDEO_FEED_BLOCK_USER, Webservices.VIDEO_FEED_BLOCK_USER_URL);
    }

    private void viewOtherUserProfile(String userId, String profilePicUrl, String name, String profileBlockedStatus, String profileReqAcceptStatus) {

        Intent userProfileIntent = new Intent(getActivity(), UserProfileActivity.class);

        userProfileIntent.putExtra("user_id", userId);
        userProfileIntent.putExtra("profile_pic_url", profilePicUrl);
        userProfileIntent.putExtra("user_name", name);
        userProfileIntent.putExtra("blocked_status", profileBlockedStatus);
        userProfileIntent.putExtra("freindship_status", profileReqAcceptStatus);
        startActivity(userProfileIntent);
        // Replaces the default activity transition with the slide-up animation. This must come
        // right after startActivity.
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Maps the tab name to a request. Following and Follower use the same request code and URL and
     * differ only in the "type" field. An unknown name sends nothing, so loading stays true.
     */
    private void ManageUserPeeopleContents(String attributeType, int itemsAddPagination) {

        switch (attributeType) {
            case "Following":
                getRelationShipData(itemsAddPagination, "following", GET_FOLLOWING_LIST, Webservices.USER_FOLLOWERS_CONTENT_REQUEST_URL);
                break;
            case "Follower":
                getRelationShipData(itemsAddPagination, "follower", GET_FOLLOWING_LIST, Webservices.USER_FOLLOWERS_CONTENT_REQUEST_URL);
                break;
            case "Friends":
                getFriendsData(itemsAddPagination, GET_FRIENDS_LIST, Webservices.USER_FRIENDS_CONTENT_REQUEST_URL);
                break;
            case "Blocked User":
                getCollabrativeData(itemsAddPagination, BLOCKED_USER, Webservices.BLOCKED_USER_REQUEST_URL);
                break;

        }
    }

    /**
     * The reply arrives as UN_FREIND_REQUEST. onReceiveResult then removes the row at
     * arrayListIndex without checking the status.
     */
    private void unFreind(String otherUserId) {

        JSONObject unFreindDataObject = new JSONObject();
        try {
            unFreindDataObject.put("from_id", userId);
            unFreindDataObject.put("to_id", otherUserId);
            unFreindDataObject.put("apikey", APIKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("PEOPLE UserProfile unFreindData " + attributeType + unFreindDataObject.toString());
        requestWebservice(unFreindDataObject, UN_FREIND_REQUEST, Webservices.UN_FREIND_REQUEST_URL);

    }

    private void getRelationShipData(int itemsAddPagination, String relation, int followerCode, String url) {

        // The limit field has the form "offset,count". For example, the third page sends
        // "2000,1000".
        String paginationLimit = String.valueOf(itemsAddPagination) + "," + LOAD_LIMIT;
        JSONObject relationShipObject = new JSONObject();
        try {
            relationShipObject.put("user_id", userId);
            relationShipObject.put("search", searchString);
            relationShipObject.put("type", relation);
            relationShipObject.put("limit", paginationLimit);
            relationShipObject.put("apikey", APIKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("PEOPLE  getRelationShipData " + attributeType + relationShipObject.toString());
        requestWebservice(relationShipObject, followerCode, url);
    }

    private void getCollabrativeData(int itemsAddPagination, int followerCode, String url) {

        String paginationLimit = String.valueOf(itemsAddPagination) + "," + LOAD_LIMIT;

        JSONObject relationShipObject = new JSONObject();
        try {
            relationShipObject.put("user_id", userId);
            relationShipObject.put("search", searchString);
            relationShipObject.put("limit", paginationLimit);
            relationShipObject.put("apikey", APIKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("PEOPLE UserProfile getRelationShipData " + attributeType + relationShipObject.toString());
        requestWebservice(relationShipObject, followerCode, url);
    }

    /**
     * Uses otherUserId when the screen shows another user's friends, and the signed-in user's own
     * id otherwise.
     */
    private void getFriendsData(int itemsAddPagination, int followerCode, String url) {
        String paginationLimit = String.valueOf(itemsAddPagination) + "," + LOAD_LIMIT;

        JSONObject friendsDataObject = new JSONObject();
        try {
            ApplicationUtilities.monitor(TAG + userId + otherUserId);
            if (otherUserId != null) {
                friendsDataObject.put("user_id", otherUserId);
            } else {
                friendsDataObject.put("user_id", userId);
            }
            friendsDataObject.put("search", searchString);
            friendsDataObject.put("limit", paginationLimit);
            friendsDataObject.put("apikey", APIKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("PEOPLE UserProfile getFriendsData " + attributeType + friendsDataObject.toString());
        requestWebservice(friendsDataObject, followerCode, url);
    }

    private void requestWebservice(JSONObject userFollowersData, int code, String url) {
        // A new receiver is made for each request. Its Handler is tied to the calling thread's
        // Looper, so onReceiveResult runs on the thread that made the request. The call is skipped
        // when the fragment has no activity.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        if (getActivity() != null) {
            ApiRequest.getsInstance().callApi(userFollowersData, url, code, mReceiver);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {

            // Result code 1 means a reply was received. The body's "status" is read as a string,
            // and if the body fails to parse, errorStatus stays "0" and is treated as "no data".
            case 1:
                String resultString = resultData.getString("result");
                String errorStatus = "0";
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    errorStatus = resultJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApplicationUtilities.monitor("PEOPLE " + resultString);

                //to check request code
                int requestCode = Integer.valueOf(resultData.getString("requestId"));

                switch (requestCode) {

                    case VIDEO_FEED_BLOCK_USER:
                        // A block removes the row only when status is "1". Otherwise the message
                        // carried in EXTRA_TEXT is shown.
                        if (errorStatus.equals("1")) {

                            userPeopleContentAdapter.removeUser(arrayListIndex);

                        } else {
                            String toastResult = resultData.getString(Intent.EXTRA_TEXT);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), toastResult, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case BLOCKED_USER:
                    case GET_FRIENDS_LIST:
                    // The list request codes, 605 among them, share one handler: "0" ends paging,
                    // and "1" parses the rows and appends them.
                    case 605:
                    case GET_FOLLOWING_LIST:
                        if (errorStatus.equals("0")) {

                            ApplicationUtilities.monitor(TAG + " addPaginationList - failure " + isLoading() + " " + page);
                            // no data from the backend: stop pagination; a first-page search with no
                            // results falls back to the unfiltered list
                            if (isSearchDataRequested && page == 1) {
                                searchString = "";
                                isSearchDataRequested = false;
                                userPeopleContentAdapter.resetData();
                                ApplicationUtilities.showToast(getActivity(), "No results found.", Toast.LENGTH_SHORT);
                            }

                            // After unbind, Paginate makes no more onLoadMore calls. Resetting
                            // page to 0 keeps hasLoadedAllItems false.
                            if (paginate != null) {
                                paginate.unbind();
                            }
                            loading = false;
                            page = 0;

                        } else if (errorStatus.equals("1")) {
                            loading = false;
                            userFollowList = Parser.parseFollowObjectJson(resultString);
                            // isSearchDataRequested decides whether rows go into the adapter's
                            // search list or its main list.
                            if (isSearchDataRequested) {
                                userPeopleContentAdapter.addSearchList(userFollowList);
                            } else {
                                userPeopleContentAdapter.add(userFollowList);
                            }
                        }
                        break;

                    case UN_FREIND_REQUEST:
                        userPeopleContentAdapter.removeUser(arrayListIndex);
                        ApplicationUtilities.monitor("PEOPLE Unfreind -" + errorStatus);
                        break;
                }

                break;
            // Result code 2 means the request failed. If a page was loading, the offset is moved
            // back by LOAD_LIMIT so the next onLoadMore asks for the same range again. For
            // example, after the first page fails, 1000 goes back to 0.
            case 2:
                if (loading) {
                    loading = false;
                    itemsAddPagination -= LOAD_LIMIT;
                }
                if (resultData != null) {
                    String failureResultString = resultData.getString(Intent.EXTRA_TEXT);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), failureResultString, Toast.LENGTH_SHORT).show();
                    }

                }

                break;
        }

    }


    /**
     * Guards onLoadMore. When false, that call does nothing and loading is not set.
     */
    private boolean isDataAvailable = true;

    @Override
    public void onLoadMore() {
        ApplicationUtilities.monitor("PEOPLE onLoadMore");
        if (isDataAvailable) {
            // page counts requested pages and is compared with totalPages. loading stays true
            // until a reply or a failure clears it.
            page++;
            loading = true;
            // The request uses the offset from before the increment, so the first call asks for
            // "0,1000".
            ManageUserPeeopleContents(attributeType, itemsAddPagination);
            itemsAddPagination += LOAD_LIMIT;
        }

    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Returns true only when page equals totalPages exactly, which is 100 here.
        return page == totalPages;
    }

    private Paginate paginate;
    private EditText searchEditText;
    private Handler handler;

    private boolean loading = false;
    private int page = 0;
    /**
     * Sets how near the end of the list the user must scroll before Paginate calls onLoadMore.
     */
    protected int threshold = 15;
    protected int totalPages = 100;
    protected int itemsPerPage = 15;
    protected long networkDelay = 2000;
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Chooses between addSearchList and add for incoming rows, and with page == 1 allows the
     * empty-result fallback.
     */
    boolean isSearchDataRequested = false;
    /**
     * Sent as the "search" field of every list request. onResume and the empty-search fallback set
     * it back to "".
     */
    private String searchString = "";

    @Override
    public void onStart() {
        super.onStart();

        // Starts a screen-tracking session named after the tab, for example "Friends".
        BraranoAppSee.getInstance().startScreen(getActivity(), attributeType);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the Friends tab reports its row count, sent as a string under "user_count". onStop
        // calls equals on attributeType, so attributeType must not be null here.
        if (attributeType.equals("Friends")) {
            HashMap<String,Object> freindsCountMap = new HashMap<String, Object>();
            freindsCountMap.put("user_count", ""+getListCount());
            BraranoAppSee.getInstance().addEvent("friends_count",freindsCountMap);
        }
    }

    SearchView searchView;
    AvatarEditTextView searchBox;
    String userId;
    String attributeType;
    ImageView searchViewCloseImage = null;
    private String otherUserId = null;

    /**
     * Holder for the custom loading row; it keeps the text view found in custom_loading_list_item.
     */
    static class VH extends RecyclerView.ViewHolder {

        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }

    }

    /**
     * Builds the loading row used when customLoadingListItem is true. On each bind it shows how
     * many items the adapter currently holds.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", userPeopleContentAdapter.getItemCount()));
        }
    }

    /**
     * Adapter row index of the user last chosen in userChoosen. The block and unfriend result
     * handlers read it to decide which row to remove.
     */
    private int arrayListIndex;


}
