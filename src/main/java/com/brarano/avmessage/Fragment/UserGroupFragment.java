/*
 * Lists the user's groups in a vertical list that loads from the server page by page. It filters
 * the loaded rows as the user types and opens a group screen when a row is chosen. Paginate calls
 * onLoadMore, which builds a JSON body with the user id, search text and an "offset,limit" string,
 * then sends it through ApiRequest with a new ServiceResultReceiver. onReceiveResult turns a
 * request 607 reply into Group objects for the adapter, or stops paging on status "0".
 * itemsAddPagination moves forward LOAD_LIMIT per request and moves back one page when a load
 * fails.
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

import com.brarano.avmessage.Adapter.UserGroupAdapter;
import com.brarano.avmessage.Chat.CreateNewGroupActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.Model.Group;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.callback.UserGroupActionListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the receiver of every API reply, the Paginate callback and the adapter's
 * group-selection listener.
 */
public class UserGroupFragment extends Fragment implements ServiceResultReceiver.Receiver, Paginate.Callbacks, UserGroupActionListener {

    private static final String TAG = "PEOPLE";
    private static final int LOAD_LIMIT = 100;
    private static final int GRID_SPAN = 3;
    /**
     * attributeType comes from the "attribute_name" argument; it is handed to the adapter and
     * appended to the search hint.
     */
    String userId, attributeType;
    private PreferenceStore preferenceStore;
    private RecyclerView userPeopleContentRecyclerView;
    private ServiceResultReceiver mReceiver;
    private UserGroupAdapter userGroupAdapter;
    private ArrayList<Group> userGroupList = new ArrayList<>();

    /**
     * Gates onLoadMore: while false, no request is sent even when Paginate asks.
     */
    private boolean isDataAvailable = true;
    private boolean loading = false;
    /**
     * Counts loads since the last successful 607 reply. onLoadMore raises it and a status "1"
     * reply sets it back to 0, so page 1 in the failure branch means the first load, or the first
     * load after a success.
     */
    private int page = 0;
    private Paginate paginate;
    private Handler handler;

    /**
     * The minimum number of items between the last visible item and the bottom
     * of the list to call {@link Paginate.Callbacks#onLoadMore()}.
     */
    protected int threshold = 15;

    /**
     * The total number of pages of data.
     * see {@link Paginate.Callbacks#onLoadMore()}
     */
    protected int totalPages = 100;
    protected int itemsPerPage = 15;

    protected long networkDelay = 2 * 1000;

    /**
     * If true, a {@link LoadingListItemCreator} will be set resulting in an additional list item
     * on the bottom of the list while the next page is loading.
     */
    protected boolean addLoadingRow = true;

    /**
     * If true, a custom {@link LoadingListItemCreator} will be set.
     */
    protected boolean customLoadingListItem = false;
    private static int arrayListIndex;
    /**
     * Offset sent with the next request; onLoadMore adds LOAD_LIMIT after sending, and a failed
     * load takes it back.
     */
    private int itemsAddPagination = 0;
    private int tempItemsAddPagination = 0;
    boolean isSearchDataRequested = false;
    private String searchString = "";
    private EditText searchEditText;
    ImageView searchViewCloseImage = null;
    SearchView searchView;
    EditText searchBox;

    /**
     * The attribute name is kept in the arguments so it is available again after the fragment is
     * re-created.
     */
    public static UserGroupFragment newInstance(String attributeName) {
        UserGroupFragment userGroupFragment = new UserGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("attribute_name", attributeName);
        userGroupFragment.setArguments(bundle);
        return userGroupFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferenceStore = new PreferenceStore(getActivity());
        userId = preferenceStore.getUserID();
        if (getArguments() != null)
            attributeType = getArguments().getString("attribute_name");
        View view = inflater.inflate(R.layout.fragment_user_content, container, false);

        userPeopleContentRecyclerView = (RecyclerView) view.findViewById(R.id.user_content_recyclerview);
        userGroupAdapter = new UserGroupAdapter(getActivity(), attributeType, this);
        userPeopleContentRecyclerView.setAdapter(userGroupAdapter);
        userPeopleContentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Paginate is built only after the adapter and layout manager are attached to the
        // RecyclerView it watches.
        setUpPagination();
        searchBox = (AvatarEditTextView) view.findViewById(R.id.search_box);
        setUpSearchView();
        return view;
    }

    private void setUpSearchView() {
        // The hint is the prefix string, a space and attributeType; if no argument was given,
        // string concatenation makes it end in "null".
        searchBox.setHint(getResources().getString(R.string.txtSearchPrefix) + " " + attributeType);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is turned on at the first touch. Returning false lets the touch carry on
                // to the EditText's normal handling.
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(userGroupAdapter!=null){
                    // Filters only rows already in the adapter and sends no request; each change
                    // re-runs the filter on the whole current text, and Filter.filter works
                    // asynchronously.
                    userGroupAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns 0 until the RecyclerView exists and has an adapter, so it is safe to call before
     * onCreateView.
     */
    public int getListCount() {
        return (userPeopleContentRecyclerView != null && userPeopleContentRecyclerView.getAdapter() != null) ?
                userPeopleContentRecyclerView.getAdapter().getItemCount() : 0;
    }



    private void setUpPagination() {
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

    @Override
    public void groupChosen(int position, Group group) {
        String groupName = group.getGroupName();
        String groupAdminId = group.getGroupId();
        String groupPic = group.getThumbImage();
        String groupUserId = group.getUserId();
        String memberUserId = preferenceStore.getUserID();
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        intent.putExtra("GroupName", groupName);
        intent.putExtra("GroupID", groupAdminId);
        intent.putExtra("GroupPic", groupPic);
        intent.putExtra("GroupUserID", groupUserId);
        intent.putExtra("MemberUserID", memberUserId);
        intent.putExtra("source", "Profile");
        // The activity starts the screen, so the result with request code 191 goes to the
        // activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, 191);
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Only passed to Paginate when customLoadingListItem is true; binding writes the adapter's
     * current item count into the loading row.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            return new UserPeopleContentFragment.VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((UserPeopleContentFragment.VH) holder).tvLoading.setText(
                    String.format("Total items loaded: %d.\nLoading more...", userGroupAdapter.getItemCount()));
        }
    }

    /**
     * Builds the request body; "limit" is the offset and the page size joined by a comma, so
     * offset 200 gives "200,100".
     */
    private void getCollabrativeData(int offSet, int requestId, String url) {
        JSONObject apiJsonObject;
        String strLimit;

        strLimit = String.valueOf(offSet) + "," + LOAD_LIMIT;
        apiJsonObject = new JSONObject();
        try {
            apiJsonObject.put("user_id", userId);
            apiJsonObject.put("search", searchString);
            apiJsonObject.put("limit", strLimit);
            apiJsonObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("PEOPLE UserProfile getRelationShipData " + attributeType + apiJsonObject.toString());
        requestWebservice(apiJsonObject, requestId, url);
    }

    /**
     * Each call makes a new receiver on a Handler for the calling thread and keeps only the latest
     * in mReceiver; every one of them still reports back to this fragment.
     */
    private void requestWebservice(JSONObject apiJsonObject, int nRequestId, String url) {
        ApiRequest apiRequest;

        apiRequest = ApiRequest.getsInstance();
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        apiRequest.callApi(apiJsonObject, url, nRequestId, mReceiver);
    }

    /**
     * Result code 1 carries the reply JSON and a request id as a string; code 2 carries an error
     * text. Only request ids 607 and 617 are acted on.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String strErrorMessage;
        switch (resultCode) {
            case 1:
                String strResult = resultData.getString("result");
                // The "0" default sends a reply that is not JSON, or has no status, into the
                // failure branch of 607.
                String strStatus = "0";
                try {
                    strStatus = new JSONObject(strResult).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor("PEOPLE " + strResult);
                int nRequestId = Integer.valueOf(resultData.getString("requestId"));
                switch (nRequestId) {

                    case 607:
                        // A status other than "0" or "1" matches neither branch and leaves loading
                        // true, so Paginate asks for no more pages.
                        if (strStatus.equals("0")) {
                            ApplicationUtilities.monitor("PEOPLE addPaginationList - failure " + isLoading() + " " + page);
                            // When the first load of a search returns nothing, the search text and
                            // flag are cleared, the adapter goes back to its full group data, and
                            // the user is told nothing matched.
                            if (isSearchDataRequested && page == 1) {
                                searchString = "";
                                isSearchDataRequested = false;
                                userGroupAdapter.resetGroupData();
                                searchView.setQuery("", false);
                                searchView.clearFocus();
                                ApplicationUtilities.showToast(getActivity(), "No results found.", Toast.LENGTH_SHORT);
                            }
                            // Paging stops after any status "0" reply, not only during a search.
                            paginate.setHasMoreDataToLoad(false);
                            loading = false;
                            paginate.setHasMoreDataToLoad(false);
                        } else if (strStatus.equals("1")) {
                            // Resetting page on each success keeps it from climbing toward
                            // totalPages across successful loads.
                            page = 0;
                            loading = false;
                            userGroupList = Parser.parseGroupData(strResult);
                            if (isSearchDataRequested) {
                                userGroupAdapter.addGroupSearchList(userGroupList);
                            } else {
                                userGroupAdapter.addUserGroupList(userGroupList);
                            }
                        }
                        break;
                    case 617:
                        // Only logs the status; the list does not change.
                        ApplicationUtilities.monitor("PEOPLE Unfreind -" + strStatus);
                        break;
                }
                break;
            case 2:
                // The offset is only taken back for a failed page load. Example: the request at
                // offset 100 left it at 200, and this sets it back to 100 so the same page is
                // asked for again.
                if (loading) {
                    loading = false;
                    itemsAddPagination -= LOAD_LIMIT;
                }
                strErrorMessage = resultData.getString(Intent.EXTRA_TEXT);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        ApplicationUtilities.monitor("PEOPLE onLoadMore");
        // Load next page of data from the network
        if (isDataAvailable) {
            page++;
            loading = true;
            // The first call sends offset 0 with limit "0,100" and leaves the offset at 100;
            // onReceiveResult recognizes the reply by request id 607.
            getCollabrativeData(itemsAddPagination, 607, Webservices.USER_GROUP_CONTENT_REQUEST_URL);
            itemsAddPagination += LOAD_LIMIT;
        }

    }

    @Override
    public boolean isLoading() {
        // Indicate whether new page loading is in progress or not
        return loading;
    }

    /**
     * True only when page equals totalPages, 100; page returns to 0 on each successful load.
     */
    @Override
    public boolean hasLoadedAllItems() {
        // Indicate whether all data (pages) are loaded or not
        return page == totalPages;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the screen is reported again whenever the user
        // comes back to it.
        BraranoAppSee.getInstance().startScreen(getActivity(), getResources().getString(R.string.user_profile));
    }

    /* Remove the work for pagination worker task */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while unbinding Paginate is only logged, so it does not propagate out of
        // onDestroy.
        try {
            if (paginate != null) {
                paginate.unbind();
            }
        } catch (Exception e) {
            ApplicationUtilities.monitor("GROUP " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
