/*
 * Fetches the user's chat mood categories from the server and shows them as tabs of a view pager,
 * one ChatMoodFragment page per category. onCreateView sets up the pager, the tabs and the loading
 * indicator, then calls getChatAnimationCategory, which shows the indicator and posts flag 225
 * through ApiRequest. setUserVisibleHint sends the request again each time the fragment becomes
 * visible while attached. onReceiveResult hides the indicator and, for status "1" with at least
 * one category, setUpTabsAndViewPager builds a new adapter and gives each tab an icon; error
 * messages are shown as a toast.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.ChatMoodCategory;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the chat mood categories as tabs of a view pager.
 */

public class ChatMoodCategoryFragment extends Fragment implements ServiceResultReceiver.Receiver {


    private static final String TAG = "ChatAnimFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ServiceResultReceiver mReceiver;
    private String userID;
    private BraraNoLoadingIndicatorView loadingIndicator;
    /**
     * Set in onAttach; setUserVisibleHint treats a non-null value as a sign that the fragment is
     * attached.
     */
    private Context context;
    /**
     * Supplies the user id, and in setUpTabsAndViewPager decides which page opens first.
     */
    private PreferenceStore preferenceStore;

    public ChatMoodCategoryFragment() {
        // required empty constructor
    }

    public static ChatMoodCategoryFragment newInstance() {
        return new ChatMoodCategoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_mood_category_view, container, false);
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        preferenceStore = new PreferenceStore(getActivity());
        userID = preferenceStore.getUserID();
        viewPager = (ViewPager) view.findViewById(R.id.mood_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.mood_tabs);
        // Linking the tabs before any adapter exists is enough, because the TabLayout rebuilds its
        // tabs from the adapter's page titles once one is set.
        tabLayout.setupWithViewPager(viewPager);
        loadingIndicator = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        // Starts hidden; the request issued on the next line shows it again.
        loadingIndicator.smoothToHide();
        getChatAnimationCategory();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the fragment is attached, when context is still null; in
        // that case the first request comes from onCreateView instead.
        if (isVisibleToUser && context != null) {
            // The user id is read again, so a changed login is used for the new request.
            preferenceStore = new PreferenceStore(context);
            userID = preferenceStore.getUserID();
            getChatAnimationCategory();
        }
    }

    // Web service call to get the chat mood categories
    private void getChatAnimationCategory() {
        // The indicator is null until onCreateView has run.
        if (loadingIndicator != null) {
            loadingIndicator.smoothToShow();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("apikey", "YOUR_API_KEY");
            jsonObj.put("user_id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        // Flag 225 is the value onReceiveResult matches against the returned "requestId".
        requestWebservice(getActivity(), mReceiver, jsonObj, 225, Webservices.GET_CHAT_MOOD_CATEGORY);
    }

    private void requestWebservice(Context context, ServiceResultReceiver receiver, JSONObject object, int flag, String SUBURL) {
        ApiRequest networkRequest = ApiRequest.getsInstance();
        networkRequest.callApi(object, SUBURL, flag, receiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 2:
                String error = resultData
                        .getString(Intent.EXTRA_TEXT);
                // The indicator is hidden on errors too, so it does not keep spinning after a
                // failed request.
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                // A toast is shown only when there is a message and an activity to show it in.
                if (error != null && getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                String result = resultData.getString("result");
                JSONObject object = null;
                // The status starts at "0", so a body that fails to parse never reaches the
                // category parsing.
                String status = "0";
                JSONObject jsonResponse;
                try {
                    object = new JSONObject(result);
                    status = object.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities
                        .monitor("ChatAnimFragment" + " " + result);
                int requestId = Integer.valueOf(resultData
                        .getString("requestId"));

                switch (requestId) {
                    case 225:
                        // The indicator is hidden for every 225 response, whether or not its
                        // status is "1".
                        if(loadingIndicator!=null) {
                            loadingIndicator.smoothToHide();
                        }
                        ApplicationUtilities
                                .monitor("THEME" + " " + "result"
                                        + " " + result);
                        ArrayList<ChatMoodCategory> categories = new ArrayList<>();
                        if (status.equals("1")) {
                            try {
                                jsonResponse = (JSONObject) object
                                        .get("response");

                                categories = Parser.parseChatMoodCategory(jsonResponse);
                                // A null or empty category list leaves the current pager and tabs
                                // as they are.
                                if (categories != null && categories.size() > 0) {
                                    setUpTabsAndViewPager(categories);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        break;

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setUpTabsAndViewPager(ArrayList<ChatMoodCategory> categories) {
        // Inflating the tab views and loading icons need the activity, so nothing is built once
        // the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        // Each successful fetch builds a new adapter with new ChatMoodFragment pages. The pages
        // are attached through this fragment's child manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < categories.size(); i++) {
            // Each page receives the category's type id as its argument, and the category name
            // becomes that page's tab title.
            adapter.addFrag(ChatMoodFragment.newInstnace(categories.get(i).getChatMoodTypeId()), categories.get(i).getChatMoodTypeName());
            viewPager.setAdapter(adapter);
        }
        // The adapter has produced one tab per category, so getTabAt(i) lines up with
        // categories.get(i).
        for (int i = 0; i < categories.size(); i++) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_chat_category_tab_layout, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            tabLayout.getTabAt(i).setCustomView(view);
            // The category named "recent_mood_anim" gets the bundled recent icon; every other
            // category loads its thumbnail with Glide, tied to this fragment's lifecycle.
            if (categories.get(i).getChatMoodTypeName().equals("recent_mood_anim")) {
                icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recent_icon));
            } else {

                Glide.with(this).load(categories.get(i).getThumbImage()).into(icon);

            }
        }
        // With no stored recent moods, the pager opens at index 1: for the categories [A, B, C] it
        // shows B.
        if(preferenceStore.getChatMoodAnimationList() == null) {
            viewPager.setCurrentItem(1);
        }

    }


    // Class To hold the fragments in view pager.
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages and titles are kept in two parallel lists, and each index refers to the same
         * category in both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the page instance built in setUpTabsAndViewPager instead of creating a new
            // one; FragmentStatePagerAdapter may destroy that page and later restore its state.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends the page and its title at the same index, so getItem and getPageTitle stay
         * aligned.
         */
        public void addFrag(ChatMoodFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
