/*
 * Shows the contacts passed in through the fragment's arguments and lets the user send friend
 * invites, either one row at a time or as a batch for a selection. The adapter reports row taps
 * through the AddFriendContactListener callbacks, which keep selectedContactList and drive the
 * visibility and label of the add bar. toggleSelectAll fills that list with every contact whose
 * status is neither "1" nor "2". Single invites go out through ApiRequest with request id 210 and
 * batch invites with id 630. Both answers return to onReceiveResult, which updates row statuses in
 * the adapter and hides the add bar, while the "Done" label and the "Not now" button finish the
 * host activity with result code 1001.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.AddPopularContactAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ContactInfo;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.AddFriendContactListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPopularContactFragment extends Fragment implements View.OnClickListener, AddFriendContactListener, ServiceResultReceiver.Receiver {

    private RecyclerView popularContactRecyclerView;
    /**
     * Full contact list read from the "CONTACT_LIST" argument and handed to the adapter. It stays
     * null when the fragment has no arguments.
     */
    private ArrayList<ContactInfo> popularcontactInfoList;
    private AddPopularContactAdapter addPopularContactAdapter;
    private AvatarTextView notNowBtn;
    private AvatarTextView addAllBtn;
    private ServiceResultReceiver mReceiver;
    /**
     * Adapter row of the single invite whose response is being handled. Case 210 of
     * onReceiveResult reads it to know which row to refresh.
     */
    private int arrayListIndex;
    private PreferenceStore preference;
    private RelativeLayout addLayout;
    private AvatarTextView selectAllFriends;

    private String TAG = "ADDPOPULAR";
    /**
     * Contacts queued for the batch invite. onContactSelected and toggleSelectAll fill it, and it
     * is emptied after a batch response or when select-all is cleared.
     */
    private ArrayList<ContactInfo> selectedContactList = new ArrayList<>();

    private int prevSelectedIndex = 0; // count of contacts already sent through batch add

    /**
     * Stores the list under the same "CONTACT_LIST" key that onCreateView reads back.
     */
    public static AddPopularContactFragment newInstance(ArrayList<ContactInfo> newList) {
        AddPopularContactFragment fragment = new AddPopularContactFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("CONTACT_LIST", newList);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_popular_contact, container, false);
        if (getArguments() != null) {
            // Read before initViews, because the adapter is built from this list.
            popularcontactInfoList = getArguments().getParcelableArrayList("CONTACT_LIST");
        }
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so preference is ready by the time either request
        // builder asks it for the user id.
        preference = new PreferenceStore(context);
    }

    private void initViews(View view) {

        popularContactRecyclerView = (RecyclerView) view.findViewById(R.id.popularContactRecyclerView);
        addAllBtn = (AvatarTextView) view.findViewById(R.id.txtaddAll);
        notNowBtn = (AvatarTextView) view.findViewById(R.id.txtBtnNotNow);
        addLayout = (RelativeLayout) view.findViewById(R.id.addLayout);
        notNowBtn.setOnClickListener(this);
        // The tag holds the select-all state as a Boolean. onContactSelected and
        // onContactDeSelected unbox it, so it must be set before any selection callback can
        // arrive.
        addAllBtn.setTag(false);
        addAllBtn.setText("Add All");
        addAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button's label doubles as its state. "Done" closes the screen; any other
                // label with a non-empty selection starts the batch invite.
                if(addAllBtn.getText().equals("Done")) {
                    getActivity().setResult(1001);
                    getActivity().finish();
                } else if(selectedContactList.size() > 0) {
                    onAddAllFriendsClicked();
                } else {
                    Toast.makeText(getContext(), "Select at least one contact to Add", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Passing this as the listener routes row taps to onContactSelected, onContactDeSelected
        // and onAddFriendClicked.
        addPopularContactAdapter = new AddPopularContactAdapter(getContext(), popularcontactInfoList, this);
        popularContactRecyclerView.setAdapter(addPopularContactAdapter);
        popularContactRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectAllFriends = (AvatarTextView) view.findViewById(R.id.selectAllCheck);
        selectAllFriends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtBtnNotNow) {
            getActivity().setResult(1001);
            getActivity().finish();

        } else if (v.getId() == R.id.selectAllCheck) {
            toggleSelectAll();
        }
    }

    /**
     * Select-all state. While it is true, onContactSelected adds nothing, and a successful batch
     * response also finishes the activity.
     */
    boolean isChecked = false;
    private void toggleSelectAll() {
        if (!isChecked) {
            isChecked = true;
            selectAllFriends.setText("Deselect all");
        } else {
            isChecked = false;
            selectAllFriends.setText("Select all");
        }

        // Checking always clears the list and re-marks the adapter. Unchecking resets only when
        // the selection still holds every contact that select-all can pick. Example: 10
        // contacts, 3 with status "1" or "2", 7 selected, so everything resets. If one was
        // deselected, 6 are left, so those 6 stay selected.
        boolean allSelectableSelected = selectedContactList.size() == countSelectableContacts();
        if((!isChecked && allSelectableSelected) || isChecked) { // clear the selected list when we uncheck
            selectedContactList.clear();
            addPopularContactAdapter.setAllListSelected(isChecked);
            addPopularContactAdapter.notifyDataSetChanged();
        }

        // Mirrors isChecked, so the add button reads "Add All" while select-all is on and "Add(n)"
        // otherwise.
        addAllBtn.setTag(isChecked);
        if (isChecked) {
            addLayout.setVisibility(View.VISIBLE);
            addAllBtn.setVisibility(View.VISIBLE);
            // Uses the same status test as countSelectableContacts, so right after checking, the
            // list size equals that count. Example: 10 contacts, 3 of them with status "2", gives
            // 7 added.
            for (int i = 0; i < popularcontactInfoList.size(); i++) {
                if (TextUtils.isEmpty(popularcontactInfoList.get(i).getUserStatus()) || !popularcontactInfoList.get(i).getUserStatus().equals("1") && !popularcontactInfoList.get(i).getUserStatus().equals("2"))
                selectedContactList.add(popularcontactInfoList.get(i));
            }
        } else if(!isChecked && allSelectableSelected) { // every remaining contact was selected
            // Hides the add bar only when the uncheck undid a full selection. A partial selection
            // keeps the bar and its contacts.
            addLayout.setVisibility(View.GONE);
            addAllBtn.setVisibility(View.GONE);
            selectedContactList.clear();
        }

        // Covers a select-all that found no selectable contact, as well as any path that left the
        // list empty.
        if(selectedContactList.size() == 0) {
            addLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Counts the contacts with an empty status or one other than "1" and "2". The result is
     * compared with the selection size to tell whether the selection still equals the full
     * select-all set.
     */
    private int countSelectableContacts() {
        int count = 0;
        for (ContactInfo contact : popularcontactInfoList) {
            String userStatus = contact.getUserStatus();
            if (TextUtils.isEmpty(userStatus) || !userStatus.equals("1") && !userStatus.equals("2")) {
                count++;
            }
        }
        return count;
    }

    private void requestWebservice(JSONObject reqParameters, final int RequestId,
                                   final String BASE_URL) {
        // A new receiver is made for each call and replaces mReceiver. Its Handler is bound to the
        // calling thread's looper, so results are delivered on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(reqParameters, BASE_URL, RequestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");

                // status defaults to "0". If parsing fails, no status "1" branch runs, so
                // jResponse is non-null wherever those branches use it.
                String status = "0";
                JSONObject jResponse = null;
                try {
                    jResponse = new JSONObject(result);
                    status = jResponse.getString("status");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + result);

                // The request id comes back as a string and is matched against the id given to
                // callApi.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {

                    case 210:
                        // On success, only the one row named by arrayListIndex is refreshed, using
                        // the response's "result" field.
                        if (status.equals("1")) {

                            String ajInviteResult = null;
                            try {
                                ajInviteResult = jResponse.getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // arrayListIndex holds the row of the request this response answers.
                            addPopularContactAdapter.refreshListItem(ajInviteResult, arrayListIndex);
                            addLayout.setVisibility(View.GONE);
                            addAllBtn.setVisibility(View.GONE);
                        }
                        break;

                    case 630:
                        if (status.equals("1")) {
                            try {
                                JSONObject rootJsonObj = jResponse.getJSONObject("response");
                                JSONArray friendsList = rootJsonObj.getJSONArray("list");
                                // This runs before the selection is cleared, so it adds the batch
                                // size to the count of contacts already sent. Example: a batch of 4
                                // after an earlier batch of 3 gives 7.
                                prevSelectedIndex += selectedContactList.size();

                                for(int i=0;i<friendsList.length();i++) {
                                    JSONObject data = (JSONObject) friendsList.get(i);
                                    String userId = data.getString("toid");
                                    String userStatus = data.getString("status");
                                    data.getString("result");
                                    for (int j = 0; j < selectedContactList.size(); j++) {
                                        ContactInfo model = selectedContactList.get(j);
                                        if (userId.equals(model.getUserId())) {
                                            selectedContactList.get(j).setUserStatus(userStatus);
                                            break;
                                        }
                                    }
                                }
                                // The adapter receives the updated contacts before the list is
                                // cleared.
                                addPopularContactAdapter.refreshListItem(selectedContactList);
                                selectedContactList.clear();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs whether or not parsing succeeded. After a successful parse, the
                            // list is already empty at this point.
                            addPopularContactAdapter.refreshListItem(selectedContactList);
                            selectedContactList.clear();
                            addLayout.setVisibility(View.GONE);
                            addAllBtn.setVisibility(View.GONE);
                            // A batch started from select-all also closes the screen. The result
                            // code is set only while the activity is neither finishing nor
                            // destroyed.
                            if (isChecked && getActivity() != null) {
                                if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                    getActivity().setResult(1001);
                                }
                                getActivity().finish();
                            }
                        }
                        break;

                    case 90013:
                        try {
                            if (status.equals("1")) {
                                // A successful response for request 90013 goes to
                                // parseShareTextContent, and any exception it throws is caught
                                // here.
                                BraranoAvatar.getInstance()
                                        .parseShareTextContent(jResponse);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                }
                resultData.getString(Intent.EXTRA_TEXT);
                break;
            case 2:
                resultData.getString(Intent.EXTRA_TEXT);
                break;
        }
    }

    /**
     * Sends one invite with from_id, to_id and action "R" under request id 210. The guarded fields
     * may be only partly set if a JSONException occurs, but the request is still sent.
     */
    @Override
    public void onAddFriendClicked(String friendId, int index) {
        arrayListIndex = index;
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("apikey", "YOUR_API_KEY");
            rootJson.put("from_id", preference.getUserID());
            rootJson.put("to_id", friendId);
            rootJson.put("action", "R");
            ApplicationUtilities.monitor(TAG + "addInviteFriendsList input:" + rootJson.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
            ApplicationUtilities.monitor(TAG + "getInviteFriendsList Exception:" + e1.getMessage());
        }
        // Each request's receiver captures its own row. Example: the user taps row 2 and then row
        // 5, and row 2's answer arrives last; arrayListIndex is set back to 2 before delegating,
        // so row 2 is the one refreshed.
        final int rowIndex = index;
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                arrayListIndex = rowIndex;
                AddPopularContactFragment.this.onReceiveResult(resultCode, resultData);
            }
        });
        ApiRequest.getsInstance().callApi(rootJson, Webservices.INVITE_ADD_FRIENDS, 210, mReceiver);
    }

    /**
     * Joins the selected user ids with commas and sends them as one to_id under request id 630.
     */
    private void onAddAllFriendsClicked() {
        String ids = "";
        if (selectedContactList.size() > 0) {
            for (ContactInfo model: selectedContactList) {
                ids = ids + model.getUserId() + ",";
            }
            // Drops the trailing comma. Example: ids 12 and 34 build "12,34,", which becomes
            // "12,34". The size check above keeps the list from being empty here, so the end index
            // is never -1.
            String idList = ids.substring(0, ids.length() - 1);
            JSONObject rootJson = new JSONObject();
            try {
                rootJson.put("apikey", "YOUR_API_KEY");
                rootJson.put("from_id", preference.getUserID());
                rootJson.put("to_id", idList);

                ApplicationUtilities.monitor(TAG + "addInviteSelectedFriendsList input:" + rootJson.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
                ApplicationUtilities.monitor(TAG + "addInviteSelectedFriendsList Exception:" + e1.getMessage());
            }
            requestWebservice(rootJson, 630, Webservices.BATCH_INVITE_ADD_FRIENDS);
        }
    }

    @Override
    public void onContactSelected(ContactInfo model) {
        // No duplicates are added, and nothing is added during select-all, because the list
        // already holds every selectable contact then.
        if (!selectedContactList.contains(model) && !isChecked) {
            selectedContactList.add(model);
        }
        if (selectedContactList.size() > 0) {
            addLayout.setVisibility(View.VISIBLE);
            addAllBtn.setVisibility(View.VISIBLE);
            // With the tag true the label stays "Add All". Otherwise it shows the count; example:
            // 3 selected gives "Add(3)".
            if ((Boolean) addAllBtn.getTag()) {
                addAllBtn.setText("Add All");
            } else {
                addAllBtn.setText("Add(" + selectedContactList.size() + ")");
            }
        }
    }

    @Override
    public void onContactDeSelected(ContactInfo model) {
        if (selectedContactList.contains(model)) {
            selectedContactList.remove(model);
            if (selectedContactList.size() == 0) {
                addLayout.setVisibility(View.GONE);
            }
        }
        // Deselecting any row turns select-all off. Example: 7 selectable contacts are all
        // selected and one is deselected, leaving 6. toggleSelectAll then finds 6 ≠ 7, so nothing
        // resets, and the tag turns false.
        if (isChecked) {
            toggleSelectAll();
        }
        // Reads the tag after toggleSelectAll may have set it to false, so the example above ends
        // with the label "Add(6)".
        if (selectedContactList.size() > 0 && !(Boolean) addAllBtn.getTag()) {
            addAllBtn.setText("Add(" + selectedContactList.size() + ")");
        }
    }
}
