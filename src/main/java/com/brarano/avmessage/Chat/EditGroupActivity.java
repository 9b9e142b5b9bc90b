/*
 * Shows the members of one chat group and lets a user leave it. The group's name, id, picture URL,
 * admin id and member id come from Intent extras read in onCreate. Every onResume asks the server
 * for the member list as request 213. The leave button sends request 214. Both go through
 * requestWebservice, which makes this activity the result receiver, and onReceiveResult routes
 * each reply by its request id. The list handler fills the shared filteredList and rebuilds the
 * RecyclerView, while the leave handler closes the screen once the server reports success.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.EditGroupListAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.ChatUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies arrive through the Receiver interface as onReceiveResult, so every request this
 * screen makes is answered by callbacks into this instance.
 */
public class EditGroupActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver{

    private static final String TAG = "EditGroupActivity";
    /**
     * A new receiver replaces this field on every request, so it holds only the one made most
     * recently.
     */
    private ServiceResultReceiver mReceiver;
    PreferenceStore preferenceStore;
    ImageView imgViewGroupIcon;
    TextView txtNoOfFriends;
    private String strGroupName = null;
    private String strGroupID = null;
    private String strGroupPicture = null;
    /**
     * Each member's user_id is compared with this value, and only a matching row starts with
     * isUserSelected set to true.
     */
    private String strAdminUserID = null;
    /**
     * Sent as user_id in the leave request, while the member-list request uses the user id from
     * the preference store.
     */
    private String strMemberUserID = null;
    EditText search_box_edit_gp;

    RecyclerView recyclerviewGroupFriends;
    EditGroupListAdapter mEditGPAdapter;
    /**
     * One list instance is reused across refreshes: it is cleared and refilled on each load, then
     * handed to a new adapter.
     */
    final ArrayList<ChatUser> filteredList = new ArrayList<ChatUser>();
    private BraraNoLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        preferenceStore = new PreferenceStore(EditGroupActivity.this);
        txtNoOfFriends = (TextView) findViewById(R.id.txtNoOfFriends);
        imgViewGroupIcon = (ImageView) findViewById(R.id.imgViewGroupIcon);
        search_box_edit_gp = (EditText) findViewById(R.id.search_box_edit_gp);
        // The first touch makes the search box focusable, and returning false lets the EditText
        // still handle the touch itself.
        search_box_edit_gp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                search_box_edit_gp.setFocusable(true);
                search_box_edit_gp.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Without extras every field stays null. Android's JSONObject.put drops a key whose value
        // is null, so group_id is then left out of the requests.
        if (getIntent().getExtras() != null) {
            strGroupName = getIntent().getStringExtra("GroupName");
            strGroupID = getIntent().getStringExtra("GroupID");
            strGroupPicture = getIntent().getStringExtra("GroupPic");
            strAdminUserID = getIntent().getStringExtra("AdminUserID");
            strMemberUserID = getIntent().getStringExtra("MemberUserID");
        }

        ApplicationUtilities.setUpHeaderLayout(this, strGroupName, 0, true, false);
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));

        setGroupPicture(strGroupPicture, imgViewGroupIcon);
    }

    private void setGroupPicture(String strGroupPicture, ImageView imgViewGroupIcon) {
        // A null or empty URL skips Picasso, and the ImageView keeps whatever image the layout
        // gave it.
        if (strGroupPicture != null && !strGroupPicture.equals(""))
            Picasso.with(EditGroupActivity.this)
                    .load(strGroupPicture)
                    .placeholder(R.drawable.app_icon)
                    .into(imgViewGroupIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is fetched again on every resume with an empty search string and the limit
        // string "0,50", so returning to this screen refreshes the member list.
        getGroupDetails("YOUR_API_KEY", preferenceStore.getUserID(), strGroupID, "", "0,50");
    }

    public void getGroupDetails(String apikey, String userid, String groupId, String searchString, String limit){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apikey);
            jsonObject.put("user_id", userid);
            jsonObject.put("group_id", groupId);
            jsonObject.put("search", searchString);
            jsonObject.put("limit", limit);
        }catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getGroupDetails Exception:" + e.getMessage());
        }

        // The request is sent even if building the JSON failed, in which case it carries only the
        // keys added before the exception.
        requestWebservice(jsonObject, 213, Webservices.GET_GROUP_MEMBERS);
    }

    public void leaveGroup(String apikey, String userId, String groupId){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apikey);
            jsonObject.put("user_id", userId);
            jsonObject.put("group_id", groupId);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "leaveGroup Exception:" + e.getMessage());
        }

        requestWebservice(jsonObject, 214, Webservices.LEAVE_GROUP);

    }

    /**
     * The receiver is bound to a Handler made on the calling thread, which here is the UI thread,
     * so replies are delivered on that thread.
     */
    private void requestWebservice(JSONObject jo, int reqId, String apiMethodName) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jo, apiMethodName, reqId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String result = null;
        int requestId = 0;

        // Result code 1 carries the body under "result" and the request id as a string. Code 2
        // carries an error message under EXTRA_TEXT, which is shown as a toast. Any other code is
        // ignored.
        switch (resultCode) {
            case 1:
                result = resultData.getString("result");
                requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId)
                {
                    case 213:
                        handlingGroupMembersList(result);
                        break;

                    case 214:
                        handlingLeaveGroup(result);
                        break;

                }
                break;
            case 2:
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }

                String error = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(EditGroupActivity.this, error, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void handlingGroupMembersList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String statusCode = (String) jsonObject.get("status");
            // Status "1" means success and "0" means failure. Any other status value changes
            // nothing, and the loading indicator stays as it is.
            if (statusCode.equals("0")) {
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                Log.d(TAG, "handlingGroupMembersList - failure");
            } else if (statusCode.equals("1")) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("response");
                Log.d(TAG, "handlingGroupMembersList - Success");
                loadGroupFriendsList(jsonObjectData);
            }
        } catch (JSONException e) {
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "handlingGroupMembersList JSONException:" + e.getMessage());
        }
    }

    private void handlingLeaveGroup(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String statusCode = (String) jsonObject.get("status");
            if (statusCode.equals("0")) {
                Log.d(TAG, "handlingLeaveGroup - failure");
            } else if (statusCode.equals("1")) {

                // The success toast names the group from the Intent extra, and finish then closes
                // the screen.
                String message = "You left the " + strGroupName + " group.";
                ApplicationUtilities.showToast(EditGroupActivity.this, message, Toast.LENGTH_LONG);
                finish();

            }
            // This runs after either status branch, so the indicator is hidden on failure, on
            // success and on any other status.
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
        } catch (JSONException e) {
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "handlingLeaveGroup JSONException:" + e.getMessage());
        }
    }

    private void loadGroupFriendsList(JSONObject jsonObjectData) {
        try {
            JSONArray jsonArray = jsonObjectData.getJSONArray("userslist");
            // Clearing first stops rows from piling up, since each resume loads the list again
            // into the same list instance.
            if (filteredList.size() > 0) {
                filteredList.clear();
            }

            ArrayList<String> userIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatUser chatUser = new ChatUser();
                // A missing key in any row throws JSONException and ends the loop, so the count
                // text and the adapter are not updated for that reply.
                chatUser.user_id = jsonArray.getJSONObject(i).getString("user_id");
                chatUser.user_name = jsonArray.getJSONObject(i).getString("user_name");
                chatUser.user_email = jsonArray.getJSONObject(i).getString("user_email");
                chatUser.user_status = jsonArray.getJSONObject(i).getString("user_status");
                chatUser.issocial_login = jsonArray.getJSONObject(i).getString("issocial_login");
                chatUser.user_gender = jsonArray.getJSONObject(i).getString("user_gender");
                chatUser.profile_picture = jsonArray.getJSONObject(i).getString("profile_picture");

                // Example: with admin id "7" and rows "7" and "9", the first row is selected and
                // the second is not.
                if(chatUser.user_id.equals(strAdminUserID)){
                    chatUser.isUserSelected = true;
                }
                else{
                    chatUser.isUserSelected = false;
                }

                // Deduplicates by user_id. Ids A, B, A keep two rows, and the
                // count shows "2". The contains check is a linear scan per entry.
                if (!userIds.contains(chatUser.user_id)) {
                    userIds.add(chatUser.user_id);
                    filteredList.add(chatUser);
                }
            }

            // The count shown is the size after deduplication, not the length of the JSON array.
            String friendCount = String.valueOf(filteredList.size());
            txtNoOfFriends.setText(friendCount);

            showInviteFriendsList(filteredList);
        } catch (JSONException e) {
            Log.e(TAG, "loadInviteFriendsList Exception:" + e.getMessage());
        }
    }

    private void showInviteFriendsList(ArrayList<ChatUser> filteredList) {
        try {
            // Each load builds a new adapter and layout manager over the same filteredList.
            mEditGPAdapter = new EditGroupListAdapter(EditGroupActivity.this, filteredList);
            recyclerviewGroupFriends = (RecyclerView) findViewById(R.id.recyclerviewGroupFriends);
            recyclerviewGroupFriends.setHasFixedSize(true);
            // A change duration of zero turns off the change animation when rows are updated.
            recyclerviewGroupFriends.getItemAnimator().setChangeDuration(0);
            recyclerviewGroupFriends.setAdapter(mEditGPAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerviewGroupFriends.setLayoutManager(mLayoutManager);
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getLocalizedMessage());
        }
    }

    public void onLeaveGroupClick(View v){

        if (loadingIndicator != null) {
            // The indicator shown here is hidden again by handlingLeaveGroup or by the error
            // branch of onReceiveResult.
            loadingIndicator.smoothToShow();
        }

        // The leave request uses the member id from the Intent rather than the user id from the
        // preference store.
        leaveGroup("YOUR_API_KEY", strMemberUserID, strGroupID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Closes the screen directly, without going through onBackPressed.
     */
    public void onHeaderBackClick(View v){
        finish();
    }
}
