/*
 * Shows a paged list of users to invite, with search, a per-row add action and a header button
 * that fetches share text before opening a social invite screen. Paginate calls onLoadMore, which
 * sends a list request through requestWebservice; each reply comes back through a
 * ServiceResultReceiver and is routed by request ID in onReceiveResult. The page counter, the
 * offset, the loading flag, the search flag and the static search string are shared by the request
 * callbacks, search listeners and back handlers, which must keep them consistent. The adapter must
 * be attached before setUpPagination, because Paginate is built on the same RecyclerView.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.InviteFriendsAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.Model.ChatInviteUser;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.network.ApiRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseAvatarActivity implements ServiceResultReceiver.Receiver, Paginate.Callbacks, InviteFriendsAdapter.AddFriendClickListener {

    private static final String TAG = "InviteFriendsActivity";
    private static final int LOAD_LIMIT = 20;
    private static final int GRID_SPAN = 3;
    /**
     * Row index of the latest add-friend reply, written by that request's receiver just before the
     * shared reply handler reads it for row removal.
     */
    private static int arrayListIndex;
    RecyclerView inviteFreindsRecyclerView;
    ArrayList<ChatInviteUser> chatUsersList;
    InviteFriendsAdapter inviteFriendsAdapter;
    boolean isSearchDataRequested;
    SearchView searchView;
    /**
     * Static, so the query outlives this activity instance; resetUserListData and a search with no
     * results are the paths that clear it.
     */
    static String searchString = "";
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    /**
     * Set false once the server reports no users; onLoadMore then stops paging instead of sending
     * another request.
     */
    private boolean isDataAvailable = true;
    PreferenceStore preferenceStore;
    private String strUserId;

    // pagination state
    private Paginate paginate;
    private boolean loading = false;
    private int page = 0;
    protected int threshold = 15;
    protected int totalPages = 100;
    protected boolean addLoadingRow = false;
    protected boolean customLoadingListItem = false;
    /**
     * Server offset for the next list request; onLoadMore moves it forward by LOAD_LIMIT right
     * after sending, so it already points past a request that is still in flight.
     */
    private int itemsAddPagination = 0;
    /**
     * Increases with every list request, so a reply can tell whether a newer request has replaced
     * it.
     */
    private int listRequestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.invite), R.drawable.invite_social, true, true);
        chatUsersList = new ArrayList<>();
        isSearchDataRequested = false;
        setEssentialUIComponents();
        // Clearing focus and hiding the soft keyboard keep the keyboard closed when the screen
        // opens, even with the search view on screen.
        searchView.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setEssentialUIComponents() {
        preferenceStore = new PreferenceStore(this);
        strUserId = preferenceStore.getUserID();
        inviteFreindsRecyclerView = (RecyclerView) findViewById(R.id.recyclerviewInviteFriends);
        inviteFriendsAdapter = new InviteFriendsAdapter(this, this);
        inviteFreindsRecyclerView.setAdapter(inviteFriendsAdapter);
        inviteFreindsRecyclerView.setLayoutManager(new LinearLayoutManager(InviteFriendsActivity.this));
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setQueryHint("Tap here to search your friends");

        // Paginate is built here, after the adapter is set on the RecyclerView.
        setUpPagination();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new query restarts paging at offset 0; onLoadMore then makes page 1 and
                // advances the offset to 20.
                isSearchDataRequested = true;
                searchString = query;
                isDataAvailable = true;
                itemsAddPagination = 0;
                page = 0;
                onLoadMore();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text edit drops the search and restores the plain list, so results only
                // change when a query is submitted.
                resetUserListData();
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                resetUserListData();
                return false;
            }
        });

        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        loadingIndicator.smoothToHide();

    }

    /**
     * Leaves search mode and restores the adapter's plain list. After a search, paging resumes
     * from the restored row count: for example, 45 rows give an offset of 45 and page 45 / 20 = 2.
     */
    private void resetUserListData() {
        boolean wasSearch = isSearchDataRequested;
        searchString = "";
        isSearchDataRequested = false;
        isDataAvailable = true;
        inviteFriendsAdapter.resetData();
        if (wasSearch) {
            itemsAddPagination = inviteFriendsAdapter.getItemCount();
            page = itemsAddPagination / LOAD_LIMIT;
        }
    }


    // set up pagination
    private void setUpPagination() {
        isDataAvailable = true;
        // Loading begins when the user scrolls within 15 items of the end. No loading row is
        // added, and because customLoadingListItem is false no custom creator is passed; the span
        // lookup gives a loading row three spans.
        paginate = Paginate.with(inviteFreindsRecyclerView, this)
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
    public void onAddFreindClicked(String userId,int ArrayListIndex) {
        if(loadingIndicator != null) {loadingIndicator.smoothToShow();}
        // Each request keeps the index of its own tap. The reply with request ID 210 uses it to
        // remove that row.
        final int tappedIndex = ArrayListIndex;
        JSONObject inputs = new JSONObject();
        try {
            inputs.put("apikey", "YOUR_API_KEY");
            inputs.put("from_id", strUserId);
            inputs.put("to_id", userId);
            inputs.put("action", "R");
            ApplicationUtilities.monitor(TAG+"addInviteFriendsList input:"+inputs.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
            ApplicationUtilities.monitor(TAG+"getInviteFriendsList Exception:"+e2.getMessage());
        }

        // A dedicated receiver stores this tap's index in the static field and then hands the
        // reply to the shared handler, whose request-210 branch uses that index.
        requestWebservice(inputs, 210, Webservices.INVITE_ADD_FRIENDS, new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                arrayListIndex = tappedIndex;
                InviteFriendsActivity.this.onReceiveResult(resultCode, resultData);
            }
        });
    }


    public void getInviteFriendsList(int itemsAddPagination) {
        // The limit value is "offset,count", so the second page is sent as "20,20".
        String getLimit = String.valueOf(itemsAddPagination) + "," + LOAD_LIMIT;
        JSONObject inputs = new JSONObject();
        try {
            inputs.put("apikey", "YOUR_API_KEY");
            inputs.put("user_id", strUserId);
            inputs.put("search", searchString);
            inputs.put("limit", getLimit);
            ApplicationUtilities.monitor(TAG+"getInviteFriendsList input:"+inputs.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
            ApplicationUtilities.monitor(TAG+"getInviteFriendsList Exception:"+e2.getMessage());
        }
        // Search mode, offset, page and sequence number are captured at send time so the reply can
        // be checked against the current state.
        final boolean searchRequest = isSearchDataRequested;
        final int requestOffset = itemsAddPagination;
        final int requestPage = page;
        final int requestSeq = ++listRequestSeq;
        requestWebservice(inputs, 203, Webservices.INVITE_GET_FRIENDS, new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // A reply is dropped if a newer list request was sent or search mode has changed
                // since. The loading flag is cleared only when no newer request exists; a newer
                // request still owns it.
                if (requestSeq != listRequestSeq || searchRequest != isSearchDataRequested) {
                    if (requestSeq == listRequestSeq) {
                        loading = false;
                    }
                    return;
                }
                // On a transport failure the offset and page are put back to their values before
                // this request. For example, a request at offset 20 sent on page 2 restores offset
                // 20 and page 1, so the next load asks for the same rows.
                if (resultCode == 2) {
                    loading = false;
                    InviteFriendsActivity.this.itemsAddPagination = requestOffset;
                    page = requestPage - 1;
                }
                InviteFriendsActivity.this.onReceiveResult(resultCode, resultData);
            }
        });
    }


    private void requestWebservice(JSONObject inputs, int requestID, String url) {
        // Each call makes a fresh receiver and overwrites mReceiver. The Handler is created on the
        // calling thread, so results are delivered on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(InviteFriendsActivity.this);
        ApiRequest.getsInstance()
                .callApi(inputs, url, requestID, mReceiver);
    }

    private void requestWebservice(JSONObject inputs, int requestID, String url, ServiceResultReceiver.Receiver receiver) {
        // Same as the overload above, except the reply goes to the given receiver instead of this
        // activity.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(receiver);
        ApiRequest.getsInstance()
                .callApi(inputs, url, requestID, mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries a server response to parse, and 2 carries an error text; other
        // codes are ignored.
        switch (resultCode) {

            // success
            case 1:
                String response = resultData.getString("result");
                JSONObject jsonResponse = null;
                // If the response is not valid JSON, status stays "0" and jsonResponse stays null,
                // so that reply is treated as a failure.
                String status = "0";
                String error_msg = "";
                try {
                    jsonResponse = new JSONObject(response);
                    status = jsonResponse.getString("status");
                    if (Utils.contains(jsonResponse, "error"))
                        error_msg = jsonResponse.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor("InviteFriendsActivity "+response);
                // The request ID comes back in the result bundle as a string, and it picks which
                // screen action applies.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                ApplicationUtilities.monitor("InviteFriendsActivity freinfd list "+ response);

                // parse based on request Id
                switch (requestId) {
                    case 203:
                        if (status.equals("0")) {
                            if (error_msg.equals("Users not found")) {
                                // The offset has already moved one page ahead, so a value of 20 or
                                // less means the first page had no results; only that case shows
                                // the not-found toast.
                                if (itemsAddPagination <= LOAD_LIMIT) {
                                    Toast.makeText(this, getResources().getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                            ApplicationUtilities.monitor("InviteFriendsActivity addPaginationList - failure");
                            isDataAvailable = false;
                            // A search that found nothing on its first page clears the query and
                            // brings back the unfiltered list. The offset is then taken from the
                            // restored row count.
                            if (isSearchDataRequested && page == 1) {
                                searchString = "";
                                isSearchDataRequested = false;
                                inviteFriendsAdapter.resetData();
                                itemsAddPagination = inviteFriendsAdapter.getItemCount();
                                searchView.setQuery("", false);
                                searchView.clearFocus();
                                ApplicationUtilities.showToast(this, "No results found.", Toast.LENGTH_SHORT);
                            }
                            // Paging is stopped and page reset to 0; a new submit or a reset of
                            // the list turns data availability back on.
                            loading = false;
                            page = 0;
                            paginate.setHasMoreDataToLoad(false);
                        } else if (status.equals("1")) {
                            loading = false;
                            ApplicationUtilities.monitor("InviteFriendsActivity USER_PROFILE_POST" + response);
                            chatUsersList = Parser.getChatUserListFromJson(response);
                            if (isSearchDataRequested) {
                                // Search results are handed over together with the page number;
                                // plain pages are added to the list.
                                inviteFriendsAdapter.addSearchList(chatUsersList, page);
                            } else {
                                inviteFriendsAdapter.add(chatUsersList);
                            }
                            inviteFreindsRecyclerView.setVisibility(View.VISIBLE);
                            // The view scrolls to the top only after the first batch, so later
                            // pages do not move the user's scroll position.
                            if (itemsAddPagination <= LOAD_LIMIT) {
                                inviteFreindsRecyclerView.getLayoutManager().scrollToPosition(0);
                            }
                        }
                        break;
                    case 210:
                        if(loadingIndicator != null) { loadingIndicator.smoothToHide();   }
                        if (status.equals("1")) {
                            String result = null;
                            try {
                                result = jsonResponse.getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The server's result and the index captured when the row was tapped
                            // are both given to the adapter to remove that row.
                            inviteFriendsAdapter.removeList(result,arrayListIndex);
                        }
                        break;
                    case 90013:
                        if(loadingIndicator != null) { loadingIndicator.smoothToHide(); }
                        if (status.equals("1")) {
                            // The share text is stored on the shared avatar singleton before the
                            // social invite screen opens, so that screen can read it.
                            BraranoAvatar.getInstance().parseShareTextContent(jsonResponse);
                            Intent intent1 = new Intent(this, InviteSocialFriendsActivity.class);
                            startActivity(intent1);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.try_again_msg), Toast.LENGTH_LONG).show();
                        }
                }
                break;
            // failure
            case 2:
                // The loading indicator is hidden for any failed request, because list, add and
                // share-text requests all land here.
                if(loadingIndicator != null){
                    loadingIndicator.smoothToHide();
                }
                String failureMsg = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, failureMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }


    @Override
    public synchronized void onLoadMore() {
        ApplicationUtilities.monitor("InviteFriendsActivity onLoadMore");
        // Each call advances the page, marks loading, requests the rows at the current offset and
        // then moves the offset by 20. For example, the first call sends "0,20" and leaves page 1
        // and offset 20.
        if (isDataAvailable) {
            page++;
            loading = true;
            getInviteFriendsList(itemsAddPagination);
            itemsAddPagination += LOAD_LIMIT;
        } else {
            loading = false;
            paginate.setHasMoreDataToLoad(false);
        }
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Paging ends by count once page reaches totalPages (100); otherwise it ends when
        // isDataAvailable is false.
        return page == totalPages;
    }


    public void onHeaderBackClick(View view) {
        // An active search is cleared before leaving, so the static query does not carry over to
        // the next instance.
        if(!searchString.isEmpty()){
            resetUserListData();
        }
        finish();
    }

    public void onClickHeaderActionBtn(View view) {
        getInviteText(strUserId);
    }


    public void getInviteText(String strUserId) {
        if(loadingIndicator != null){  loadingIndicator.smoothToShow();  }
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("apikey", "YOUR_API_KEY");
            postObject.put("user_id", strUserId);
            postObject.put("share_type_name", "Invite");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request uses the overload that sends the reply to this activity, where request
        // 90013 is handled.
        requestWebservice(postObject, 90013, Webservices.GET_SHARE_TEXT_URL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, and clears any active search so the static query is not
        // kept.
        if(!searchString.isEmpty()){
            resetUserListData();
        }
        finish();
    }

    // screen tracking name
    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.brarano_invite));
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
            // The loading row shows how many rows the adapter holds at the moment it is bound.
            vh.tvLoading.setText(
                    String.format("Total items loaded: %d.\nLoading more...", inviteFriendsAdapter.getItemCount()));
        }
    }

    static class VH extends RecyclerView.ViewHolder {

        /**
         * Static, so every holder shares one reference, which points to the progress bar of the
         * most recently created holder.
         */
        static CircularProgressBar pagenateProgressBar;
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
            pagenateProgressBar = (CircularProgressBar) itemView.findViewById(R.id.paginateLoader);
        }
    }

}
