/*
 * Lets the user pick friends and create a group on the backend, or load an existing group's
 * members so that its admin can rename it or change its members and any member can leave it. The
 * picked members live in one ChatListContent that this screen shares with the picker fragment.
 * refreshMemberList turns those picks into the ChatUser rows the adapter shows; it runs when the
 * picker's back-stack entry is popped or when the picker reports a confirmation. Each backend call
 * goes through requestWebservice with a request code, and onReceiveResult routes the reply by that
 * code. A members load refills the shared picks, while a successful create, update or leave sets
 * RESULT_OK and closes the screen.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.EditGroupListAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.ChatUser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.network.ApiRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group (name and members) or, when started with a "GroupID", shows that group: its admin
 * can rename it and change its members, any other member can leave it. Members are picked in
 * FriendsUserListFragment, shown over the form, which shares this screen's ChatListContent.
 * Extras: "source" ("chat" or "Profile"), and for an existing group GroupName, GroupID, GroupPic,
 * GroupUserID (the admin) and MemberUserID (the signed-in user). Returns RESULT_OK after a change.
 */
public class CreateNewGroupActivity extends AppCompatActivity implements ChatlistMemberAddedListener,
        ServiceResultReceiver.Receiver {

    private static final String TAG = "CreateNewGroupActivity";
    /**
     * Each request code comes back as the "requestId" string in the result bundle, and
     * onReceiveResult parses it to pick the handler, so the four codes must stay distinct.
     */
    private static final int REQUEST_CREATE_GROUP = 211;
    private static final int REQUEST_UPDATE_GROUP = 212;
    private static final int REQUEST_GROUP_MEMBERS = 213;
    private static final int REQUEST_LEAVE_GROUP = 214;
    /**
     * Serves as both the fragment tag and the back-stack entry name for the picker.
     */
    private static final String MEMBERS_FRAGMENT_TAG = "FriendsUserListFragment";

    /**
     * The members that get saved come from this shared selection, which is handed to
     * FriendsUserListFragment through newInstance; memberList is only a display copy rebuilt from
     * it.
     */
    private final ChatListContent chatListContent = new ChatListContent(false);
    /**
     * Final and refilled in place because the adapter was built with this exact list object; a new
     * list would not reach the adapter.
     */
    private final ArrayList<ChatUser> memberList = new ArrayList<>();
    private EditGroupListAdapter memberAdapter;
    private EditText groupNameTxt;
    private TextView memberCountTxt;
    private View membersFragmentContainer;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private PreferenceStore preferenceStore;

    /**
     * Starts as the id stored in preferences and is replaced by the MemberUserID extra when one is
     * given. It is sent as user_id in every request, and its own row is skipped when members are
     * loaded.
     */
    private String userId;
    private String groupId;
    private String groupName;
    private String groupAdminId;
    private boolean isExistingGroup;
    /**
     * Defaults to true so the creator of a new group keeps the name field, add and save controls;
     * it is recomputed only for an existing group.
     */
    private boolean isAdmin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_group);
        preferenceStore = new PreferenceStore(this);
        userId = preferenceStore.getUserID();

        Intent intent = getIntent();
        groupId = intent.getStringExtra("GroupID");
        groupName = intent.getStringExtra("GroupName");
        groupAdminId = intent.getStringExtra("GroupUserID");
        if (intent.getStringExtra("MemberUserID") != null) {
            userId = intent.getStringExtra("MemberUserID");
        }
        // A missing or empty GroupID puts the screen in create mode.
        isExistingGroup = !TextUtils.isEmpty(groupId);
        if (isExistingGroup) {
            // Admin only on an exact id match; a null userId makes the viewer a plain member.
            isAdmin = userId != null && userId.equals(groupAdminId);
        } else {
            // In create mode the creator is the admin, so any picked row carrying the creator's id
            // gets the admin mark.
            groupAdminId = userId;
        }

        ApplicationUtilities.setUpHeaderLayout(this,
                isExistingGroup && groupName != null ? groupName : getString(R.string.create_group_title), 0, true, false);

        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // Kept hidden until a request starts; onReceiveResult hides it again for every reply.
        loadingIndicator.smoothToHide();

        groupNameTxt = (EditText) findViewById(R.id.edtGroupName);
        memberCountTxt = (TextView) findViewById(R.id.txtGroupMemberCount);
        membersFragmentContainer = findViewById(R.id.groupMembersFragmentContainer);
        ImageView groupIcon = (ImageView) findViewById(R.id.imgGroupIcon);
        TextView saveBtn = (TextView) findViewById(R.id.txtCreateGroup);
        View addMembersBtn = findViewById(R.id.txtAddGroupMembers);
        View leaveBtn = findViewById(R.id.txtLeaveGroup);

        memberAdapter = new EditGroupListAdapter(this, memberList);
        RecyclerView memberRecyclerView = (RecyclerView) findViewById(R.id.recyclerGroupMembers);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberRecyclerView.setNestedScrollingEnabled(false);
        memberRecyclerView.setAdapter(memberAdapter);

        if (isExistingGroup) {
            groupNameTxt.setText(groupName);
            String groupPic = intent.getStringExtra("GroupPic");
            if (!TextUtils.isEmpty(groupPic)) {
                Picasso.with(this).load(groupPic).placeholder(R.drawable.app_icon).into(groupIcon);
            }
            saveBtn.setText(getString(R.string.group_save));
            leaveBtn.setVisibility(View.VISIBLE);
            // A plain member sees a read-only name and member list; the leave button stays
            // visible.
            if (!isAdmin) {
                groupNameTxt.setEnabled(false);
                addMembersBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
            }
            // The reply arrives asynchronously, so the refresh below first shows the shared picks
            // as they are, and loadGroupMembers rebuilds the rows later.
            getGroupMembers();
        } else {
            leaveBtn.setVisibility(View.GONE);
        }
        refreshMemberList();

        // The picker sits on the back stack, so a count of 0 means it has been popped. The
        // container is then hidden and the rows are rebuilt from the shared picks as the picker
        // left them, so even a plain back press shows its changes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean isPickerShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                membersFragmentContainer.setVisibility(isPickerShown ? View.VISIBLE : View.GONE);
                if (!isPickerShown) {
                    refreshMemberList();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.chat_page_new_group));
    }

    /**
     * The container is shown here before the transaction commits, and the back-stack listener
     * hides it again. Because the fragment gets the shared chatListContent, it opens with the
     * current picks.
     */
    public void onAddMembersClick(View view) {
        AppUtility.getInstance().hideKeyboard(this);
        membersFragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.groupMembersFragmentContainer, FriendsUserListFragment.newInstance(chatListContent), MEMBERS_FRAGMENT_TAG)
                .addToBackStack(MEMBERS_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Called by FriendsUserListFragment once the picked members are confirmed; they are already in
     * the shared ChatListContent.
     */
    @Override
    public void onChatListMemberAddedToGroup() {
        refreshMemberList();
    }

    /**
     * Leaves the member picker when it is shown, otherwise the screen.
     */
    public void onHeaderBackClicked() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void onHeaderBackClick(View view) {
        onHeaderBackClicked();
    }

    /**
     * Hardware back and the header button share one path, so both close the picker before the
     * screen.
     */
    @Override
    public void onBackPressed() {
        onHeaderBackClicked();
    }

    /**
     * Rebuilds the member rows from the picked members; the admin row carries the admin mark.
     */
    private void refreshMemberList() {
        memberList.clear();
        for (ChatListItem chatListItem : chatListContent.getSelectedChatItems()) {
            ChatUser chatUser = new ChatUser();
            chatUser.user_id = chatListItem.user_id;
            chatUser.user_name = chatListItem.chat_name;
            chatUser.profile_picture = chatListItem.chat_icon == null ? "" : chatListItem.chat_icon;
            // isUserSelected is used here as the admin mark: with groupAdminId "42", only the row
            // with user_id "42" is marked. loadGroupMembers skips the signed-in user, so an admin
            // never sees their own row and only a plain member sees a marked row.
            chatUser.isUserSelected = chatUser.user_id != null && chatUser.user_id.equals(groupAdminId);
            memberList.add(chatUser);
        }
        memberAdapter.notifyDataSetChanged();
        // The count is the number of rows shown, which excludes the signed-in user for an existing
        // group.
        memberCountTxt.setText(getString(R.string.group_member_count, memberList.size()));
    }

    /**
     * Checks run in order (name, then at least one member, then network), and the first failure
     * returns without sending anything.
     */
    public void onCreateGroupClick(View view) {
        String name = groupNameTxt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            groupNameTxt.setError(getString(R.string.error_group_name));
            groupNameTxt.requestFocus();
            return;
        }
        List<ChatListItem> members = chatListContent.getSelectedChatItems();
        if (members.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_group_members), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtility.getInstance().hideKeyboard(this);

        // Ids are joined with commas and no spaces, e.g. picks 12, 40 and 77 give "12,40,77"; any
        // duplicates are sent as they are.
        StringBuilder memberIds = new StringBuilder();
        for (ChatListItem member : members) {
            if (memberIds.length() > 0) {
                memberIds.append(",");
            }
            memberIds.append(member.user_id);
        }
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            request.put("group_name", name);
            request.put("members", memberIds.toString());
            // The update payload is the same as the create payload plus group_id.
            if (isExistingGroup) {
                request.put("group_id", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before sending so that the success toast and a later leave message use the new
        // name.
        groupName = name;
        loadingIndicator.smoothToShow();
        if (isExistingGroup) {
            requestWebservice(request, REQUEST_UPDATE_GROUP, Webservices.UPDATE_GROUP);
        } else {
            requestWebservice(request, REQUEST_CREATE_GROUP, Webservices.CREATE_GROUP);
        }
    }

    /**
     * Sends the leave request at once, without asking for confirmation.
     */
    public void onLeaveGroupClick(View view) {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            request.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        requestWebservice(request, REQUEST_LEAVE_GROUP, Webservices.LEAVE_GROUP);
    }

    private void getGroupMembers() {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            request.put("group_id", groupId);
            request.put("search", "");
            request.put("limit", "0,500");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        requestWebservice(request, REQUEST_GROUP_MEMBERS, Webservices.GET_GROUP_MEMBERS);
    }

    private void requestWebservice(JSONObject request, int requestId, String url) {
        // The no-argument Handler binds to the calling thread's looper; these calls come from the
        // UI thread, so onReceiveResult runs on the UI thread.
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, receiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Hidden first, for every result code, so no branch below can leave the indicator
        // spinning.
        loadingIndicator.smoothToHide();
        switch (resultCode) {
            // Code 1 carries the reply body under "result"; code 2 carries an error text under
            // EXTRA_TEXT. Any other code only hides the indicator.
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                JSONObject jsonObject;
                String status;
                try {
                    // A body that cannot be parsed, or one with no "status", shows the retry toast
                    // and skips per-request handling.
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request code travels as a string and is parsed back to the int constants
                // above.
                switch (Integer.valueOf(resultData.getString("requestId"))) {
                    case REQUEST_GROUP_MEMBERS:
                        // A failed members load is silent, so the rows keep showing the current
                        // picks.
                        if ("1".equals(status)) {
                            loadGroupMembers(jsonObject);
                        }
                        break;
                    case REQUEST_CREATE_GROUP:
                    case REQUEST_UPDATE_GROUP:
                        if ("1".equals(status)) {
                            // The text depends on the mode and is formatted with groupName, which
                            // onCreateGroupClick has already set to the new name.
                            Toast.makeText(this, getString(isExistingGroup ? R.string.group_updated : R.string.group_created, groupName),
                                    Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the caller that the group changed.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(this, errorText(jsonObject), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQUEST_LEAVE_GROUP:
                        if ("1".equals(status)) {
                            ApplicationUtilities.showToast(this, "You left the " + groupName + " group.", Toast.LENGTH_LONG);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(this, errorText(jsonObject), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            case 2:
                ApplicationUtilities.showToast(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * The current members become the picked members, so the picker shows them checked and a save
     * keeps them. The signed-in user is not listed.
     */
    private void loadGroupMembers(JSONObject jsonObject) {
        // A malformed reply is only logged: the rows are not rebuilt, and any items added before
        // the failure stay in the shared picks.
        try {
            JSONArray usersList = jsonObject.getJSONObject("response").getJSONArray("userslist");
            // Cleared first so that a reload replaces the picks instead of appending duplicates.
            chatListContent.getSelectedChatItems().clear();
            for (int i = 0; i < usersList.length(); i++) {
                JSONObject user = usersList.getJSONObject(i);
                String memberId = user.getString("user_id");
                // The signed-in user is left out of the rows and therefore also out of the members
                // sent on save.
                if (memberId.equals(userId)) {
                    continue;
                }
                ChatUser chatUser = new ChatUser();
                chatUser.user_id = memberId;
                chatUser.user_name = user.optString("user_name");
                chatUser.profile_picture = user.optString("profile_picture");

                ChatListItem chatListItem = new ChatListItem();
                chatListItem.setChatUser(chatUser);
                chatListItem.user_id = memberId;
                chatListItem.chat_name = chatUser.user_name;
                chatListItem.chat_icon = chatUser.profile_picture;
                chatListItem.chat_type = "C";
                // Flagged as selected so that the picker opens with these members checked.
                chatListItem.isUserSelected = true;
                chatListContent.getSelectedChatItems().add(chatListItem);
            }
            refreshMemberList();
        } catch (JSONException e) {
            ApplicationUtilities.monitor(TAG + " loadGroupMembers " + e.getMessage());
        }
    }

    /**
     * Returns the server's "error" text when the reply has one, and otherwise the generic retry
     * message.
     */
    private String errorText(JSONObject jsonObject) {
        try {
            if (Utils.contains(jsonObject, "error")) {
                return jsonObject.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getString(R.string.try_again_msg);
    }
}
