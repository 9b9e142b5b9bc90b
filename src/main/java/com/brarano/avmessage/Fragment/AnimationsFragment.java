/*
 * Shows one category's animations in a four-column grid. onCreateView builds the grid, and if
 * arguments exist it reads the character, animation and user ids and requests that list. The 502
 * response is parsed by Parser.parseThemeList and handed to the adapter through setThemeList. The
 * adapter's selection callbacks have empty bodies here.
 */
package com.brarano.avmessage.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.ThemeAnimationListAdapter;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass.
 *
 */
public class AnimationsFragment extends Fragment implements ServiceResultReceiver.Receiver,
        ThemeAnimationListAdapter.AnimationSelectListener {
    /**
     * Static, so it is shared by every instance; each onCreateView overwrites it with its own
     * argument.
     */
    private static String strCharTypeID;
    private String animId;
    private String userId;

    private GridLayoutManager mLayoutManager;
    private ThemeAnimationListAdapter mOccaChioceAdapter;
    private RecyclerView mOccChoiceRecyclerView;
    private ArrayList<ThemeAnimationList> listOccasionChoice;
    private ServiceResultReceiver mReceiver;
    private String TAG = "AnimationsFragment";
    private AppPreferenceStore appPreferenceStore;

    /**
     * Stores the three ids under the keys onCreateView reads back.
     */
    public static AnimationsFragment newInstance(String charTypeId, String animationId, String userId) {
        AnimationsFragment fragment = new AnimationsFragment();
        Bundle args = new Bundle();
        args.putString("char_id", charTypeId);
        args.putString("animation_id", animationId);
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    public AnimationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_animations, container, false);
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        appPreferenceStore = new AppPreferenceStore(getActivity());
        // The adapter is built before the request is sent, so it exists when the response arrives.
        initViews(view);

        // Without arguments no request is made, and the grid stays empty.
        if (getArguments() != null) {
            strCharTypeID = getArguments().getString("char_id");
            animId = getArguments().getString("animation_id");
            userId = getArguments().getString("user_id");

            AvatarRequest.getAvatarRequestInstance()
                    .getThemeAnimList(getActivity(), mReceiver, strCharTypeID, animId, userId);
        }

        return view;
    }

    private void initViews(View v) {
        mOccaChioceAdapter = new ThemeAnimationListAdapter(getActivity(), this);
        mOccChoiceRecyclerView = (RecyclerView) v
                .findViewById(R.id.occasion_choice_recycler_view);

        // Four animations per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        mOccChoiceRecyclerView.setLayoutManager(mLayoutManager);
        // Item changes are applied with no animation duration.
        mOccChoiceRecyclerView.getItemAnimator().setChangeDuration(0);
        mOccChoiceRecyclerView.setAdapter(mOccaChioceAdapter);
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
               ApplicationUtilities.monitor(TAG + " " + result);

                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 502:
                       ApplicationUtilities.monitor("THEME LISTresult " + result);
                        if (status.equals("1")) {
                            try {

                                JSONObject responseObj = (JSONObject) jResponse.get("response");

                                // Parsing is skipped once the fragment has detached, because the
                                // parser takes the activity.
                                if (getActivity() != null) {
                                    listOccasionChoice = Parser.parseThemeList(
                                            responseObj, getActivity(),
                                            appPreferenceStore);
                                    // Replaces the adapter's contents with the parsed list.
                                    mOccaChioceAdapter.setThemeList(listOccasionChoice);
                                }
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

    /**
     * The listener interface requires these callbacks; selecting an animation has no effect in
     * this fragment.
     */
    @Override
    public void onAnimationSelected(int selectedIndex, ThemeAnimationList animation) {

    }

    @Override
    public void onRedeemAnimationSelected(int selectedIndex, ThemeAnimationList animation) {

    }

    @Override
    public void resetAudioOnAnimSelect() {

    }
}
