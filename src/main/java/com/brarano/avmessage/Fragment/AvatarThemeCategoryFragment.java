/*
 * Shows a horizontal list of animation categories above a horizontal list of animations in the
 * selected category, inside a host activity that must implement ProgressLoader,
 * ThemeCategoryCampaignListener and AnimationSelectListener, because it casts the activity to each
 * of them. onCreateView sends the category request through a ServiceResultReceiver, and every
 * server reply comes back to onReceiveResult, keyed by request id. Request 501 fills the
 * categories and then asks for the first category's animations, 502 fills the animation list, and
 * 703 finishes a redeem. Category taps go through a touch listener that updates the selected
 * positions held in static ApplicationUtilities fields and then reuses a list from animationsMap
 * or asks the server again. Animation picks and audio resets are forwarded to the host activity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.ThemeAnimationCategoryAdapter;
import com.brarano.avmessage.Adapter.ThemeAnimationListAdapter;
import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.OverLayTutorialUtility;
import com.brarano.avmessage.callback.ProgressLoader;
import com.brarano.avmessage.callback.ThemeCategoryCampaignListener;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.brarano.avmessage.showcasecard.ViewTooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies as the ServiceResultReceiver callback and gets animation events from its
 * own ThemeAnimationListAdapter, passing most of them on to the activity.
 */
public class AvatarThemeCategoryFragment extends Fragment implements ServiceResultReceiver.Receiver, ThemeAnimationListAdapter.AnimationSelectListener {
    private static final String TAG = "ThemeCategoryFragment";
    private RecyclerView mOccCategoryRecyclerView, mOccChoiceRecyclerView;
    private ThemeAnimationCategoryAdapter mOccaCategoryAdapter;
    /**
     * Public, so code outside this fragment can reach the animation list adapter directly.
     */
    public ThemeAnimationListAdapter mOccaChioceAdapter;
    private ServiceResultReceiver mReceiver;
    String mStrCharTypeID;
    String fromActivity;
    boolean isAnimationLanguageModified;
    /**
     * Holds the item and position from the last redeem request until the 703 reply arrives, so
     * that reply knows what to download.
     */
    private ThemeAnimationList themeAnim;
    private int position;
    PreferenceStore preferenceStore;
    /**
     * Replaced as a whole by the 501 reply; the tap handler indexes it by the tapped adapter
     * position.
     */
    ArrayList<ThemeAnimationCategory> listOccaCategory = new ArrayList<>();
    ArrayList<ThemeAnimationList> listOccasionChoice = new ArrayList<>();
    /**
     * Cache of animation lists keyed by anim type id; the tap handler sends a new request only
     * when this map has no entry for the tapped type.
     */
    Map<String, ArrayList<ThemeAnimationList>> animationsMap = new HashMap<>();
    /**
     * Overwritten each time a category is checked, so it only reflects the last category looked
     * at.
     */
    private boolean isCampaignAvailable = false;
    ThemeCategoryCampaignListener themeCategoryCampaignListener;


    /**
     * animKeyID is the type id of the category whose list was last requested; setLanguageSelected
     * asks for that list again.
     */
    private String animKeyID, userId, campaignId, campaignBgUrl;
    AppPreferenceStore appPreferenceStore;
    ProgressLoader progressLoader;
    ThemeAnimationListAdapter.AnimationSelectListener animationSelectListener;

    /**
     * The "char_id" and "source" arguments are read back in onCreateView; a source of "rebound"
     * turns off the tutorial tooltips in onAnimationSelected.
     */
    public static AvatarThemeCategoryFragment newInstance(String strCharTypeID, String source) {
        AvatarThemeCategoryFragment occasionCategoryFragment = new AvatarThemeCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("char_id", strCharTypeID);
        bundle.putString("source", source);
        occasionCategoryFragment.setArguments(bundle);
        return occasionCategoryFragment;
    }

    /**
     * Passes the pick to the activity first, then counts animation clicks on AvatarThemeActivity
     * to time the tutorial tooltips. Before the home page has loaded, the 2nd click points at the
     * audio view and the 4th at the next button. After it has loaded, only the 2nd click shows the
     * audio tooltip, and only while the show-case preference is unset, which it then sets so the
     * tooltip appears once.
     */
    @Override
    public void onAnimationSelected(int position, ThemeAnimationList themeAnimationList) {

        // A NullPointerException anywhere in here, for example from a null source argument, is
        // only logged, and the pick has already been forwarded.
        try {
            if (getActivity() != null) {
                if (animationSelectListener == null)
                    animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();

                animationSelectListener.onAnimationSelected(position, themeAnimationList);
                if(!fromActivity.equals("rebound")) {
                    if(!BraranoAvatar.getInstance().isHomePageLoaded) {
                        ((AvatarThemeActivity) getActivity()).animationClickCount++;
                        if (((AvatarThemeActivity) getActivity()).animationClickCount == 2) {
                            new OverLayTutorialUtility().showOverlayGuide(getActivity(), new View[]{((AvatarThemeActivity) getActivity()).getAudioView()}, new String[]{getResources().getString(R.string.dub_audio)}, new ViewTooltip.Position[]{ViewTooltip.Position.RIGHT});
                        } else if (((AvatarThemeActivity) getActivity()).animationClickCount == 4) {
                            new OverLayTutorialUtility().showOverlayGuide(getActivity(), new View[]{((AvatarThemeActivity) getActivity()).getNextButtonView()}, new String[]{getResources().getString(R.string.create_animation_tool)}, new ViewTooltip.Position[]{ViewTooltip.Position.LEFT});
                        }
                    }else {
                        ((AvatarThemeActivity) getActivity()).animationClickCount++;
                        if ((((AvatarThemeActivity) getActivity()).animationClickCount == 2)
                                && (!new PreferenceStore(getActivity()).getPREF_THEME_SCREEN_SHOW_CASE())){
                            new OverLayTutorialUtility().showOverlayGuide(getActivity(), new View[]{((AvatarThemeActivity) getActivity()).getAudioView()}, new String[]{getResources().getString(R.string.dub_audio)}, new ViewTooltip.Position[]{ViewTooltip.Position.RIGHT});
                            new PreferenceStore(getActivity()).setPREF_THEME_SCREEN_SHOW_CASE(true);

                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
            Log.d(TAG, "Exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Only sends the redeem request; what happens next depends on the status in the 703 reply
     * handled in onReceiveResult.
     */
    @Override
    public void onRedeemAnimationSelected(int position, ThemeAnimationList themeAnimationList) {
        themeAnim = themeAnimationList;
        this.position = position;
        AvatarRequest.getAvatarRequestInstance().redeemAnim(getActivity(), mReceiver, "YOUR_API_KEY", preferenceStore.getUserID(), themeAnimationList);
    }

    /** The compose screen's voice dialog (AddMusicToLibraryDialogFragment) targets this fragment. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((AvatarThemeActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the listener from the activity on first use, in case onAttach's cast left it null.
     */
    @Override
    public void resetAudioOnAnimSelect() {
        if(animationSelectListener==null)
            animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();

        animationSelectListener.resetAudioOnAnimSelect();
    }

    /**
     * Keeps only categories with a non-empty campaign id and publishes them on the app context.
     * For ids "", "c7", "" the published list has one entry, and isCampaignAvailable ends false
     * because it takes the last category's result.
     */
    private void setCamapaignCategoryData(ArrayList<ThemeAnimationCategory> arrayList) {
        ArrayList<ThemeAnimationCategory> categoryList = new ArrayList<>();

        if (arrayList.size() > 0) {
            for (int count = 0; count < arrayList.size(); count++) {
                isCampaignAvailable = !arrayList.get(count).getCampaignId().equals("");
                // Checking Campaign availability in each category on Animation Chioce Page
                if (isCampaignAvailable) {
                    categoryList.add(arrayList.get(count));
                }
            }
        }
        BraranoAvatar.getAppContext().setCampaignCategoryList(categoryList);
    }

    /**
     * Replaces the activity listener that onAttach and onCreateView set; a later onCreateView sets
     * the activity again.
     */
    public void setAnimationSelectedListener(ThemeAnimationListAdapter.AnimationSelectListener animationSelectListener) {
        this.animationSelectListener = animationSelectListener;
    }

    /**
     * The receiver is built before the first request so the 501 reply has somewhere to land. The
     * progress dialog shown at the end stays up until a 501 failure or a 502 reply hides it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar_theme_category, container, false);
        if (getArguments() != null) {
            mStrCharTypeID = getArguments().getString("char_id");
            fromActivity = getArguments().getString("source");
        }
        isAnimationLanguageModified = false;
        if (getActivity() != null) {
            themeCategoryCampaignListener = (ThemeCategoryCampaignListener) getActivity();
        }
        // Unlike the line above, this cast runs even when there is no activity; it then just
        // stores null.
        animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        appPreferenceStore = new AppPreferenceStore(getActivity());
        preferenceStore = new PreferenceStore(getActivity());

        userId = preferenceStore.getUserID();


        mOccCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.occasion_category_recycler_view);
        mOccaCategoryAdapter = new ThemeAnimationCategoryAdapter(getActivity());
        mOccCategoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mOccCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        // A zero change duration makes the notifyItemChanged calls made on a tap redraw the old
        // and new selection at once instead of cross-fading.
        mOccCategoryRecyclerView.getItemAnimator().setChangeDuration(0);
        mOccCategoryRecyclerView.setAdapter(mOccaCategoryAdapter);
        // The adapter has no data yet; the categories arrive later with the 501 reply.
        mOccaCategoryAdapter.notifyDataSetChanged();


        mOccaChioceAdapter = new ThemeAnimationListAdapter(getActivity(), this);
        mOccChoiceRecyclerView = (RecyclerView) view.findViewById(R.id.occasion_choice_recycler_view);
        mOccChoiceRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mOccChoiceRecyclerView.setLayoutManager(linearLayoutManager1);
        mOccChoiceRecyclerView.getItemAnimator().setChangeDuration(0);
        mOccChoiceRecyclerView.setAdapter(mOccaChioceAdapter);


        setRecylerViewListener();
        // Normally already set by onAttach; this cast covers the case where it is still null.
        if (progressLoader == null)
            progressLoader = (ProgressLoader) getActivity();

        progressLoader.canShowProgressDialog(true);
        AvatarRequest.getAvatarRequestInstance().getAvatarAnimationCategory(getActivity(), mReceiver, mStrCharTypeID, userId);
        return view;
    }

    /**
     * The casts are inside a catch, so a host that lacks an interface leaves the field null here
     * instead of failing at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            progressLoader = (ProgressLoader) getActivity();
            animationSelectListener = (ThemeAnimationListAdapter.AnimationSelectListener) getActivity();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A tap does nothing while an animation download is in progress or when it hits the category
     * already selected. Otherwise the old and new rows are both redrawn, the animation list
     * selection is reset to -1, the campaign state is updated, and the list comes from the cache
     * or from a new 502 request.
     */
    private void setRecylerViewListener() {
        mOccCategoryRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        if (!ApplicationUtilities.isAnimtionDownloadInProgress) {
                            if (ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION != position) {
                                // Shown before either path; the request path hides it in the 502
                                // reply, and the cached path hides it in checkUpdatedAnimations.
                                progressLoader.canShowProgressDialog(true);
                                mOccaCategoryAdapter.notifyItemChanged(ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION);
                                ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION = position;
                                mOccaCategoryAdapter.notifyItemChanged(ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION);
                                ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION = -1;
                                ThemeAnimationCategory category = listOccaCategory.get(position);
                                String animTypeId = category.getAnim_type_id();
                                BraranoAvatar.getAppContext().setAnimationTypeId(animTypeId);

                                if (listOccaCategory.size() > 0) {
                                    // A category with a campaign id opens the contest view through
                                    // the listener; any other category tells the listener to clear
                                    // campaign data.
                                    isCampaignAvailable = !listOccaCategory.get(position).getCampaignId().equals("");
                                    if (isCampaignAvailable) {
                                        showContestFragment(listOccaCategory.get(position));
                                    } else
                                        themeCategoryCampaignListener.resetCampaignData();
                                }

                                if (animationsMap.get(animTypeId) == null) {
                                    animKeyID = animTypeId;
                                    Log.d(TAG, "AnimListONREQID " + animKeyID + " Empty");
                                    AvatarRequest.getAvatarRequestInstance().getThemeAnimList(getActivity(), mReceiver, mStrCharTypeID, category.anim_type_id, userId);
                                } else {
                                    animKeyID = animTypeId;
                                    Log.d(TAG, "AnimListONREQID " + animKeyID + " " + animationsMap.get(animTypeId).size());

                                    checkUpdatedAnimations(animationsMap.get(animTypeId));
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Reads the anim type from the first item. Type "1" marks each item with whether its asset and
     * log files exist in the app's external avanimation folder and sends the list to the adapter.
     * Any other type only updates each item's theme status in place without calling the adapter.
     */
    private void checkUpdatedAnimations(ArrayList<ThemeAnimationList> arrayList) {
        File file = new File(getActivity().getExternalFilesDir(null) + "/brarano/avanimation/");
        ArrayList<ThemeAnimationList> updatedList = new ArrayList<>();
        String animationType = "";

        if (arrayList.size() > 0)
            animationType = arrayList.get(0).getAnimType();

        // An empty list leaves the type as "", so nothing runs, not even hiding the progress
        // dialog shown by the tap handler.
        if (animationType.length() != 0) {
            if (animationType.equals("")) {
            } else if (animationType.equals("1")) {
                for (int i = 0; i < arrayList.size(); i++) {
                    ThemeAnimationList themeAnimationList = arrayList.get(i);
                    themeAnimationList.setUpdatedAsset(AppUtility.getInstance().isCheckSapAndLogFileExists(file, themeAnimationList.getAnimationId(), themeAnimationList.getUpdateDate()));
                    updatedList.add(themeAnimationList);
                }
                mOccaChioceAdapter.setThemeList(updatedList);
            } else {
                for (int i = 0; i < arrayList.size(); i++) {
                    ThemeAnimationList list = arrayList.get(i);
                    list.setUpdatedTheme(Parser.getThemeStatus(list, getActivity()));
                }
            }
            Log.d(TAG, "" + updatedList.size());
            progressLoader.canShowProgressDialog(false);
        }
    }

    /**
     * Result code 1 carries a JSON string under "result" and a request id string. Code 2 only
     * reads the message text, and other codes are ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                String message = resultData.getString(Intent.EXTRA_TEXT);

                JSONObject resultObject = null;
                String status;
                try {
                    resultObject = new JSONObject(result);
                    status = resultObject.getString("status");
                } catch (JSONException e) {
                    // A body that is not valid JSON counts as status "0", so every request below
                    // takes its non-success path.
                    status = "0";
                    e.printStackTrace();
                }

                ApplicationUtilities.monitor("ThemeCategoryFragment " + result);
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {

                    // Category list reply. The first category is treated as selected: the stored
                    // anim type id is cleared, its campaign is shown if it has one, campaign
                    // categories are published, and its animations are requested. The progress
                    // dialog stays up for that 502 reply.
                    case 501:
                        ApplicationUtilities.monitor("THEME result "+result);
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonObject = (JSONObject) resultObject.get("response");
                                listOccaCategory = Parser.parseThemeCategories(jsonObject);
                                mOccaCategoryAdapter.setAnimationCategoryList(listOccaCategory);
                                if (listOccaCategory.size() > 0) {
                                    BraranoAvatar.getAppContext().setAnimationTypeId("");
                                    isCampaignAvailable = !listOccaCategory.get(0).getCampaignId().equals("");
                                    if (isCampaignAvailable)
                                        showContestFragment(listOccaCategory.get(0));
                                }

                                if (listOccaCategory.size() > 0) {
                                    setCamapaignCategoryData(listOccaCategory);
                                    animKeyID = listOccaCategory.get(0).anim_type_id;
                                    AvatarRequest.getAvatarRequestInstance().getThemeAnimList(getActivity(), mReceiver, mStrCharTypeID, listOccaCategory.get(0).getAnim_type_id(), userId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressLoader.canShowProgressDialog(false);
                        }
                        break;

                    // Animation list reply. It is ignored once the fragment is detached. After a
                    // language change the flag is cleared before downloadAnimOnLanguageChange, so
                    // one setLanguageSelected call leads to one re-download.
                    case 502:
                        ApplicationUtilities.monitor("THEME LISTresult " + result);
                        if (status.equals("1")) {
                            try {
                                JSONObject response = (JSONObject) resultObject.get("response");
                                if (getActivity() != null) {
                                    listOccasionChoice = Parser.parseThemeList(response, getActivity(), appPreferenceStore);
                                    mOccaChioceAdapter.setThemeList(listOccasionChoice);
                                    if (isAnimationLanguageModified) {
                                        isAnimationLanguageModified = false;
                                        mOccaChioceAdapter.downloadAnimOnLanguageChange();
                                    }
                                    // Looks up the activity again if the loader reference is null,
                                    // so the dialog is still hidden.
                                    if (progressLoader != null)
                                        progressLoader.canShowProgressDialog(false);
                                    else {
                                        progressLoader = (ProgressLoader) getActivity();
                                        progressLoader.canShowProgressDialog(false);
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failure status still hides the dialog, so a rejected request does
                            // not leave the screen blocked.
                            progressLoader.canShowProgressDialog(false);
                        }
                        break;

                    // Status 1 downloads the item saved by onRedeemAnimationSelected. Status 2
                    // reports too few points and 3 shows the redeem_data_existe message, both only
                    // while attached. Any other status shows nothing.
                    case 703:
                        if (status.equals("1"))
                            mOccaChioceAdapter.downloadAnim(themeAnim, position);
                        else if (status.equals("2") && getActivity() != null)
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok", getResources().getString(R.string.points_not_enough), getResources().getString(R.string.points_not_enough_desc, "animation.")).show();
                        else if (status.equals("3") && getActivity() != null)
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok", "", getResources().getString(R.string.redeem_data_existe)).show();
                        break;
                }
                break;
            case 2:
                message = resultData.getString(Intent.EXTRA_TEXT);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no listener was set, for example if onCreateView ran without an activity.
     */
    private void showContestFragment(ThemeAnimationCategory category) {
        if (themeCategoryCampaignListener != null)
            themeCategoryCampaignListener.onCampaignCategorySelected(category);
    }

    /**
     * Does nothing before onCreateView has created both lists. Hiding uses INVISIBLE, so the lists
     * keep their space in the layout. Showing redraws both adapters so items changed while hidden
     * appear.
     */
    public void hideShowLayout(boolean isShow) {
        if(mOccCategoryRecyclerView!=null && mOccChoiceRecyclerView!=null) {
            if (isShow) {
                if (mOccaCategoryAdapter != null && listOccasionChoice != null) {
                    mOccChoiceRecyclerView.setVisibility(View.VISIBLE);
                    mOccaCategoryAdapter.notifyDataSetChanged();
                    mOccCategoryRecyclerView.setVisibility(View.VISIBLE);
                    mOccaChioceAdapter.notifyDataSetChanged();
                    Log.d(TAG, "Size " + listOccasionChoice.size() + " " + listOccaCategory);
                }
            } else {
                mOccChoiceRecyclerView.setVisibility(View.INVISIBLE);
                mOccCategoryRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Asks for the list of the category last requested with the language flag set, so the 502
     * handler also calls downloadAnimOnLanguageChange. It needs onCreateView to have run, because
     * it uses the progress loader and the receiver set up there.
     */
    public void setLanguageSelected() {
        isAnimationLanguageModified = true;
        progressLoader.canShowProgressDialog(true);
        AvatarRequest.getAvatarRequestInstance().getThemeAnimList(getActivity(), mReceiver, mStrCharTypeID, animKeyID, userId);
    }
}
