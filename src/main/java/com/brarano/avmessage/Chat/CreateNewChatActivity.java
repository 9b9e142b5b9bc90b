/*
 * Lets the user pick a contact and start a one-to-one chat with them. onResume requests the first
 * 15 friends through ApiRequest, and onReceiveResult routes the reply by request id into
 * loadFriendsList. That fills the shared filteredList and binds it to the RecyclerView with
 * Paginate. Later pages and text searches are fetched by direct OkHttp posts in AsyncTasks and
 * written into that same list. Tapping a row calls the add-chat service, and on success
 * ChatActivity opens with User and Config models. The static isChatStarted flag makes this screen
 * restart itself when the user returns, and listGeneration lets a search drop page replies already
 * in flight.
 */
package com.brarano.avmessage.Chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.CircularNetworkImageView;
import com.brarano.avmessage.Model.UserList;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.dialogs.NotifyDialog;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewChatActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver,
        Paginate.Callbacks, SearchView.OnQueryTextListener {

    /**
     * Sent as the "apikey" field in every request body this screen builds.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Request ids passed to ApiRequest and read back from the result's "requestId", so
     * onReceiveResult can route each reply to the handler for that request.
     */
    private static final int REQ_CHAT_FRIENDS_LIST = 202;
    private static final int REQ_ADD_CHAT_USER = 205;
    /**
     * Result codes delivered to onReceiveResult; its switch ignores any other code.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;

    /**
     * Receives every user parsed by loadFriendsList; each reload appends, so a user loaded twice
     * appears twice.
     */
    private ArrayList<UserList> listNewChat = new ArrayList<>();
    private static final String TAG = "CreateNewChatActivity";
    private RecyclerItemClickListener userClickListener;
    private ServiceResultReceiver mReceiver;
    private TextView txtNewGroup;
    private EditText searchBoxNewChat;
    private ImageButton imgBtnSearch;
    private RecyclerView userRecyclerView;
    private NewChatUserListAdapter mNewChatAdapter = null;
    private SearchView serachArchivedChat = null;
    private Paginate paginate;
    private String strSearch = "";
    private BraraNoLoadingIndicatorView loadingIndicator;
    /**
     * The list every adapter here is built on. loadFriendsList and addSearchList clear and refill
     * it in place, and the adapter's add appends to it, so each of these writes changes what the
     * RecyclerView shows.
     */
    final ArrayList<UserList> filteredList = new ArrayList<>();
    /**
     * Set false by a friends or page reply with status "0"; while it is false, fakeCallback
     * fetches no further pages.
     */
    private boolean isUserFound = true;
    /**
     * Reported to Paginate through isLoading: set by onLoadMore, and cleared when fakeCallback
     * runs or the list is reset.
     */
    private boolean loading = false;
    /**
     * Pages appended since the list was last rebuilt; hasLoadedAllItems reports completion once it
     * equals totalPages.
     */
    private int page = 0;
    private Handler handler;
    /**
     * threshold is passed to setLoadingTriggerThreshold, and networkDelay is the wait in
     * milliseconds between onLoadMore and the page fetch. Because customLoadingListItem is false,
     * Paginate is given a null creator.
     */
    protected int threshold = 4;
    protected int totalPages = 10;
    protected int itemsPerPage = 20;
    protected long networkDelay = 2000;
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Copied from the tapped row just before addNewChat, then read by handlingAddNewChat when the
     * reply arrives, to name the chat partner.
     */
    private String chatUserID, chatUserName, chatUserIcon;
    /**
     * Span size that the lookup given to Paginate returns for its loading row.
     */
    private static final int GRID_SPAN = 3;
    /**
     * Static, so the value outlives this instance. It is set when ChatActivity is launched and
     * checked by onResume to rebuild the screen on return.
     */
    private static boolean isChatStarted = false;
    PreferenceStore preferenceStore;
    /**
     * First-page limit in the "offset,count" form that addPaginationList also builds; "0,15" asks
     * for 15 rows from the start.
     */
    private static final String LIMIT = "0,15";
    /**
     * Search value sent with the first-page friends request, both on resume and when a search
     * field is emptied.
     */
    private static final String SEARCH_RANGE = "";
    /**
     * Offset of the next page request. showUsersList resets it to 0 and each page adds 15, so
     * successive pages ask for "15,15", then "30,15", and so on.
     */
    private int itemsAddPagination = 0;
    /**
     * Default avatar settings parsed from preferences in onResume and forwarded to ChatActivity as
     * a string extra.
     */
    private JSONObject jsonEditAvatar = null;
    /**
     * Raised by each addSearchList call. A page reply that captured an older value is discarded,
     * so it cannot append friends to search results.
     */
    private int listGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_chat);
        ApplicationUtilities.setUpHeaderLayout(CreateNewChatActivity.this, getString(R.string.txtNewChat), 0, true, false);
        // Must run here, because onResume immediately uses the preferenceStore and handler that
        // this method creates.
        setEssentialUIComponents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first show, or on any resume with no chat started from here, reload the avatar JSON
        // and the first page of friends. After returning from ChatActivity the screen instead
        // replaces itself with a fresh instance.
        if (!isChatStarted) {
            try {
                String alreadyData = preferenceStore.getDefAvatarJSON();
                // If parsing throws JSONException, jsonEditAvatar keeps its earlier value (null on
                // first show), which handlingAddNewChat replaces with an empty object.
                jsonEditAvatar = new JSONObject(alreadyData);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException :" + e.getLocalizedMessage());
            }
            getNewChatFriendsList(API_KEY, preferenceStore.getUserID(), SEARCH_RANGE, LIMIT);
        } else {
            // Cleared before the restart, so the new instance's onResume takes the loading branch
            // instead of restarting again.
            isChatStarted = false;
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Finds the views and attaches their listeners. It also creates preferenceStore and the
     * handler that every search and pagination path relies on.
     */
    private void setEssentialUIComponents() {
        preferenceStore = new PreferenceStore(CreateNewChatActivity.this);
        txtNewGroup = findViewById(R.id.txtNewGroup);
        imgBtnSearch = findViewById(R.id.imgBtnSearch);
        searchBoxNewChat = findViewById(R.id.search_box_new_chat);

        // Returning false leaves the touch unconsumed, so the EditText's normal touch handling
        // still runs after it becomes focusable.
        searchBoxNewChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBoxNewChat.setFocusable(true);
                searchBoxNewChat.setFocusableInTouchMode(true);
                return false;
            }
        });

        serachArchivedChat = findViewById(R.id.serachArchivedChat);
        serachArchivedChat.setOnQueryTextListener(this);

        // The keyboard's Done action runs the same steps as onSearchUserClick: it trims and checks
        // the text, stops pagination, then calls addSearchList.
        searchBoxNewChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    strSearch = searchBoxNewChat.getText().toString().trim();
                    if (!strSearch.equals("")) {
                        if (loadingIndicator != null) {
                            loadingIndicator.smoothToShow();
                        }

                        if (paginate != null) {  //first Unbind the paginate
                            paginate.unbind();
                        }
                        handler.removeCallbacks(fakeCallback); //Remove Another Other Pagination Callback
                        loading = false;  //loading = false indicate that currently do not load anything
                        page = 0;         //page will be reset counter. current page will 0

                        if (loadingIndicator != null) {
                            loadingIndicator.smoothToShow();
                        }
                        addSearchList(strSearch);
                    } else {
                        Snackbar.make(v, getResources().getString(R.string.alert_search_empty), Snackbar.LENGTH_SHORT).show();
                    }
                }

                // Returns false so the action is not marked consumed and the editor's default
                // handling for it still runs.
                return false;
            }
        });


        searchBoxNewChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so it is zero for any edit that
                // only deletes. Each deletion, not only clearing the box, reloads the first page
                // of friends.
                if (count == 0) {
                    getNewChatFriendsList(API_KEY, preferenceStore.getUserID(), SEARCH_RANGE, LIMIT);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtNewGroup);
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        // Created on the main thread, so fakeCallback is posted to and removed from the main
        // looper.
        handler = new Handler();

    }

    /**
     * Builds the friends request body. The reply comes back through onReceiveResult with
     * REQ_CHAT_FRIENDS_LIST and ends in loadFriendsList.
     */
    public void getNewChatFriendsList(String api_Key, String username, String sSearch, String strlimit) {
        JSONObject uDetailsJson = new JSONObject();
        try {
            uDetailsJson.put("apikey", api_Key);
            uDetailsJson.put("user_id", username);
            uDetailsJson.put("search", sSearch);
            uDetailsJson.put("limit", strlimit);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getNewChatFriendsList Exception:" + e.getMessage());
        }
        requestWebservice(uDetailsJson, REQ_CHAT_FRIENDS_LIST, Webservices.NEW_CHAT_GET_FRIENDS);
    }

    /**
     * Asks the server to open a chat between the current user and touser_id. handlingAddNewChat
     * receives the room and chat ids.
     */
    public void addNewChat(String api_Key, String username, String touser_id) {
        JSONObject uDetailsJson = new JSONObject();
        try {
            uDetailsJson.put("apikey", api_Key);
            uDetailsJson.put("user_id", username);
            uDetailsJson.put("touser_id", touser_id);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addNewChat Exception:" + e.getMessage());
        }
        requestWebservice(uDetailsJson, REQ_ADD_CHAT_USER, Webservices.ADD_NEW_CHAT);
    }

    private void requestWebservice(JSONObject requestJsonObj, int REQ_STATUS, String webserviceName) {
        // Each call creates a new receiver, bound to a handler on the calling thread. The field
        // keeps only the latest one, but every receiver delivers to this activity.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        ApiRequest.getsInstance().callApi(requestJsonObj, webserviceName, REQ_STATUS, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case RESULT_SUCCESS:
                String result = resultData.getString("result");
                String requestId = resultData.getString("requestId");

                // requestId must match one of the two request ids; any other number falls through
                // without effect.
                switch (Integer.valueOf(requestId)) {
                    case REQ_CHAT_FRIENDS_LIST:
                        handlingChatFriendsList(result);
                        break;
                    case REQ_ADD_CHAT_USER:
                        handlingAddNewChat(result);
                        break;
                }
                break;
            // On failure the indicator is hidden and the receiver's message, stored under
            // Intent.EXTRA_TEXT, is shown as a toast.
            case RESULT_FAILURE:
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                String error1 = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(CreateNewChatActivity.this, error1, Toast.LENGTH_LONG).show();
                break;

        }
    }

    /**
     * Status "0" means no friends: isUserFound is set false, which also stops pagination. Status
     * "1" passes the response object to loadFriendsList. Any other status changes nothing, and the
     * indicator stays as it was.
     */
    private void handlingChatFriendsList(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = (String) jsonObj.get("status");
            if (status.equals("0")) {
                String failmsg = (String) jsonObj.get("error");
                isUserFound = false;
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                Log.d(TAG, "handlingChatFriendsList - failure");

            } else if (status.equals("1")) {
                isUserFound = true;

                JSONObject singleJSONObject = jsonObj.getJSONObject("response");
                Log.d(TAG, "handlingChatFriendsList - Success");
                loadFriendsList(singleJSONObject);
            }
        } catch (JSONException e) {

            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "handlingChatFriendsList JSONException:" + e.getMessage());
        }
    }

    /**
     * On status "1", builds the chat session. The user's name falls back to the social-network
     * name when no plain name is stored, and the avatar URL stays empty unless a profile picture
     * is set.
     */
    private void handlingAddNewChat(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = (String) jsonObj.get("status");
            if (status.equals("0")) {
                String failmsg = (String) jsonObj.get("error");
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                Log.d(TAG, "handlingAddNewChat - failure");
                Toast.makeText(CreateNewChatActivity.this, failmsg, Toast.LENGTH_LONG).show();

            } else if (status.equals("1")) {
                Log.d(TAG, "handlingAddNewChat - Success");
                String strRoomID = (String) jsonObj.get("room_id");
                // chat_id arrives as a number and is stored in User as a string; for example, 42
                // becomes "42".
                String chatID = String.valueOf(jsonObj.getInt("chat_id"));

                String userId = preferenceStore.getUserID();
                String name = "";
                if (preferenceStore.getName() != null) {
                    name = preferenceStore.getName();
                } else {
                    name = preferenceStore.getSNName();
                }
                String avatarURL = "";
                if (preferenceStore.getProfilePicture() != null && !preferenceStore.getProfilePicture().equals("")) {
                    avatarURL = preferenceStore.getProfilePicture();
                }

                String apiUrl = Const.Api.BASE_URL;
                String socketUrl = Const.Socket.SOCKET_URL;
                String roomId = strRoomID;

                // checkParams shows a dialog for the first empty value, and the method stops here
                // without opening ChatActivity.
                if (!checkParams(userId, name, roomId, apiUrl, socketUrl)) {
                    return;
                }

                if (userId != null && chatUserID != null && roomId != null) {
                    User user = generateUserModel(userId, name, avatarURL, roomId, chatID, chatUserID, chatUserName);
                    Config config = generateConfigModel(apiUrl, socketUrl);

                    // Set before starting ChatActivity, so that when the user comes back, onResume
                    // restarts this screen instead of reusing the current list.
                    isChatStarted = true;
                    Intent intent = new Intent(CreateNewChatActivity.this, ChatActivity.class);
                    intent.putExtra("USER", user);
                    intent.putExtra("CONFIG", config);
                    // Falls back to "{}" when the avatar preference could not be parsed, so the
                    // extra always holds a JSON object string.
                    intent.putExtra("EditAvatarJSON", jsonEditAvatar != null ? jsonEditAvatar.toString() : new JSONObject().toString());
                    startActivity(intent);
                }
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
            }
        } catch (JSONException e) {

            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "handlingAddNewChat JSONException:" + e.getMessage());
        }
    }

    private void getChatDetails(int chatId) {

    }

    /**
     * Rebuilds the list from a friends reply. The shared filteredList is cleared and refilled with
     * one UserList per "userslist" entry, then passed to showUsersList, which resets pagination
     * and binds a new adapter. If any entry lacks a field, the exception is only logged, and the
     * list stays partly filled and unbound.
     */
    private void loadFriendsList(JSONObject singleJSONObject) {

        try {
            JSONArray loadUsers = singleJSONObject.getJSONArray("userslist");
            if(filteredList.size() > 0){
                filteredList.clear();
            }

            for (int j = 0; j < loadUsers.length(); j++) {
                UserList userObj = new UserList();
                userObj.user_id = loadUsers.getJSONObject(j).getString("user_id");
                userObj.user_status = loadUsers.getJSONObject(j).getString("user_status");
                userObj.user_name = loadUsers.getJSONObject(j).getString("user_name");
                userObj.user_email = loadUsers.getJSONObject(j).getString("user_email");
                userObj.issocial_login = loadUsers.getJSONObject(j).getString("issocial_login");
                userObj.user_gender = loadUsers.getJSONObject(j).getString("user_gender");
                userObj.user_dob = loadUsers.getJSONObject(j).getString("user_dob");
                userObj.profile_picture = loadUsers.getJSONObject(j).getString("profile_picture");
                filteredList.add(userObj);
            }
            listNewChat.addAll(filteredList);
            showUsersList(filteredList);
        } catch (JSONException e) {
            Log.e(TAG, "loadChatList Exception:" + e.getMessage());
        }
    }

    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        // Load next page of data (e.g. network or database)
        loading = true;

        // Simulate a 2seconds delay
        handler.postDelayed(fakeCallback, networkDelay);
    }

    /**
     * Runs networkDelay ms after onLoadMore. It advances page and the offset by 15 and fetches
     * that page. When isUserFound is false nothing changes, so loading stays true and isLoading
     * keeps reporting a load in progress.
     */
    private Runnable fakeCallback = new Runnable() {
        @Override
        public void run() {
            if (isUserFound) {
                page++;
                loading = false;
                itemsAddPagination = itemsAddPagination + 15;
                addPaginationList(itemsAddPagination);
            }
        }
    };

    /**
     * Binds the given list, always the filteredList field, to a new adapter. It resets paging
     * state and builds a fresh Paginate with this activity as its callbacks. Any Exception is only
     * logged.
     */
    private void showUsersList(final ArrayList<UserList> listUser) {
        try {
            if (paginate != null) {  //first Unbind the paginate
                paginate.unbind();
            }
            handler.removeCallbacks(fakeCallback); //Remove Another Other Pagination Callback
            loading = false;  //loading = false indicate that currently do not load anything
            page = 0;
            itemsAddPagination = 0;
            mNewChatAdapter = new NewChatUserListAdapter(this, listUser);
            userRecyclerView = findViewById(R.id.recyclerviewUsers);
            userRecyclerView.setHasFixedSize(true);
            // Zero change duration, so rows refreshed by notifyDataSetChanged redraw without a
            // change animation.
            userRecyclerView.getItemAnimator().setChangeDuration(0);
            userRecyclerView.setAdapter(mNewChatAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            userRecyclerView.setLayoutManager(layoutManager);

            // The list is rebuilt on each search: the last listener goes, so that one tap opens one chat.
            userRecyclerView.removeOnItemTouchListener(userClickListener);
            userRecyclerView.addOnItemTouchListener(userClickListener =
                    new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (loadingIndicator != null) {
                                loadingIndicator.smoothToShow();
                            }
                            // position indexes listUser, which is the adapter's own backing list,
                            // so rows appended by pagination or refilled by a search map to the
                            // right user.
                            UserList temp = listUser.get(position);

                            chatUserID = temp.user_id;
                            chatUserName = temp.user_name;
                            chatUserIcon = temp.profile_picture;

                            addNewChat(API_KEY, preferenceStore.getUserID(), temp.user_id);
                        }
                    })
            );

            paginate =
                    Paginate.with(userRecyclerView, this)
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

            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getLocalizedMessage());
        }

    }


    @Override
    public synchronized boolean isLoading() {
        // Indicate whether new page loading is in progress or not
        return loading;
    }

    /**
     * With totalPages at 10, completion is reported after ten appended pages; at 15 rows each,
     * that is up to 165 rows counting the first page.
     */
    @Override
    public boolean hasLoadedAllItems() {
        // Indicate whether all data (pages) are loaded or not
        return page == totalPages;
    }

    /**
     * Follows the same steps as the Done and search-button paths, but uses the query untrimmed.
     * Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        strSearch = query;

        if (!strSearch.equals("")) {
            if (loadingIndicator != null) {
                loadingIndicator.smoothToShow();
            }

            if (paginate != null) {  //first Unbind the paginate
                paginate.unbind();
            }
            handler.removeCallbacks(fakeCallback); //Remove Another Other Pagination Callback
            loading = false;  //loading = false indicate that currently do not load anything
            page = 0;
            if (loadingIndicator != null) {
                loadingIndicator.smoothToShow();
            }
            addSearchList(strSearch);
        } else {
            Toast.makeText(CreateNewChatActivity.this, "No search result found", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Emptying the SearchView reloads the first page of friends; any other text change waits for a
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            getNewChatFriendsList(API_KEY, preferenceStore.getUserID(), SEARCH_RANGE, LIMIT);
        }
        return true;
    }

    /**
     * Fetches the page at offset_limit through a direct OkHttp post off the main thread and
     * appends its rows to the adapter. For offset 30 the limit sent is "30,15". The current
     * listGeneration is captured first, so if a search starts meanwhile the reply is dropped.
     */
    private void addPaginationList(int offset_limit) {

        String limitVal = String.valueOf(offset_limit) + "," + "15";
        final int generation = listGeneration;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", API_KEY);
            jsonObject.put("user_id", preferenceStore.getUserID());
            jsonObject.put("search", "");
            jsonObject.put("limit", limitVal);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addPaginationList Exception:" + e.getMessage());
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String response = null;
                try {
                    // A network failure leaves response null, and onPostExecute then only logs it.
                    response = post(Webservices.NEW_CHAT_GET_FRIENDS, jsonObject.toString());
                    Log.d(TAG, "addPaginationList response:" + response);
                } catch (Exception e) {
                    Log.d(TAG, "addPaginationList Exception :" + e.getLocalizedMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "addPaginationList onPostExecute:" + result);
                if (generation != listGeneration) {
                    return;
                }
                try {
                    if (result != null) {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = (String) jsonObj.get("status");
                        if (status.equals("0")) {
                            Log.d(TAG, "addPaginationList - failure");
                            // Status "0" means no more rows: pagination is unbound and its state
                            // reset, and fakeCallback will not fetch again.
                            isUserFound = false;

                            //Just unbind the listener
                            if (paginate != null) {  //first Unbind the paginate
                                paginate.unbind();
                            }
                            handler.removeCallbacks(fakeCallback); //Remove Another Other Pagination Callback
                            loading = false;  //loading = false indicate that currently do not load anything
                            page = 0;

                        } else if (status.equals("1")) {
                            Log.d(TAG, "addPaginationList- Success");
                            isUserFound = true;
                            JSONObject singleJSONObject = null;
                            singleJSONObject = jsonObj.getJSONObject("response");

                            JSONArray singleJSONArray = singleJSONObject.getJSONArray("userslist");
                            // This local list shadows the field; its rows reach the screen through
                            // the adapter's add, which appends them to the adapter's backing list.
                            ArrayList<UserList> filteredList = new ArrayList<UserList>();
                            for (int j = 0; j < singleJSONArray.length(); j++) {
                                UserList userObj = new UserList();
                                userObj.user_id = singleJSONArray.getJSONObject(j).getString("user_id");
                                userObj.user_status = singleJSONArray.getJSONObject(j).getString("user_status");
                                userObj.user_name = singleJSONArray.getJSONObject(j).getString("user_name");
                                userObj.user_email = singleJSONArray.getJSONObject(j).getString("user_email");
                                userObj.issocial_login = singleJSONArray.getJSONObject(j).getString("issocial_login");
                                userObj.user_gender = singleJSONArray.getJSONObject(j).getString("user_gender");
                                userObj.user_dob = singleJSONArray.getJSONObject(j).getString("user_dob");
                                userObj.profile_picture = singleJSONArray.getJSONObject(j).getString("profile_picture");
                                filteredList.add(userObj);
                            }

                            // Inserts after the existing rows and notifies only that range, so
                            // rows already shown are not rebound.
                            mNewChatAdapter.add(filteredList);

                        }
                    } else {
                        Log.e(TAG, "addPaginationList Fail to save avatar.");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "addPaginationList JSONException:" + e.getMessage());
                }
            }
        }.execute();
    }


    /**
     * Packs the session data sent as the "USER" extra; chat_user_id and chat_user_name identify
     * the tapped contact.
     */
    private User generateUserModel(String userId, String name, String avatarURL, String roomId, String chatID, String chat_user_id, String chat_user_name) {
        User user = new User();
        user.userID = userId;
        user.name = name;
        user.avatarURL = avatarURL;
        user.roomID = roomId;
        user.chat_id = chatID;
        user.chat_user_id = chat_user_id;
        user.chat_user_name = chat_user_name;
        return user;
    }

    private Config generateConfigModel(String apiUrl, String socketUrl) {
        return new Config(apiUrl, socketUrl);
    }

    /**
     * Checks the values in order and shows an info dialog for the first empty one. It returns true
     * only when all five are non-empty.
     */
    private boolean checkParams(String userId, String name, String roomId, String apiUrl, String socketUrl) {
        if (TextUtils.isEmpty(userId)) {
            NotifyDialog.startInfo(this, "Error", "Please enter user id");
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            NotifyDialog.startInfo(this, "Error", "Please enter user name");
            return false;
        }
        if (TextUtils.isEmpty(roomId)) {
            NotifyDialog.startInfo(this, "Error", "Please enter room id");
            return false;
        }
        if (TextUtils.isEmpty(apiUrl)) {
            NotifyDialog.startInfo(this, "Error", "Please enter api rul");
            return false;
        }
        if (TextUtils.isEmpty(socketUrl)) {
            NotifyDialog.startInfo(this, "Error", "Please enter socket url");
            return false;
        }
        return true;
    }

    /**
     * Searches by text with one request for up to 500 rows ("0,500") and no paging. Raising
     * listGeneration first invalidates any page fetch already in flight.
     */
    private void addSearchList(String strSearchTemp) {
        listGeneration++;
        final String limitVal = "0,500";
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", API_KEY);
            jsonObject.put("user_id", preferenceStore.getUserID());
            jsonObject.put("search", strSearchTemp);
            jsonObject.put("limit", limitVal);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addSearchList Exception:" + e.getMessage());
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String response = null;
                try {
                    response = post(Webservices.NEW_CHAT_GET_FRIENDS, jsonObject.toString());
                    Log.d(TAG, "addSearchList response:" + response);
                } catch (Exception e) {
                    Log.d(TAG, "addSearchList Exception :" + e.getLocalizedMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "addSearchList onPostExecute:" + result);
                try {
                    if (result != null) {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = (String) jsonObj.get("status");
                        if (status.equals("0")) {
                            Log.d(TAG, "addSearchList - failure");
                            Toast.makeText(CreateNewChatActivity.this, getResources().getString(R.string.messageSearchNoUser), Toast.LENGTH_SHORT).show();
                        } else if (status.equals("1")) {
                            Log.d(TAG, "addSearchList- Success");

                            JSONArray singleJSONArray = null;
                            singleJSONArray = jsonObj.getJSONObject("response").getJSONArray("userslist");

                            // Refilled in place because the current adapter wraps this same list;
                            // notifyDataSetChanged below then shows the matches.
                            if(filteredList.size()>0){
                                filteredList.clear();
                            }
                            for (int j = 0; j < singleJSONArray.length(); j++) {
                                UserList userObj = new UserList();
                                userObj.user_id = singleJSONArray.getJSONObject(j).getString("user_id");
                                userObj.user_status = singleJSONArray.getJSONObject(j).getString("user_status");
                                userObj.user_name = singleJSONArray.getJSONObject(j).getString("user_name");
                                userObj.user_email = singleJSONArray.getJSONObject(j).getString("user_email");
                                userObj.issocial_login = singleJSONArray.getJSONObject(j).getString("issocial_login");
                                userObj.user_gender = singleJSONArray.getJSONObject(j).getString("user_gender");
                                userObj.user_dob = singleJSONArray.getJSONObject(j).getString("user_dob");
                                userObj.profile_picture = singleJSONArray.getJSONObject(j).getString("profile_picture");
                                filteredList.add(userObj);
                            }

                            // With no adapter yet, one is built on the results. Pagination is then
                            // unbound at once, so friend pages are not appended after the matches.
                            if (mNewChatAdapter == null) {
                                showUsersList(filteredList);
                                if (paginate != null) {
                                    paginate.unbind();
                                }
                                handler.removeCallbacks(fakeCallback);
                                loading = false;
                            } else {
                                mNewChatAdapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        Log.e(TAG, "addPaginationList Fail to save avatar.");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "addPaginationList JSONException:" + e.getMessage());
                }
                // Runs for every outcome, including a null reply or a parse failure.
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
            }
        }.execute();
    }


    /**
     * Blocking OkHttp POST of a JSON body that returns the response body as text; it must run off
     * the main thread, as both AsyncTasks ensure. The HTTP status is not checked, and an
     * IOException propagates to the caller.
     */
    private String post(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Back control in the header; it closes this screen.
     */
    public void onHeaderBackClick(View v) {
        finish();
    }

    /**
     * Opens the group-creation screen and passes "chat" in the "source" extra to mark where it
     * came from.
     */
    public void onCreateNewGroupListener(View v) {
        Intent intent = new Intent(CreateNewChatActivity.this, CreateNewGroupActivity.class);
        intent.putExtra("source", "chat");
        startActivity(intent);
    }

    /**
     * Search-button path: the same steps as the Done action, using the trimmed box text.
     */
    public void onSearchUserClick(View v) {

        strSearch = searchBoxNewChat.getText().toString().trim();
        if (!strSearch.equals("")) {
            if (loadingIndicator != null) {
                loadingIndicator.smoothToShow();
            }

            if (paginate != null) {  //first Unbind the paginate
                paginate.unbind();
            }
            handler.removeCallbacks(fakeCallback); //Remove Another Other Pagination Callback
            loading = false;  //loading = false indicate that currently do not load anything
            page = 0;
            if (loadingIndicator != null) {
                loadingIndicator.smoothToShow();
            }
            addSearchList(strSearch);
        } else {
            Snackbar.make(v, getResources().getString(R.string.alert_search_empty), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Holder for the custom loading row, keeping a reference to its text view.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Used only when customLoadingListItem is true. Its row shows how many users the adapter
     * holds, for example "Total items loaded: 30." followed by a loading line.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            return new CreateNewChatActivity.VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CreateNewChatActivity.VH vh = (CreateNewChatActivity.VH) holder;
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", mNewChatAdapter.getItemCount()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to the BraranoAppSee helper under the new_chat string each time it
        // starts.
        BraranoAppSee.getInstance().startScreen(CreateNewChatActivity.this, getResources().getString(R.string.new_chat));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adapter over the list passed in, kept by reference: add appends to that list, and outside
     * changes to it appear after a notify call.
     */
    public class NewChatUserListAdapter extends RecyclerView.Adapter<NewChatUserListAdapter.NewChatViewHolder> {
        private static final String TAG = "UserListAdapter";

        private Context mContext;
        private ImageLoader imageLoader;
        private List<UserList> mUserList;

        public NewChatUserListAdapter(Context context, List<UserList> userList) {
            mContext = context;
            mUserList = userList;
        }

        public class NewChatViewHolder extends RecyclerView.ViewHolder {
            public CircularNetworkImageView chatIcon;
            public TextView txtChatName;

            public NewChatViewHolder(View itemView) {
                super(itemView);
                chatIcon = (CircularNetworkImageView) itemView.findViewById(R.id.imageviewChatUserIcon);
                txtChatName = (TextView) itemView.findViewById(R.id.txtChatUserName);
                new TextviewTypefaceUtils(mContext).setExoRegularFont(txtChatName);

            }
        }

        @Override
        public NewChatUserListAdapter.NewChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_list_row, parent, false);
            NewChatUserListAdapter.NewChatViewHolder cv = new NewChatUserListAdapter.NewChatViewHolder(v);
            return cv;
        }

        @Override
        public void onBindViewHolder(NewChatUserListAdapter.NewChatViewHolder holder, int position) {
            // Each row shows the user's name and a profile picture loaded by Glide, with a
            // placeholder until the image arrives and disk caching set to ALL.
            UserList data = mUserList.get(position);
            String imageURL = data.profile_picture;
            String userName = data.user_name;
            holder.txtChatName.setText(userName);

            Glide.with(mContext)
                    .load(imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.chat_profile_)
                    .into(holder.chatIcon);

        }

        public void add(List<UserList> itemList) {
            final int initialStart = mUserList.size();
            mUserList.addAll(itemList);
            // Notifies only the appended range, starting at the old size; for example, 15 rows
            // plus a page of 15 inserts positions 15 to 29.
            notifyItemRangeInserted(initialStart, itemList.size());
        }

        @Override
        public int getItemCount() {
            return mUserList.size();
        }
    }


}
