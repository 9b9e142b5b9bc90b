/*
 * Shows one list from a user's profile, chosen by the attribute_name extra, by placing a matching
 * fragment into fragment_container. Post and Favorites use the feed fragment; Follower, Following,
 * Friends and Blocked User use the people fragment; Groups uses the group fragment. The is_public,
 * Other_user and user_name extras only feed those fragments and the header title, and back from
 * the key or the header button finishes the whole activity with a slide-down animation.
 */
package com.brarano.avmessage.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Fragment.UserFeedContentFragment;
import com.brarano.avmessage.Fragment.UserGroupFragment;
import com.brarano.avmessage.Fragment.UserPeopleContentFragment;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.util.HashMap;

public class UserAttributeActivity extends AppCompatActivity {
    String attributeName = null, userId,userName;
    HashMap<String, String> segmentMap = null;
    AvatarTextView headerTittleTxt;
    PreferenceStore preferenceStore;
    private ServiceResultReceiver mReceiver;
    AppPreferenceStore appPreferenceStore;
    private String isPublicStr = null;
    View parent;
    /**
     * Id of the profile being viewed, from the Other_user extra, and null when that extra is
     * absent. It is passed to the feed and people fragments and compared with the signed-in userId
     * when building the title.
     */
    private String otherUserId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attribute);
        // parent must be found before setUpHeaderLayout runs, because that method passes it when
        // widening the back button's touch area.
        parent = findViewById(R.id.layoutUserAttribute);
        setUpHeaderLayout();
        headerTittleTxt = (AvatarTextView) findViewById(R.id.txtHeaderTittle);
        preferenceStore = new PreferenceStore(this);
        userId = preferenceStore.getUserID();
        Intent intentExtra = getIntent();
        Bundle bundle = intentExtra.getExtras();
        if (bundle != null) {
            attributeName = bundle.getString("attribute_name");
            if(intentExtra.hasExtra("is_public")) {
                isPublicStr = bundle.getString("is_public");
            }
            if(intentExtra.hasExtra("Other_user")) {
                otherUserId = bundle.getString("Other_user");
            }
            if(intentExtra.hasExtra("user_name")) {
                userName = bundle.getString("user_name");
            }

        }
        appPreferenceStore  = new AppPreferenceStore(UserAttributeActivity.this);
        // Only a Friends list of a user other than the signed-in one gets the name prefix, so a
        // user_name of N gives "N Friends"; any other attribute, or the signed-in user's own
        // friends, shows the attribute name alone.
        if(attributeName.equals("Friends") && !userId.equals(otherUserId)){
            headerTittleTxt.setText(userName+" "+attributeName);
        }
        else {
            headerTittleTxt.setText(attributeName);
        }
        ManageAttributes(attributeName);
    }

    private void setUpHeaderLayout( ) {
        ImageButton btnHeaderBack = (ImageButton) findViewById(R.id.imgBtnHeaderBack);
        ApplicationUtilities.extendViewClickArea(this, btnHeaderBack, parent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Matching is exact and case-sensitive, and an attribute name outside the listed cases adds no
     * fragment, leaving the container empty.
     */
    private void ManageAttributes(String attribute) {
        switch (attribute) {

            case "Post":
                invokeUserContentFragment(attribute);
                break;
            case "Follower":
                invokePeopleContentFragment(attribute);
                break;
            case "Following":
                invokePeopleContentFragment(attribute);
                break;
            case "Favorites":
                invokeUserContentFragment(attribute);
                break;

            case "Groups":
                invokeGroupContentFragment(attribute);
                break;
            case "Friends":
                invokePeopleContentFragment(attribute);
                break;
            case "Blocked User":
                invokePeopleContentFragment(attribute);
                break;
        }
    }

    //Invoke People Content Fragment for attributes like Friends, Followers etc
    private void invokePeopleContentFragment(String attribute) {
        UserPeopleContentFragment userPeopleContentFragment = UserPeopleContentFragment.newInstance(attribute,otherUserId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, userPeopleContentFragment).addToBackStack(null);
        fragmentTransaction.commit();
        fragmentTransaction.addToBackStack(null);
    }

    //Invoke Content Fragment for Posts and Favorites
    private void invokeUserContentFragment(String attribute) {
        // isPublicStr goes only to the feed fragment and may be null when is_public was not
        // supplied.
        UserFeedContentFragment userFeedContentFragment = UserFeedContentFragment.newInstance(attribute,otherUserId,isPublicStr);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, userFeedContentFragment, "FEED_CONTENT").addToBackStack(null);
        fragmentTransaction.commit();
        fragmentTransaction.addToBackStack(null);
    }


    //Invoke Group Fragment for Groups
    private void invokeGroupContentFragment(String attribute) {
        // The group fragment gets only the attribute, not otherUserId, and shares the
        // "FEED_CONTENT" tag with the feed fragment.
        UserGroupFragment userGroupFragment = UserGroupFragment.newInstance(attribute);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, userGroupFragment, "FEED_CONTENT").addToBackStack(null);
        fragmentTransaction.commit();
        fragmentTransaction.addToBackStack(null);
    }

    /**
     * Finishes the activity instead of popping the fragment back stack, so the back key never
     * returns to an earlier fragment, and uses the same slide-down animation as the header back
     * button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    public void onHeaderBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
