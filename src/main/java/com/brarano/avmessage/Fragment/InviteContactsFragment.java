/*
 * Lists the contacts passed in the arguments, lets the user pick phone numbers, and opens the
 * default SMS app addressed to them with an invite message that includes a Branch short link.
 * `onAttach` starts building the link asynchronously, and `branchUrl` is set only when Branch
 * reports success. On the invite click, if both the link and the cached SMS share text exist, the
 * message is built right away. Otherwise the share text is requested with id 90013, and
 * `onReceiveResult` builds the message and sends the SMS. `selectedContactList` is shared by the
 * adapter callbacks, the invite button's count and the SMS recipients.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.InviteContactAdpter;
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
import com.brarano.avmessage.network.ApiRequest;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactsFragment extends Fragment implements InviteContactAdpter.InviteContactListener, ServiceResultReceiver.Receiver {
    private static final String TAG = "InviteContactsFragment";
    private ArrayList<Parcelable> contactInfoList;
    private RecyclerView contactsRecyclerView;
    private InviteContactAdpter inviteContactAdapter;
    private AvatarTextView tittleTxt, skipBtn;
    private TextView selectAllFriends;
    private AvatarTextView addAllBtn;
    private ServiceResultReceiver mReceiver;
    private PreferenceStore mPreference;
    private AvatarTextView notNowBtn;
    private String branchIdentifier = null;
    /**
     * Selected phone numbers in selection order; the `contains` checks in the select and deselect
     * callbacks keep it free of duplicates.
     */
    private List<String> selectedContactList = new ArrayList<>();
    /**
     * Null until the Branch callback succeeds; it stays null if link creation fails.
     */
    private String branchUrl;
    BranchUniversalObject branchUniversalObject;

    /**
     * Passes the contacts through the arguments bundle under "CONTACT_LIST", where `onCreateView`
     * reads them.
     */
    public static InviteContactsFragment newInstance(ArrayList<ContactInfo> arrayList) {

        Bundle args = new Bundle();
        InviteContactsFragment fragment = new InviteContactsFragment();
        args.putParcelableArrayList("CONTACT_LIST", arrayList);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_invite, container, false);
        // Views and the adapter are set up only when arguments are present.
        if (getArguments() != null) {
            contactInfoList = getArguments().getParcelableArrayList("CONTACT_LIST");
            initViews(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count label each time the fragment resumes, for example after coming back
        // from the SMS app.
        if (addAllBtn.getVisibility() == View.VISIBLE) {
            addAllBtn.setText("Invite(" + String.valueOf(selectedContactList.size()) + ")");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preference store must exist before `generateURL`, which reads the user id, name and
        // profile picture from it.
        mPreference = new PreferenceStore(context);
        generateURL();
    }

    private void initViews(View view) {
        tittleTxt = view.findViewById(R.id.tittleText);
        tittleTxt.setText(R.string.invite_friends_on_tada);
        tittleTxt.setVisibility(View.VISIBLE);
        skipBtn = view.findViewById(R.id.txtSkipBtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is delegated only when hosted by `ContactSyncActivity`; in any other
                // activity the tap does nothing.
                if (getActivity() instanceof ContactSyncActivity) {
                    ((ContactSyncActivity) getActivity()).onSkipButtonClicked();
                }
            }
        });

        selectAllFriends = view.findViewById(R.id.selectAllCheck);
        selectAllFriends.setVisibility(View.GONE);
        contactsRecyclerView = view.findViewById(R.id.contactsRecyclerVIew);
        inviteContactAdapter = new InviteContactAdpter(getContext(), contactInfoList, this);
        contactsRecyclerView.setAdapter(inviteContactAdapter);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addAllBtn = view.findViewById(R.id.txtaddAll);
        // Hidden until the first contact is selected; `onContactSelected` shows it.
        addAllBtn.setVisibility(View.GONE);
        addAllBtn.setText(R.string.invite_all);
        addAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing with no contacts selected. Without a Branch link or the SMS share
                // text yet, it asks the server for share text, and the SMS is then sent from
                // onReceiveResult.
                if (selectedContactList.size() > 0) {
                    String frameContent = null;
                    // Both the Branch link and the cached SMS description are needed to build the
                    // message here.
                    if (branchUrl != null && BraranoAvatar.getInstance().getShareText("SMS", "description") != null) {
                        frameContent = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText("SMS", "description"), mPreference.getName(), branchUrl, "");
                    }
                    if (frameContent != null) {
                        sendSms(frameContent);
                    } else {
                        getInviteText("");
                    }
                }
            }
        });

    }

    /**
     * Opens the default SMS app with the recipients and a prefilled body. If no app can handle the
     * intent, a toast is shown instead.
     */
    private void sendSms(String frameContent) {
        if (getActivity() != null) {
            BraranoAppSee.getInstance().startScreen(getActivity(), getResources().getString(R.string.CSYNC_send_sms));
        }
        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(getActivity());
        String contactString = getContactString(selectedContactList);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", frameContent);
        sendIntent.setPackage(defaultApplication);

        // For example, numbers 111 and 222 give the URI "smsto:111;222;".
        sendIntent.setData(Uri.parse("smsto:" + contactString));
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Redraws the list before leaving for the SMS app.
            contactsRecyclerView.invalidate();
            inviteContactAdapter.notifyDataSetChanged();
            startActivity(sendIntent);
        } else {
            ApplicationUtilities.showToast(getActivity(), "SMS Messaging app is not found.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * One contact gives the bare number. Several give each number followed by ";", for example
     * ["111","222"] becomes "111;222;". An empty list gives "".
     */
    private String getContactString(List contactList) {
        String str = "";
        if (contactList.size() == 1) {
            str = contactList.get(0).toString();
        } else {
            for (int i = 0; i < contactList.size(); i++) {
                str = str + contactList.get(i) + ";";
            }
        }
        return str;
    }

    /**
     * Requests the share texts; the argument is sent under "user_id". The reply comes back with id
     * 90013.
     */
    public void getInviteText(String channel) {
        JSONObject elememt = new JSONObject();
        try {
            elememt.put("apikey", "YOUR_API_KEY");
            elememt.put("user_id", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(elememt, 90013, Webservices.GET_SHARE_TEXT_URL);
    }

    private void requestWebservice(JSONObject jsonRequestObject, int requestId, String url) {
        // A new receiver is made for each call, and its `Handler` posts the reply back to the
        // calling thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonRequestObject, url, requestId, mReceiver);
    }


    @Override
    public void onContactSelected(String phoneNumber) {
        // A number already selected is ignored. Otherwise the button is shown and its label counts
        // the selection, for example two picks give "Invite(2)".
        if (!selectedContactList.contains(phoneNumber)) {
            addAllBtn.setVisibility(View.VISIBLE);
            selectedContactList.add(phoneNumber);
            addAllBtn.setText("Invite(" + String.valueOf(selectedContactList.size()) + ")");
        }
    }

    @Override
    public void onContactDeSelected(String phoneNumber) {
        // Removing the last number hides the invite button; the label is still updated to the new
        // count.
        if (selectedContactList.contains(phoneNumber)) {
            selectedContactList.remove(phoneNumber);
            if (selectedContactList.size() == 0) {
                addAllBtn.setVisibility(View.GONE);
            }
            addAllBtn.setText("Invite(" + String.valueOf(selectedContactList.size()) + ")");
        }
    }

    @Override
    public void onInviteContactClicked(String phoneNumber) {

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                String status = "0";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + result);

                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 90013:
                        try {
                            // Status "1" stores the share texts in the `BraranoAvatar` singleton,
                            // so later clicks can build the message without another request.
                            if (status.equals("1")) {
                                BraranoAvatar.getInstance().parseShareTextContent(jsonObject);
                            }
                            String frameContent = "";
                            // If the link is still missing, the message is not reframed and the
                            // SMS app opens with the initial body.
                            if(branchUrl != null) {
                                frameContent = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText("SMS", "description"), mPreference.getName(), branchUrl, "");
                            }
                            if (frameContent != null) {
                                sendSms(frameContent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2: {
                if (resultData != null) {
                    String error = resultData.getString(Intent.EXTRA_TEXT);
                }
            }
            break;
        }
    }

    private void generateURL() {
        // The identifier is keyed by the current user's id.
        branchIdentifier = "InviteFriends/" + mPreference.getUserID();
        branchUniversalObject = new BranchUniversalObject();
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("SMS")
                .setFeature("sharing");
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.addCustomMetadata("link_type", "invite");
        contentMetadata.addCustomMetadata("userId", mPreference.getUserID());
        contentMetadata.addCustomMetadata("userName", mPreference.getName());
        contentMetadata.addCustomMetadata("$og_title", "Hey! Look what i found an awesome AR Messnger app");
        contentMetadata.addCustomMetadata("$og_description", "Join with my TaDa Time Network");
        // With no stored profile picture, the app logo is used as the link preview image.
        if (TextUtils.isEmpty(mPreference.getProfilePicture())) {
            contentMetadata.addCustomMetadata("$og_image_url", Webservices.APP_LOGO_URL);
        } else {
            contentMetadata.addCustomMetadata("$og_image_url", Uri.parse(mPreference.getProfilePicture()).toString());
        }
        branchUniversalObject.setContentMetadata(contentMetadata);
        // Link creation is skipped when no activity is available. When it runs, the result arrives
        // later in the callback, so `branchUrl` can still be null during the first clicks.
        if (getActivity() != null) {
            branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        branchUrl = url;
                    }
                }
            });
        }
    }

}
