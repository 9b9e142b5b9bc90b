/*
 * Fetches the animation categories for a character id and shows one AnimationsFragment page per
 * category in a tabbed ViewPager. onCreateView reads "char_id", makes this fragment the receiver
 * and requests the categories. In onReceiveResult, request id 501 parses them, builds the pager
 * and then requests the first category's animation list with the same receiver. The tabs and the
 * pager stay invisible until setUpTabsAndViewPager shows them.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.ThemeAnimationCategoryAdapter;
import com.brarano.avmessage.Adapter.ThemeAnimationListAdapter;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass.
 */
public class AnimationCategoryFragment extends Fragment implements ServiceResultReceiver.Receiver {
    /**
     * Character id from the "char_id" argument. It is passed to both requests and to every page.
     */
    private String mStrCharTypeID;
    /**
     * Categories from the latest 501 response. Their order sets the tab order.
     */
    private ArrayList<ThemeAnimationCategory> listOccaCategory;
    private ServiceResultReceiver mReceiver;
    private String userId;
    private PreferenceStore preferenceStore;
    private ThemeAnimationCategoryAdapter mOccaCategoryAdapter;
    private ThemeAnimationListAdapter mOccaChioceAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private static final String TAG = "AnimationCategoryFragment";
    private ArrayList<ThemeAnimationList> listOccasionChoice;
    /**
     * Set to the first category's id when categories arrive.
     */
    private String animKeyID;
    private AppPreferenceStore appPreferenceStore;

    /**
     * Stores the id under "char_id", the key onCreateView reads back.
     */
    public static AnimationCategoryFragment newInstance(String charId) {
        AnimationCategoryFragment fragment = new AnimationCategoryFragment();
        Bundle args = new Bundle();
        args.putString("char_id", charId);
        fragment.setArguments(args);
        return fragment;
    }

    public AnimationCategoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_anim_category_view, container, false);

        if (getArguments() != null) {
            mStrCharTypeID = getArguments().getString("char_id");
        }

        // The receiver is made before the request so the response has somewhere to go. The Handler
        // is created on the thread running onCreateView, so results are delivered there.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        preferenceStore = new PreferenceStore(getActivity());
        appPreferenceStore = new AppPreferenceStore(getActivity());
        userId = preferenceStore.getUserID();

        viewPager = (ViewPager) view.findViewById(R.id.anim_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.anim_tabs);
        // Tab titles come from the pager adapter's getPageTitle once an adapter is set.
        tabLayout.setupWithViewPager(viewPager);

        // INVISIBLE keeps the views' space in the layout. They are shown only after categories
        // arrive.
        tabLayout.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        AvatarRequest.getAvatarRequestInstance()
                .getAvatarAnimationCategory(getActivity(), mReceiver, mStrCharTypeID, userId);
        return view;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");

                String status = "0";
                JSONObject jResponse = null;
                try {
                    jResponse = new JSONObject(result);
                    status = jResponse.getString("status");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ApplicationUtilities.monitor("AnimationCategoryFragment " + result);

                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 501:
                        ApplicationUtilities.monitor("THEME result " + result);
                        if (status.equals("1")) {
                            try {

                                JSONObject responseObj = (JSONObject) jResponse.get("response");
                                listOccaCategory = Parser.parseThemeCategories(responseObj);
                                // An empty category list leaves the tabs hidden and makes no list
                                // request.
                                if (listOccaCategory.size() > 0) {
                                    // Clears the app-wide animation type id before new pages are
                                    // built.
                                    BraranoAvatar.getAppContext().setAnimationTypeId("");
                                    setUpTabsAndViewPager(viewPager);
                                }
                                if (listOccaCategory.size() > 0) {
                                    animKeyID = listOccaCategory.get(0).getAnim_type_id();
                                    // This request uses mReceiver, so its answer returns here as
                                    // request id 502.
                                    AvatarRequest.getAvatarRequestInstance()
                                            .getThemeAnimList(getActivity(), mReceiver, mStrCharTypeID, listOccaCategory.get(0).getAnim_type_id(), userId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case 502:
                        ApplicationUtilities.monitor("THEME LISTresult " + result);
                        if (status.equals("1")) {
                            try {

                                JSONObject responseObj = (JSONObject) jResponse.get("response");
                            } catch (JSONException e) {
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

    private void setUpTabsAndViewPager(ViewPager viewPager) {
        // A response can arrive after the fragment has detached. In that case no pager is built
        // and the views stay hidden.
        if (getActivity() == null) {
            return;
        }
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < listOccaCategory.size(); i++) {
            adapter.addFrag(AnimationsFragment.newInstance(mStrCharTypeID, listOccaCategory.get(i).getAnim_type_id(), userId)
                    , listOccaCategory.get(i).getAnimation_type_name());

            // The same adapter is set on each pass. After the loop it holds every category's page.
            viewPager.setAdapter(adapter);
        }

        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps two parallel lists, where index i of each belongs to the same page. addFrag is the
     * only method that adds to them, and it appends to both together so they stay aligned.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFrag(AnimationsFragment fragment, String title) {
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
