/*
 * Shows a searchable four-column grid of theme animations for one character type and handles
 * redeeming them. onCreateView reads the character id stored by newInstance, wires up the search
 * view and the grid, and starts the list request. The reply arrives in onReceiveResult through a
 * ServiceResultReceiver that has this fragment registered as its receiver. The adapter reports
 * selections back here. Plain selections and audio resets are passed on to the host activity. A
 * redeem request is sent from here, and a successful reply downloads the item remembered in
 * themeAnim and position.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.Adapter.ThemeAnimationListAdapter;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.ProgressLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarThemeSearchFragment extends Fragment implements ServiceResultReceiver.Receiver, ThemeAnimationListAdapter.AnimationSelectListener {
    private static final String TAG = "ThemeSearch";
    SearchView searchView;
    private BraraNoLoadingIndicatorView loadingIndicator;
    String mStrCharTypeID;
    private ServiceResultReceiver mReceiver;
    PreferenceStore preferenceStore;
    String userId;
    /**
     * Replaced by each successful list reply and then handed to the adapter with setThemeList.
     */
    ArrayList<ThemeAnimationList> listOccasionChoice = new ArrayList<ThemeAnimationList>();
    private ThemeAnimationListAdapter mOccaChioceAdapter;
    private RecyclerView mOccChoiceRecyclerView;
    ImageView searchViewCloseImage = null;
    /**
     * Together with position, holds the item from the latest redeem request until its reply
     * arrives, so only the most recent selection is downloaded on success.
     */
    private ThemeAnimationList themeAnim;
    private int position;
    /**
     * The host activity is expected to implement AnimationSelectListener, because plain selections
     * and audio resets are forwarded to it.
     */
    ThemeAnimationListAdapter.AnimationSelectListener animationSelectListener;
    ProgressLoader progressLoader;
    AppPreferenceStore appPreferenceStore;

    /**
     * Stores the selected character id under char_id, so it survives recreation and is read back
     * in onCreateView.
     */
    public static AvatarThemeSearchFragment newInstance(String selectedCharId) {
        AvatarThemeSearchFragment fragment1 = new AvatarThemeSearchFragment();
        Bundle args1 = new Bundle();
        args1.putString("char_id", selectedCharId);
        fragment1.setArguments(args1);
        return fragment1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avatar_theme_search, container, false);

        if (getArguments() != null) {
            mStrCharTypeID = getArguments().getString("char_id");
        }

        // new Handler() takes the looper of the thread running onCreateView, the main thread, so
        // the receiver can update the views below when results come in.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        preferenceStore = new PreferenceStore(getActivity());
        userId = preferenceStore.getUserID();
        appPreferenceStore = new AppPreferenceStore(getActivity());
        loadingIndicator = (BraraNoLoadingIndicatorView) rootView.findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchViewCloseImage = (ImageView) rootView.findViewById(R.id.search_close_btn);
        mOccaChioceAdapter = new ThemeAnimationListAdapter(getActivity(), this);

        mOccChoiceRecyclerView = (RecyclerView) rootView.findViewById(R.id.occasion_choice_recycler_view);
        mOccChoiceRecyclerView.setHasFixedSize(true);
        // Four columns: ten themes, for example, fill rows of 4, 4 and 2.
        GridLayoutManager manager2 = new GridLayoutManager(getActivity(), 4);
        mOccChoiceRecyclerView.setLayoutManager(manager2);
        // A zero change duration stops the item animator from cross-fading items when they are
        // rebound.
        mOccChoiceRecyclerView.getItemAnimator().setChangeDuration(0);
        mOccChoiceRecyclerView.setAdapter(mOccaChioceAdapter);

        // The host activity must implement AnimationSelectListener, or this cast throws
        // ClassCastException.
        animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs only on submit. Returning false leaves the SearchView's default
                // submit handling in place.
                if (mOccaChioceAdapter != null) {
                    mOccaChioceAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never filters; the grid changes only when a query is submitted.
                return false;
            }
        });

        // Keeps the search field expanded rather than collapsed to an icon, and clearFocus stops
        // it from starting focused.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setQueryHint("Search");
        searchViewCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuery with submit set to false does not reach onQueryTextSubmit, so resetData
                // is called explicitly.
                searchView.setQuery("", false);
                mOccaChioceAdapter.resetData();
                mOccChoiceRecyclerView.invalidate();
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mOccaChioceAdapter.resetData();
                return false;
            }
        });

        // The indicator stays visible until the list reply is handled in onReceiveResult.
        loadingIndicator.smoothToShow();
        AvatarRequest.getAvatarRequestInstance().getThemeAnimList(getActivity(), mReceiver, mStrCharTypeID, "", userId);
        return rootView;
    }

    @Override
    public void onAnimationSelected(int id, ThemeAnimationList themeAnim) {
        // onAttach may have left the field null if its casts failed, so the activity is fetched
        // again before forwarding.
        if (animationSelectListener == null) {
            animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        }
        animationSelectListener.onAnimationSelected(id, themeAnim);
    }

    @Override
    public void onRedeemAnimationSelected(int position, ThemeAnimationList themeAnimation) {
        // The item and its position are kept in fields because onReceiveResult reads only the
        // status from the reply and then needs them to start the download.
        themeAnim = themeAnimation;
        this.position = position;
        AvatarRequest.getAvatarRequestInstance().redeemAnim(getActivity(), mReceiver, "YOUR_API_KEY", preferenceStore.getUserID(), themeAnimation);
    }

    @Override
    public void resetAudioOnAnimSelect() {
        if (animationSelectListener == null) {
            animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        }
        animationSelectListener.resetAudioOnAnimSelect();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both casts share one try block. If the host is not a ProgressLoader, neither field is
        // set, and the failure is only printed.
        try {
            progressLoader = (ProgressLoader) getActivity();
            animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle data) {
        // Outer requestCode 1 carries a JSON result and a requestId that names which request it
        // answers. Code 2 is ignored, and any other code returns at once.
        JSONObject mResultJsonObject = null;
        String status = null;
        String result = null;
        switch (requestCode) {
            case 1:
                result = data.getString("result");
                try {
                    mResultJsonObject = new JSONObject(result);
                    status = mResultJsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON or a missing status is treated as status 0, which matches
                    // no success branch below.
                    status = "0";
                }
                ApplicationUtilities.monitor("ThemeSearch " + result);
                // requestId must be a numeric string, since Integer.valueOf throws otherwise.
                int requestId = Integer.valueOf(data.getString("requestId"));
                switch (requestId) {
                    case 502:
                        // The response object is parsed into the theme list. The views are updated
                        // only while the fragment is attached, because parsing needs the activity
                        // context.
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonObject = (JSONObject) mResultJsonObject.get("response");
                                if (getActivity() != null) {
                                    listOccasionChoice = Parser.parseThemeList(jsonObject, getActivity(), appPreferenceStore);
                                    mOccaChioceAdapter.setThemeList(listOccasionChoice);
                                    loadingIndicator.smoothToHide();
                                    searchView.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the spinner is hidden, and the search view keeps its
                            // previous visibility.
                            loadingIndicator.smoothToHide();
                        }
                        break;
                    case 703://Redeem Asset
                        if (status.equals("1")) {
                            // Status 1 downloads the item stored by onRedeemAnimationSelected.
                            // Status 2 shows the not-enough-points alert and status 3 the
                            // redeem_data_existe message, both only while attached. Any other
                            // status does nothing.
                            mOccaChioceAdapter.downloadAnim(themeAnim, position);
                        } else if (status.equals("2") && getActivity() != null) {
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok",
                                    getResources().getString(R.string.points_not_enough), getResources().getString(R.string.points_not_enough_desc, "animation.")).show();
                        } else if (status.equals("3") && getActivity() != null) {
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok",
                                    "", getResources().getString(R.string.redeem_data_existe)).show();
                        }
                        break;
                    case 208:
                        break;
                }
                break;
            case 2:
                break;
            default: {
                return;
            }
        }

        data.getString(Intent.EXTRA_TEXT);
    }
}
