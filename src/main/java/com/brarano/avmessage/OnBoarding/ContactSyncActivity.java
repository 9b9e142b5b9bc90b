/*
 * Finds which phone-book contacts already use the app after sign-up. Once READ_CONTACTS is
 * granted, either at start or through onAllowContactsClick and onRequestPermissionsResult,
 * ReadContactsTask reads numbers off the main thread into phoneContacts. syncContacts uploads
 * them, and onReceiveResult passes the users found to onSyncFinished. onSyncFinished removes those
 * numbers from the contacts to build the invite list, then shows the friends step, the invite step
 * or the welcome screen. isInviteShown tells onSkipButtonClicked and the back key which step is
 * current.
 */
package com.brarano.avmessage.OnBoarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.avmessage.AvatarCreation.WelcomeScreenActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Fragment.AddContactsFragment;
import com.brarano.avmessage.Fragment.InviteContactsFragment;
import com.brarano.avmessage.Model.ContactInfo;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds friends from the phone book after sign-up. The contacts' numbers go to the server, which
 * answers with the users that own them ("friends"). Those are offered in AddContactsFragment; the
 * other contacts can then be invited in InviteContactsFragment. Skipping the last step goes on to
 * the avatar creation welcome screen.
 */
public class ContactSyncActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {

    private static final int CONTACTS_PERMISSION_CODE = 12;
    private static final int REQUEST_CONTACT_SYNC = 236;

    private BraraNoLoadingIndicatorView loadingIndicator;
    private LinearLayout layoutContactPermission;
    private PreferenceStore preferenceStore;
    /**
     * Kept so that onDestroy can take the activity off the pending sync reply.
     */
    private ServiceResultReceiver mReceiver;
    /**
     * Phone book entries by normalised number, in the order the contacts provider returns them.
     */
    private Map<String, String> phoneContacts = new LinkedHashMap<>();
    /**
     * Rebuilt on each onSyncFinished; it holds only contacts that matched no friend.
     */
    private ArrayList<ContactInfo> inviteList = new ArrayList<>();
    /**
     * Becomes true when the invite step is shown, so that the next skip leaves for the welcome
     * screen.
     */
    private boolean isInviteShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sync);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.contact_sync_title), 0, true, false);
        preferenceStore = new PreferenceStore(this);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // The indicator stays hidden until contacts are actually being read.
        loadingIndicator.smoothToHide();
        layoutContactPermission = findViewById(R.id.layoutContactPermission);

        // With the permission already granted, reading starts at once; otherwise the permission
        // prompt layout waits for a tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            layoutContactPermission.setVisibility(View.VISIBLE);
        }
    }

    public void onAllowContactsClick(View view) {
        ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this,
                new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_PERMISSION_CODE) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                ApplicationUtilities.showToast(this, getString(R.string.contact_sync_permission_denied), Toast.LENGTH_SHORT);
            }
        }
    }

    private void loadContacts() {
        layoutContactPermission.setVisibility(View.GONE);
        loadingIndicator.smoothToShow();
        new ReadContactsTask().execute();
    }

    /**
     * Keeps the digits and a leading "+", so "+1 (555) 010-99" becomes "+155501099".
     */
    private static String normaliseNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // A "+" is kept only as the first character kept: "00+44 12" gives "004412".
            if (Character.isDigit(c) || (c == '+' && digits.length() == 0)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    private class ReadContactsTask extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            Map<String, String> contacts = new LinkedHashMap<>();
            // Each phone row is one number, so a contact with several numbers is seen several
            // times, sorted by display name.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String number = normaliseNumber(cursor.getString(1));
                        // Numbers that come out empty are skipped. For a number shared by several
                        // contacts, the first in name order keeps it; a contact without a name is
                        // listed under its number.
                        if (!TextUtils.isEmpty(number) && !contacts.containsKey(number)) {
                            contacts.put(number, TextUtils.isEmpty(name) ? number : name);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(Map<String, String> contacts) {
            // This runs on the main thread. An empty phone book skips the server and goes straight
            // to the steps with no friends.
            phoneContacts = contacts;
            if (phoneContacts.isEmpty()) {
                loadingIndicator.smoothToHide();
                onSyncFinished();
                return;
            }
            syncContacts();
        }
    }

    private void syncContacts() {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", preferenceStore.getUserID());
            JSONArray contacts = new JSONArray();
            // Each normalised number is sent once, with its chosen name, in the order they were
            // read.
            for (Map.Entry<String, String> entry : phoneContacts.entrySet()) {
                JSONObject contact = new JSONObject();
                contact.put("name", entry.getValue());
                contact.put("phone", entry.getKey());
                contacts.put(contact);
            }
            request.put("contacts", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, Webservices.CONTACT_SYNC, REQUEST_CONTACT_SYNC, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                loadingIndicator.smoothToHide();
                ArrayList<ContactInfo> friends = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(resultData.getString("result"));
                    // optString gives "" for a missing status, so such a reply counts as finding
                    // no friends.
                    if ("1".equals(reply.optString("status"))) {
                        friends = Parser.parseContactInfo(reply, "friends");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSyncFinished(friends);
                break;
            case 2:
                loadingIndicator.smoothToHide();
                ApplicationUtilities.showToast(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT);
                // A failed call still moves on, with no friends, to the invite step or the welcome
                // screen.
                onSyncFinished(new ArrayList<ContactInfo>());
                break;
            default:
                break;
        }
    }

    private void onSyncFinished() {
        onSyncFinished(new ArrayList<ContactInfo>());
    }

    /**
     * The last 7 digits, so a number matches with or without its country code.
     */
    private static String numberKey(String number) {
        String digits = normaliseNumber(number).replace("+", "");
        // For example, "+44 7700 900123" gives "447700900123" and the key "0900123"; numbers of 7
        // digits or fewer are used whole. Numbers ending in the same 7 digits count as the same.
        return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
    }

    /**
     * Contacts whose number belongs to none of the friends become the invite list.
     */
    private void onSyncFinished(ArrayList<ContactInfo> friends) {
        Set<String> friendNumbers = new HashSet<>();
        for (ContactInfo friend : friends) {
            friendNumbers.add(numberKey(friend.getPhoneNo()));
        }
        inviteList = new ArrayList<>();
        int position = 0;
        for (Map.Entry<String, String> entry : phoneContacts.entrySet()) {
            // A contact is left out of the invite list when its key matches the key of any
            // friend's number.
            if (friendNumbers.contains(numberKey(entry.getKey()))) {
                continue;
            }
            ContactInfo contact = new ContactInfo();
            contact.setName(entry.getValue());
            contact.setPhoneNo(entry.getKey());
            contact.setUserStatus("0");
            // Positions count only the kept contacts, so they run from 0 with no gaps.
            contact.setListPosition(position++);
            inviteList.add(contact);
        }

        // Friends come first; with none, the invite list is shown when it has entries, and
        // otherwise the user goes on to the welcome screen.
        if (!friends.isEmpty()) {
            showFragment(AddContactsFragment.newInstance(friends));
        } else if (!inviteList.isEmpty()) {
            showInvite();
        } else {
            goToAvatar();
        }
    }

    private void showInvite() {
        // Set before the fragment is shown, so that a skip from the invite step goes to the
        // welcome screen.
        isInviteShown = true;
        showFragment(InviteContactsFragment.newInstance(inviteList));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contactSyncContainer, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called by the fragments' skip buttons: from the friends step to the invite step, and from
     * there on to the avatar.
     */
    public void onSkipButtonClicked() {
        // From the friends step with contacts left to invite, the next step is the invite list; in
        // every other case, the welcome screen.
        if (!isInviteShown && !inviteList.isEmpty()) {
            showInvite();
        } else {
            goToAvatar();
        }
    }

    /**
     * This skips the whole contact step.
     */
    public void onSkipContactsClick(View view) {
        goToAvatar();
    }

    private void goToAvatar() {
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        // Clearing the task means that back from the welcome screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back moves forward through the steps like skip; it never returns to the screen before.
        onSkipButtonClicked();
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Takes this activity off the last sync receiver once it is destroyed.
            mReceiver.setReceiver(null);
        }
    }
}
