/*
 * Shows the phone-book contacts passed in through the arguments and lets the user send a friend
 * request to one contact or to a selected group in one batch call. The adapter reports row events
 * through onAddFriendClicked, onContactSelected and onContactDeSelected, which update
 * selectedContactList and the add button. Requests go through ApiRequest with a
 * ServiceResultReceiver, and onReceiveResult routes each reply by its request id (210 single, 630
 * batch) to refresh adapter rows. preference is built in onAttach and must exist before initViews
 * reads the user id. prevSelectedIndex and selectedContactList together decide whether leaving
 * select-all clears the selection.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarano.avmessage.Adapter.AddContactAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ContactInfo;
import com.brarano.avmessage.OnBoarding.ContactSyncActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.AddFriendContactListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**@Description This fargment shows all the contacts in phone book.
 */
public class AddContactsFragment extends Fragment implements AddFriendContactListener, ServiceResultReceiver.Receiver {
    /**
     * Prefix for the messages passed to ApplicationUtilities.monitor.
     */
    private static final String TAG = "AddContactsFragment";
    private RecyclerView contactsRecyclerView;
    private AddContactAdapter addContactAdapter;
    private ServiceResultReceiver mReceiver;
    /**
     * Adapter position of the contact in the last single add request, read back when the 210 reply
     * arrives; a second click before that reply replaces it.
     */
    private int arrayListIndex;
    private ArrayList<ContactInfo> contactInfoList;
    private PreferenceStore preference;

    private TextView selectAllFriends;

    private AvatarTextView skipBtn;
    /**
     * Contacts for the next batch request, filled by onContactSelected or toggleSelectAll and
     * emptied after a successful 630 reply.
     */
    private ArrayList<ContactInfo> selectedContactList = new ArrayList<>();
    private int prevSelectedIndex = 0; // count of contacts already added as friends through batch add
    private LinearLayout rootLayout = null;

    private AvatarTextView addAllBtn;

    private AvatarTextView tittleTxt;
    /**
     * Select-all state, flipped only by toggleSelectAll; while true, onContactSelected adds
     * nothing because the list was already filled.
     */
    boolean isChecked = false;

    /**
     *@param contactInfoList arrayList of contacts of user's phone book.
     **/
    public static AddContactsFragment newInstance(ArrayList<ContactInfo> contactInfoList) {
        // The list is stored under "CONTACT_LIST", the same key onCreateView reads back.
        AddContactsFragment fragment = new AddContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("CONTACT_LIST", contactInfoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_invite, container, false);
        if (getArguments() != null) {
            contactInfoList = getArguments().getParcelableArrayList("CONTACT_LIST");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
    	tittleTxt = (AvatarTextView) view.findViewById(R.id.tittleText);
        tittleTxt.setText(R.string.friends_on_tada);
        tittleTxt.setVisibility(View.INVISIBLE);
        contactsRecyclerView = (RecyclerView) view.findViewById(R.id.contactsRecyclerVIew);
        // preference is set in onAttach, which the fragment lifecycle runs before onCreateView, so
        // the user id is ready here.
        addContactAdapter = new AddContactAdapter(getContext(), contactInfoList, this, preference.getUserID());
        contactsRecyclerView.setAdapter(addContactAdapter);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        skipBtn = (AvatarTextView) view.findViewById(R.id.txtSkipBtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null)
                    BraranoAppSee.getInstance().startScreen(getActivity(),getResources().getString(R.string.CSYNC_skip));
                // Skipping is handed to the host only when it is a ContactSyncActivity; any other
                // host just gets the screen event.
                if (getActivity() instanceof ContactSyncActivity) {
                    ((ContactSyncActivity) getActivity()).onSkipButtonClicked();
                }
            }
        });

        addAllBtn = (AvatarTextView) view.findViewById(R.id.txtaddAll);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        // With no contacts the whole root layout is hidden.
        if (contactInfoList.size() == 0) {
            rootLayout.setVisibility(View.GONE);
        }
        // The tag holds the select-all flag that onContactSelected casts to boolean, so it must
        // start as false rather than null.
        addAllBtn.setTag(false);
        addAllBtn.setVisibility(View.GONE);

        selectAllFriends = (TextView) view.findViewById(R.id.selectAllCheck);
        selectAllFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               toggleSelectAll();
            }
        });

        addAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddAllFriendsClicked();
            }
        });
    }

    private void toggleSelectAll(){

        if (!isChecked){
            isChecked = true;
        }else {
            isChecked = false;
        }

        // The adapter is reset when selecting all, or when deselecting while every contact is
        // accounted for. With 10 contacts and 4 batch-added earlier (prevSelectedIndex 4), 6
        // selected gives 4+6=10 and everything clears. If one row was unchecked first (5
        // selected), 4+5=9 leaves the rows as they are.
        if (!isChecked && prevSelectedIndex+selectedContactList.size()==contactInfoList.size() || isChecked ){
            selectedContactList.clear();
            addContactAdapter.setAllListSelected(isChecked);
            addContactAdapter.notifyDataSetChanged();

        }

        addAllBtn.setTag(isChecked);


        if (isChecked){
            selectAllFriends.setText("Deselect all");
            addAllBtn.setVisibility(View.VISIBLE);

            // select only contacts that are not already friends or pending
            for (int i=0; i<contactInfoList.size();i++){
                // An empty status counts as selectable; only status "1" or "2" is skipped.
                if (!(TextUtils.isEmpty(contactInfoList.get(i).getUserStatus())) && (contactInfoList.get(i).getUserStatus().equals("1") || contactInfoList.get(i).getUserStatus().equals("2")))
                    continue;

                selectedContactList.add(contactInfoList.get(i));
            }

        }else {

            selectAllFriends.setText("Select all");

            // When the counts do not match, the add button and the remaining selection stay, so
            // the rows still checked can be sent.
            if (!isChecked && prevSelectedIndex+selectedContactList.size() == contactInfoList.size()){
                addAllBtn.setVisibility(View.GONE);
                selectedContactList.clear();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here because initViews and both request builders read the user id from it.
        preference = new PreferenceStore(context);
    }



    /**Request webservice for adding and remvoing friends.
     * @param request: RequestApi of json passes as POST data
     * @param requestId: parameter to uniquely identify json
     * @param url: webserivce name
     **/
    private void requestWebservice(JSONObject request, int requestId, String url) {
        // Each request gets a new receiver that replaces mReceiver. The Handler binds delivery to
        // the calling thread, so onReceiveResult runs where the views can be touched.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, mReceiver);
    }

    /**
     *@param resultData  API response for add friend, batch add friends or share text requests
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        String result;
        switch (resultCode) {

            // Code 1 carries the JSON body under "result"; code 2 only reads EXTRA_TEXT.
            case 1:
                result = resultData.getString("result");
                // status defaults to "0", so a body that fails to parse skips every branch below,
                // including those that use jsonObject.
                String status = "0";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + result);
                // The request id comes back as a string and is matched against the codes passed to
                // requestWebservice.
                int requestCode = Integer.valueOf(resultData.getString("requestId"));
                JSONObject jsonObjectResponse;
                switch (requestCode) {
                    case 210:
                        if (status.equals("1")) {
                            String userId = null;

                            try {
                                // The reply's "result" value is handed to the adapter as the user
                                // id for the row at arrayListIndex.
                                userId = jsonObject.getString("result");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            addContactAdapter.refreshListItem(userId, arrayListIndex);
                        }
                        break;

                    case 630:
                        if (status.equals("1")) {
                            try {
                                jsonObjectResponse = new JSONObject(result);
                                jsonObjectResponse = jsonObjectResponse.getJSONObject("response");
                                JSONArray jsonArray = jsonObjectResponse.getJSONArray("list");
                                // The whole batch size is added before the items are read,
                                // whatever status each item has, so later count checks in
                                // toggleSelectAll include these contacts.
                                prevSelectedIndex += selectedContactList.size();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String userId = ((JSONObject) (jsonArray.get(i))).getString("toid");
                                    String statusCode = ((JSONObject) (jsonArray.get(i))).getString("status");
                                    ((JSONObject) (jsonArray.get(i))).getString("result");
                                    // Items are matched by user id. Contacts added by
                                    // toggleSelectAll are the same objects held in
                                    // contactInfoList, so setting the status updates those entries
                                    // too.
                                    for (int j = 0; j < selectedContactList.size(); j++) {
                                        if (userId.equals(selectedContactList.get(j).getUserId())) {
                                            selectedContactList.get(j).setUserStatus(statusCode);
                                            break;
                                        }
                                    }
                                    addAllBtn.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            addContactAdapter.refreshListItem(selectedContactList);
                            selectedContactList.clear();

                            // After a select-all batch, both the add and select-all controls are
                            // hidden.
                            if (isChecked) {
                                addAllBtn.setVisibility(View.GONE);
                                selectAllFriends.setVisibility(View.GONE);
                            }

                        }
                        break;

                    case 90013:
                    // For this id the whole parsed reply is handed to BraranoAvatar when status is
                    // "1".
                    if (status.equals("1")) {
                        try {

                            BraranoAvatar.getInstance().parseShareTextContent(jsonObject);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                resultData.getString(Intent.EXTRA_TEXT);


                break;
            case 2:
                resultData.getString(Intent.EXTRA_TEXT);
                break;
        }

    }

    /**Add friend to user friend list
     * @param userId id of the contact to add as friend
     */

    @Override
    public void onAddFriendClicked(String userId, int index) {
        if (getActivity()!=null)
            BraranoAppSee.getInstance().startScreen(getActivity(),getResources().getString(R.string.CSYNC_add_friend));
        // Kept so the 210 reply can refresh the right row.
        arrayListIndex = index;
        JSONObject requestApi = new JSONObject();
        try {
            requestApi.put("apikey", "YOUR_API_KEY");
            requestApi.put("from_id", preference.getUserID());
            requestApi.put("to_id", userId);
            requestApi.put("action", "R");
            ApplicationUtilities.monitor(TAG + "addInviteFriendsList input:" + requestApi.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtilities.monitor(TAG + "getInviteFriendsList Exception:" + e.getMessage());
        }
        requestWebservice(requestApi, 210, Webservices.INVITE_ADD_FRIENDS);

    }

    private void onAddAllFriendsClicked (){
        if (getActivity()!=null)
            BraranoAppSee.getInstance().startScreen(getActivity(),getResources().getString(R.string.CSYNC_add_all_friend));
        if (selectedContactList.size()>0) {

            // Ids are joined with a trailing comma and then trimmed, e.g. 7 and 9 give "7,9," and
            // then "7,9". The size check above keeps substring from running on an empty string.
            String userIds = "";
            for (ContactInfo contactInfo : selectedContactList) {
                userIds += contactInfo.getUserId() + ",";
            }
            // removing last comma from string
            userIds = userIds.substring(0, userIds.length() - 1);

            JSONObject requestApi = new JSONObject();
            try {
                requestApi.put("apikey", "YOUR_API_KEY");
                requestApi.put("from_id", preference.getUserID());
                requestApi.put("to_id", userIds);
                ApplicationUtilities.monitor(TAG + "addInviteSelectedFriendsList input:" + requestApi.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                ApplicationUtilities.monitor(TAG + "addInviteSelectedFriendsList Exception:" + e.getMessage());
            }
            requestWebservice(requestApi, 630, Webservices.BATCH_INVITE_ADD_FRIENDS);
        }
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo){
        // contains relies on ContactInfo equality, so a contact selected twice is stored once.
        if (!selectedContactList.contains(contactInfo) && !isChecked)
            selectedContactList.add(contactInfo);
        if (selectedContactList.size()>0) {
            addAllBtn.setVisibility(View.VISIBLE);
            // The tag mirrors isChecked: true shows "Add All", false shows the count, e.g.
            // "Add(3)".
            if ((boolean)addAllBtn.getTag())
                addAllBtn.setText("Add All");
            else
                addAllBtn.setText("Add("+selectedContactList.size()+")");
        }
    }

    @Override
    public void onContactDeSelected(ContactInfo contactInfo){
        if (selectedContactList.contains(contactInfo))
            selectedContactList.remove(contactInfo);
        if (selectedContactList.size()==0)
            addAllBtn.setVisibility(View.GONE);

        // The label is updated even when the button has just been hidden, so it is correct when it
        // shows again.
        addAllBtn.setText("Add("+selectedContactList.size()+")");

        // Unchecking one row during select-all flips isChecked back to false through
        // toggleSelectAll. The count check there then fails, so the other selections stay and the
        // label reads "Select all".
        if (isChecked)
            toggleSelectAll();
    }
}
