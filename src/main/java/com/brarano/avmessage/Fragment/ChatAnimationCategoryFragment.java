/*
 * Shows chat animation categories as tabs over a ViewPager. A category request with id 222 is sent
 * through ApiRequest when the view is created, and again whenever the fragment becomes visible
 * while attached; a loading indicator is shown until the reply arrives. Replies come back to
 * onReceiveResult through a ServiceResultReceiver created in onCreateView. A status "1" reply is
 * parsed by Parser into categories, and each one becomes a ChatAnimationFragment page plus a tab
 * with a custom icon view. The tabs and pager stay invisible until that first build.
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
import com.brarano.avmessage.Model.ChatCategoryAnimation;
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

public class ChatAnimationCategoryFragment extends Fragment implements ServiceResultReceiver.Receiver {

    private static final String TAG = "ChatAnimFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String userID;
    private ServiceResultReceiver mReceiver;
    private PreferenceStore preferenceStore;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private Context context;

    /**
     * Takes no arguments; each page's category id is passed to ChatAnimationFragment instead.
     */
    public static ChatAnimationCategoryFragment newInstance() {
        return new ChatAnimationCategoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anim_category_view, container, false);
        // The Handler is created on the main thread in onCreateView, so onReceiveResult runs there
        // and can touch views.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        preferenceStore = new PreferenceStore(getActivity());
        userID = preferenceStore.getUserID();

        viewPager = view.findViewById(R.id.anim_viewpager);
        tabLayout = view.findViewById(R.id.anim_tabs);
        // Tabs are generated from the pager's adapter, so custom tab views can only be set after
        // the adapter is attached in setUpTabsAndViewPager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);

        loadingIndicator = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor((ContextCompat.getColor(getActivity(), R.color.darkish_pink)));
        // Starts hidden; getChatAnimationCategory shows it when a request goes out.
        loadingIndicator.smoothToHide();

        getChatAnimationCategory();
        return view;
    }



    /**
     * Shows the indicator, builds a body with apikey and user_id, and sends it with request id
     * 222.
     */
    private void getChatAnimationCategory() {

        if (loadingIndicator != null)
            loadingIndicator.smoothToShow();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("user_id", userID);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        // 222: chat animation category request id
        requestWebservice(getActivity(), mReceiver, jsonObject, 222, Webservices.GET_CHAT_ANIMATION_CATEGORY);
    }

    private void requestWebservice(Context context, ServiceResultReceiver mReceiver, JSONObject jsonObject, int requestCode, String url) {
        // Delegates to the ApiRequest singleton; the reply goes to the given receiver.
        ApiRequest.getsInstance().callApi(jsonObject, url, requestCode, mReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored only as an attached check for setUserVisibleHint.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the user id and requests the categories again each time the page becomes visible
        // after attach, so categories can be fetched both here and in onCreateView.
        if (isVisibleToUser && context != null) {
            preferenceStore = new PreferenceStore(getActivity());
            userID = preferenceStore.getUserID();
            getChatAnimationCategory();
        }
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            // response received; falls through to the error case
            case 1: {

                String result = resultData.getString("result");
                String str_status;

                JSONObject jRootObject = null;
                try {
                    jRootObject = new JSONObject(result);
                    // Unreadable JSON or a missing status becomes "0", so the reply is treated as
                    // unsuccessful and no tabs are built.
                    str_status = jRootObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    str_status = "0";
                }

                ApplicationUtilities.monitor(TAG + " " + result);
                int requestId = Integer.valueOf(resultData.getString("requestId"));

                switch (requestId) {

                    case 222:
                        if (loadingIndicator != null)
                            loadingIndicator.smoothToHide();

                        ApplicationUtilities.monitor("THEME result " + result);
                        ArrayList<ChatCategoryAnimation> chatCategoryAnimationArrayList = new ArrayList<>();
                        // Only status "1" builds pages, and an empty category list leaves the tabs
                        // and pager invisible.
                        if (str_status.equals("1")) {
                            try {
                                chatCategoryAnimationArrayList = Parser.parseChatCategoryAnimation((JSONObject) jRootObject.get("response"));
                                if (chatCategoryAnimationArrayList.size() > 0)
                                    setUpTabsAndViewPager(chatCategoryAnimationArrayList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        break;

                }
            }

            // error received
            case 2: {
                String error = resultData.getString(Intent.EXTRA_TEXT);
                if (loadingIndicator != null)
                    loadingIndicator.smoothToHide();
                if (error != null && getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    }

    /**
     * Returns when detached, because the tab views need the activity. Otherwise it builds a new
     * adapter on the child fragment manager with one page per category, in list order.
     */
    private void setUpTabsAndViewPager(ArrayList<ChatCategoryAnimation> chatCategoryAnimationArrayList) {

        if (getActivity() == null)
            return;

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (preferenceStore.getChatAnimationList() == null)
            viewPager.setCurrentItem(1);
        for (int i = 0; i < chatCategoryAnimationArrayList.size(); i++) {
            // The page title is the category type name, which is also checked against
            // "recent_anim" for the tab icon.
            adapter.addFrag(ChatAnimationFragment.newInstnace(chatCategoryAnimationArrayList.get(i).getChatAnimTypeId()), chatCategoryAnimationArrayList.get(i).getChatAnimTypeName());
            viewPager.setAdapter(adapter);
        }

        for (int i = 0; i < chatCategoryAnimationArrayList.size(); i++) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_chat_category_tab_layout, null);

            ImageView icon = view.findViewById(R.id.icon);

            // Tab i matches category i, because setupWithViewPager created one tab per adapter
            // page in the same order.
            tabLayout.getTabAt(i).setCustomView(view);

            // The "recent_anim" category uses a bundled icon; every other tab loads its thumbnail
            // image with Glide.
            if (chatCategoryAnimationArrayList.get(i).getChatAnimTypeName().equals("recent_anim")) {
                icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recent_icon));
            } else {
                Glide.with(this)
                        .load(chatCategoryAnimationArrayList.get(i).getThumbImage())
                        .into(icon);
            }
        }


        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // When no chat animation list is stored in preferences, the pager opens on page 1.
        if (preferenceStore.getChatAnimationList() == null)
            viewPager.setCurrentItem(1);

    }


    /**
     * Keeps fragments and titles in two parallel lists, and addFrag keeps their indexes aligned.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFrag(ChatAnimationFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
