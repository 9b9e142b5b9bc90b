/*
 * Drives the avatar editor's bottom panel: it asks the server for character types, then
 * categories, then the assets of a tapped category, and shows each result in a horizontal list.
 * All server replies come back through onReceiveResult, which picks a handler by the reply's
 * requestId, so one response can trigger the next request (402 leads to 401, and a category tap
 * leads to 403). Taps on characters or assets send the item's JSON to the Unity scene.
 * Download-complete broadcasts write the update date to a log file and flag the matching assets as
 * current. Selection indexes live in static fields of ApplicationUtilities, and asset lists are
 * cached in assetsMap under the category id set by the last category tap.
 */
package com.brarano.avmessage.Fragment;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.AvatarAssetAdapter;
import com.brarano.avmessage.Adapter.AvatarCategoryAdapter;
import com.brarano.avmessage.Adapter.AvatarChoiceAdapter;
import com.brarano.avmessage.Home.MyAvatarActivity;
import com.brarano.avmessage.Model.AvatarAsset;
import com.brarano.avmessage.Model.AvatarCategory;
import com.brarano.avmessage.Model.AvatarCharacter;
import com.brarano.avmessage.Model.AvatarColorCodeModel;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.OverLayTutorialUtility;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.brarano.avmessage.showcasecard.ViewTooltip;
import com.bumptech.glide.Glide;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as the selection listener for both the character and asset adapters, the
 * receiver for AvatarRequest results, and the click handler for the character-type image and the
 * asset remover.
 */
public class AvatarAssetsFragment extends Fragment implements AvatarChoiceAdapter.CharacterSelectListener,
        AvatarAssetAdapter.AssetSelectListener, ServiceResultReceiver.Receiver, View.OnClickListener {

    private static final String TAG = "AvatarAssetsFragment";
    /**
     * Argument key read in onCreateView; the gender goes under the literal key "gender".
     */
    private static final String KEY_IS_EDIT_AVATAR = "isEditAvatar";
    /**
     * Compared against an asset's "asset_type_name" to decide whether a top sets, or a bottom
     * checks, the hide-bottom flag.
     */
    private static final String ASSET_TOPS = "Tops";
    private static final String ASSET_BOTTOMS = "Bottoms";
    /**
     * Text of the toast shown when a bottom is picked while the current top hides bottoms.
     */
    private static final String NOT_COMPATIBLE = "Not Compatible";
    /**
     * Passed to both the character adapter and Parser.parseCharacter.
     */
    private boolean isEditAvatar = false;
    private RecyclerView mCategoryRecyclerView;
    private AvatarAssetAdapter mAvaAssetAdapter;
    private AvatarChoiceAdapter mAvaChoiceAdapter;
    public AvatarCategoryAdapter mAvaCategoryAdapter;
    private RecyclerView mCharacterChoiceRecyclerView;
    private RecyclerView mAssetChoiceRecyclerView;
    /**
     * Defaults to "M", but onCreateView overwrites it from the arguments whenever there are any.
     */
    private String mStrGender = "M";
    /**
     * Set to true by either gender switch and passed to Parser.parseCharacter; no code here sets
     * it back to false.
     */
    private boolean isGenderChanged = false;
    private ServiceResultReceiver mReceiver;
    /**
     * Replaced by the parsed 402 response; onClick refetches character types only while this list
     * is empty.
     */
    ArrayList<AvatarCharacter> listAvaCharacter = new ArrayList<>();
    /**
     * Rebuilt by loadCategory; its first entry is removed after it is shown in
     * categoryCharactertype, so the list index matches the category list's click position.
     */
    ArrayList<AvatarCategory> listAvatarCategory = new ArrayList<>();
    /**
     * Asset lists keyed by category type id, filled by loadAsset, cleared on a gender switch,
     * updated in place by the download handlers, and read by the asset remover.
     */
    Map<String, ArrayList<AvatarAsset>> assetsMap = new HashMap<>();
    private PreferenceStore preferenceStore;
    private AppPreferenceStore appPreferenceStore;
    private ImageView categoryCharactertype;
    private RecyclerView.OnItemTouchListener mCategoryClickListener;

    /**
     * Together with position, holds the asset whose redeem request is still pending, so the 702
     * reply knows what to download.
     */
    private AvatarAsset avatarAsset;
    /**
     * Null until a 401 reply has been parsed; a category tap hands it to the host for that
     * category's color palette.
     */
    private AvatarColorCodeModel avatarColorCodeModel = null;
    LinearLayout layoutAssetRemover;

    ProgressDialog progressDialog;
    private int position;
    private String userId;
    private ColorPaletteLoadListener mColorPaletteLoadListener;
    /**
     * Whether the last asset sent, or the one being sent, had a "rootbone" key in its metadata;
     * onAssetItemSelected compares the two to choose the Unity method.
     */
    private boolean isPreviousAssetRootBone = true, isCurrentAsstRootBone;
    /**
     * True until the first asset is picked after the home page has loaded; that first pick always
     * uses the dynamic reload.
     */
    private boolean isInitLoad = true;
    /**
     * Taken from the metadata of the most recently picked top and checked when a bottom is picked;
     * it keeps its value until another top with metadata is picked.
     */
    private boolean isHideBottom;
    /**
     * Category type id of the most recent category tap; the next asset reply is stored in
     * assetsMap under this key.
     */
    private String assetKeyID;

    /**
     * Makes sure the first asset picked before the home page is loaded uses the plain load only
     * once.
     */
    private boolean isAppInit = false;

    /**
     * Factory that stores the edit flag and gender in the arguments so they survive the fragment
     * being recreated by the system.
     */
    public static AvatarAssetsFragment newInstance(boolean isAvatarEdit, String gender) {
        AvatarAssetsFragment fragment = new AvatarAssetsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_EDIT_AVATAR, isAvatarEdit);
        args.putString("gender", gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar_assets, container, false);
        // Without arguments, the field defaults (not editing, gender "M") stay in effect.
        if (getArguments() != null) {
            isEditAvatar = getArguments().getBoolean(KEY_IS_EDIT_AVATAR);
            mStrGender = getArguments().getString("gender");
        }
        // These flags are reset on every view creation because the fragment instance, and its
        // fields, can outlive its view.
        isHideBottom = false;
        isPreviousAssetRootBone = true;
        isInitLoad = true;
        preferenceStore = new PreferenceStore(getActivity());
        appPreferenceStore = new AppPreferenceStore(getActivity());
        // A Handler made here binds to the main thread's Looper, so request results reach
        // onReceiveResult on the UI thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // Static selection index shared with the character adapter; -1 means no character is
        // highlighted.
        ApplicationUtilities.CHOICE_SELECTED_POSITION = -1;
        categoryCharactertype = (ImageView) view.findViewById(R.id.categoryFacetype);
        mCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.category_recycler_view);
        mCharacterChoiceRecyclerView = (RecyclerView) view.findViewById(R.id.character_choice_recycler_view);
        mAssetChoiceRecyclerView = (RecyclerView) view.findViewById(R.id.avatar_choice_recycler_view);
        layoutAssetRemover = (LinearLayout) view.findViewById(R.id.asset_remover);

        categoryCharactertype.setOnClickListener(this);
        layoutAssetRemover.setOnClickListener(this);

        // The character adapter must exist before the 402 reply arrives, since that reply fills
        // it.
        initCharacterView();

        // Starts the request chain: character types (402), then categories for the cached type
        // (401), then assets (403) once a category is tapped.
        AvatarRequest.getAvatarRequestInstance().getAvatarCharacterTypes(getActivity(), mReceiver);
        return view;
    }

    /**
     * Shows the character list in place of the asset list and attaches an empty character adapter,
     * which the 402 reply fills later.
     */
    private void initCharacterView() {
        mAssetChoiceRecyclerView.setVisibility(View.GONE);
        mCharacterChoiceRecyclerView.setVisibility(View.VISIBLE);
        mAvaChoiceAdapter = new AvatarChoiceAdapter(getActivity(), isEditAvatar, AvatarAssetsFragment.this);
        mCharacterChoiceRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCharacterChoiceRecyclerView.setLayoutManager(linearLayoutManager);
        // Setting the change duration to zero makes notifyItemChanged redraw the highlight at
        // once, without the default cross-fade.
        mCharacterChoiceRecyclerView.getItemAnimator().setChangeDuration(0);
        mCharacterChoiceRecyclerView.setAdapter(mAvaChoiceAdapter);
    }

    /**
     * Loads the character-type thumbnail into the fixed image in front of the category list and
     * hides the eye-wear remover, which only applies to the asset view.
     */
    private void loadCategoryGender(String thumbImageUrl) {
        layoutAssetRemover.setVisibility(View.GONE);
        Glide.with(getActivity())
                .load(thumbImageUrl)
                .asBitmap()
                .placeholder(R.drawable.app_icon)
                .into(categoryCharactertype);
    }

    /**
     * Marks each character as current only if its local file and log under avchar/ match the
     * character id and update date, then shows the character list again. Characters that are not
     * current ignore taps in onCharacterItemSelected.
     */
    private void checkUpdatedCharacters(ArrayList<AvatarCharacter> avatarList) {
        File avCharSapDirectory = new File(getActivity().getExternalFilesDir(null) + "/brarano/avchar/");

        ArrayList<AvatarCharacter> charList = new ArrayList<>();
        for (int i = 0; i < avatarList.size(); i++) {
            AvatarCharacter character = avatarList.get(i);
            boolean isExistsIDTime = AppUtility.getInstance().isCheckSapAndLogFileExists(avCharSapDirectory, character.charac_char_id, character.charac_update_date);
            character.isUpdatedCharacter = isExistsIDTime;
            charList.add(character);
        }
        mAssetChoiceRecyclerView.setVisibility(View.GONE);
        mCharacterChoiceRecyclerView.setVisibility(View.VISIBLE);
        mAvaChoiceAdapter.setAvatarCharacterList(charList);
        mAvaChoiceAdapter.notifyDataSetChanged();
        // Categories are requested again only when a character type id has been stored; with null
        // or an empty string, the existing category list stays as it is.
        String cachedType = preferenceStore.getAvatarCharTypeID();
        if (cachedType != null && !cachedType.equals("")) {
            AvatarRequest.getAvatarRequestInstance().getAvatarCategory(getActivity(), mReceiver, cachedType);
        }
        Log.d(TAG, "CharList checkUpdatedChar:" + charList.size());
        // Dismisses the dialog that a category tap may have left open.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Switching gender drops cached asset lists and the category highlight, because both depend on
     * the character set that the new 402 reply will bring.
     */
    public void onAvatarMaleSelected() {
        isGenderChanged = true;
        assetsMap.clear();
        ApplicationUtilities.CATEGORY_SELECTED_POSITION = -1;
        mStrGender = "M";
        AvatarRequest.getAvatarRequestInstance().getAvatarCharacterTypes(getActivity(), mReceiver);
    }

    public void onAvatarFemaleSelected() {
        isGenderChanged = true;
        assetsMap.clear();
        ApplicationUtilities.CATEGORY_SELECTED_POSITION = -1;
        mStrGender = "F";
        AvatarRequest.getAvatarRequestInstance().getAvatarCharacterTypes(getActivity(), mReceiver);
    }

    /**
     * Ignores characters not yet downloaded or out of date. For example, with 2 selected and 5
     * tapped, item 2 is notified, the index becomes 5, and item 5 is notified. Both rebinds run
     * after the index changes, so 2 draws unhighlighted and 5 draws highlighted.
     */
    @Override
    public void onCharacterItemSelected(int position, AvatarCharacter character) {
        if (character.isUpdatedCharacter) {
            mAvaChoiceAdapter.notifyItemChanged(ApplicationUtilities.CHOICE_SELECTED_POSITION);
            ApplicationUtilities.CHOICE_SELECTED_POSITION = position;
            mAvaChoiceAdapter.notifyItemChanged(ApplicationUtilities.CHOICE_SELECTED_POSITION);
            JSONObject jsonObject = character.charac_item_json;
            Log.d("CharList CharJson", jsonObject.toString());
            // Recorded globally so other screens know which character type is loaded.
            ApplicationUtilities.AVATAR_CHAR_TYPE_SELECTED = character.charac_char_type_id;
            // The character's stored JSON is sent to the Unity "ScreenManager" object, whose
            // "change_character_load" method switches the character.
            UnityPlayer.UnitySendMessage("ScreenManager", "change_character_load", jsonObject.toString());
        }
    }

    /**
     * Only current assets are sent to Unity, and the method depends on state. Before the home page
     * has loaded, the first pick uses "change_asset_load" once. After loading, the first pick uses
     * "change_dynamic_asset_reload". Later picks reload dynamically if the current or previous
     * asset has a rootbone, and otherwise load plainly. For example, previous true and current
     * false gives a reload; the next non-rootbone pick then gives a plain load.
     */
    @Override
    public void onAssetItemSelected(int position, AvatarAsset avatarAsset, boolean IS_REMOVE_ENABLED) {
        if (avatarAsset.isUpdatedAsset) {
            JSONObject jsonItem = avatarAsset.getJsonItem();

            // Runs before the asset is sent, so a top's hide-bottom flag is updated before any
            // later bottom is checked against it.
            alertNotCompatibleBottom(jsonItem);
            Log.d("AssetList Asset Json", jsonItem.toString());
            if (!BraranoAvatar.getInstance().isHomePageLoaded && !isAppInit) {
                isAppInit = true;
                UnityPlayer.UnitySendMessage("ScreenManager", "change_asset_load", jsonItem.toString());
            } else {
                if (isInitLoad) {
                    isInitLoad = false;
                    isPreviousAssetRootBone = checkIsDynamicRootBone(jsonItem);
                    UnityPlayer.UnitySendMessage("ScreenManager", "change_dynamic_asset_reload", jsonItem.toString());
                } else {
                    isCurrentAsstRootBone = checkIsDynamicRootBone(jsonItem);
                    if (isCurrentAsstRootBone || isPreviousAssetRootBone) {
                        UnityPlayer.UnitySendMessage("ScreenManager", "change_dynamic_asset_reload", jsonItem.toString());
                    } else {
                        UnityPlayer.UnitySendMessage("ScreenManager", "change_asset_load", jsonItem.toString());
                    }
                    // Remembered so the next pick can tell whether it is replacing a rootbone
                    // asset.
                    isPreviousAssetRootBone = isCurrentAsstRootBone;
                }
            }
        }
        // The remover's border is reset to unselected whenever the adapter reports that removal is
        // possible, even for an asset that is not current.
        if (IS_REMOVE_ENABLED) {
            layoutAssetRemover.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_border));
        }
    }

    /**
     * The "metadata" field holds JSON as a string, so it is parsed again. Only the presence of a
     * "rootbone" key counts, not its value. Missing metadata or metadata that does not parse gives
     * false.
     */
    private boolean checkIsDynamicRootBone(JSONObject jsonObject) {
        if (Utils.contains(jsonObject, "metadata")) {
            try {
                String metadata = jsonObject.getString("metadata");
                JSONObject jsonObjectMetadata = new JSONObject(metadata);
                if (Utils.contains(jsonObjectMetadata, "rootbone")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Keeps the asset and its position so the 702 reply can start its download; a second redeem
     * tap before the reply replaces them.
     */
    @Override
    public void onAssetRedeemClicked(int position, AvatarAsset avatarAsset) {
        this.avatarAsset = avatarAsset;
        this.position = position;
        AvatarRequest.getAvatarRequestInstance().redeemAsset(getActivity(), mReceiver,
                "YOUR_REDEEM_API_KEY", preferenceStore.getUserID(), avatarAsset);
    }

    /**
     * A "Tops" item with metadata sets isHideBottom from that metadata. A "Bottoms" item shows the
     * incompatibility toast while the flag is true. Any other type, or a missing asset_type_name
     * (which throws and is caught), changes nothing.
     */
    private void alertNotCompatibleBottom(JSONObject jsonItem) {
        try {
            if (jsonItem.getString("asset_type_name").equals(ASSET_TOPS)) {
                if (Utils.contains(jsonItem, "metadata")) {
                    String metadata = jsonItem.getString("metadata");
                    Log.d("AssetList metadataStr ", metadata);
                    isHideBottom = getHideBottomStatus(metadata);
                }

            } else if (jsonItem.getString("asset_type_name").equals(ASSET_BOTTOMS)) {
                if (isHideBottom) {
                    showNotCompatibleToast();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when the fragment is detached, because a Toast needs a Context.
     */
    private void showNotCompatibleToast() {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), NOT_COMPATIBLE, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Parses the metadata JSON string and reads "hidebottom". A missing key, unparsable JSON, or a
     * value that org.json cannot read as a boolean all give false.
     */
    private boolean getHideBottomStatus(String metadata) {
        boolean hideBottomStatus = false;
        try {
            JSONObject jsonObjectMetadata = new JSONObject((metadata));
            if (Utils.contains(jsonObjectMetadata, "hidebottom")) {
                hideBottomStatus = jsonObjectMetadata.getBoolean("hidebottom");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hideBottomStatus;
    }

    /**
     * Result code 1 carries a JSON "result" string and a numeric "requestId" string; code 2 and
     * any other code are ignored apart from reading the text. Status starts as "0", so if the JSON
     * does not parse, no status branch matches and the null jsonObj is never used.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        JSONObject jsonObj = null;
        String status = "0";
        switch (resultCode) {
            case 1:
                String response = resultData.getString("result");
                try {
                    jsonObj = new JSONObject(response);
                    status = jsonObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor("AvatarAssetsFragment " + response);
                // Integer.valueOf needs requestId to be a numeric string; anything else throws
                // NumberFormatException, which is not caught here.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                // 401 categories, 402 character types, 403 assets, 702 asset redeem
                switch (requestId) {
                    case 401:
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonObjectCategory = (JSONObject) jsonObj.get("response");
                                loadCategory(jsonObjectCategory);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 402:
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonResponse = (JSONObject) jsonObj.get("response");
                                // The parser may return null, which stops processing without
                                // touching the adapter.
                                listAvaCharacter = Parser.parseCharacter(getActivity(), jsonResponse, mStrGender, preferenceStore, isGenderChanged, appPreferenceStore, isEditAvatar);
                                if (listAvaCharacter == null) {
                                    return;
                                }
                                mAvaChoiceAdapter.setAvatarCharacterList(listAvaCharacter);
                                mAvaChoiceAdapter.notifyDataSetChanged();
                                mCharacterChoiceRecyclerView.setVisibility(View.VISIBLE);

                                String cachedType = preferenceStore.getAvatarCharTypeID();
                                // The stored character type becomes the global selection before
                                // the categories for it are requested.
                                ApplicationUtilities.AVATAR_CHAR_TYPE_SELECTED = cachedType;
                                if (cachedType != null && !cachedType.equals("")) {
                                    AvatarRequest.getAvatarRequestInstance().getAvatarCategory(getActivity(), mReceiver, cachedType);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 403:
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonObjectAsset = (JSONObject) jsonObj.get("response");
                                loadAsset(jsonObjectAsset);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Redeem reply: "1" starts the download of the remembered asset, "2" shows the
                    // not-enough-points alert, and "3" shows the redeem_data_existe alert. The
                    // alerts are skipped when detached, and any other status is ignored.
                    case 702:
                        if (status.equals("1")) {
                            mAvaAssetAdapter.downloadAvatarAsset(avatarAsset, position);
                        } else if (status.equals("2") && getActivity() != null) {
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok", getResources().getString(R.string.points_not_enough), getResources().getString(R.string.points_not_enough_desc, "asset.")).show();
                        } else if (status.equals("3") && getActivity() != null) {
                            ApplicationUtilities.createAlertDialog(getActivity(), "Ok", "", getResources().getString(R.string.redeem_data_existe)).show();
                        }
                        break;
                }
                String msg = resultData.getString(Intent.EXTRA_TEXT);
                break;
            case 2:
                msg = resultData.getString(Intent.EXTRA_TEXT);
                break;

            default:
        }
    }

    /**
     * Turns each entry of "assetlist" into an AvatarAsset. A missing required key throws and
     * abandons the whole list, while "point" and "redeem_id" are optional. Each asset is marked
     * current when its file and log under avasset/ match its id and update date. The result is
     * cached under assetKeyID and shown.
     */
    private void loadAsset(JSONObject jsonObjectAsset) {

        File avAssetSapDirectory = new File(getActivity().getExternalFilesDir(null) + "/brarano/avasset/");
        try {
            JSONArray myassetlist = jsonObjectAsset.getJSONArray("assetlist");
            AvatarAsset avatarAsset;
            ArrayList<AvatarAsset> assetList = new ArrayList<>();

            if (assetList.size() > 0) {
                assetList.clear();
            }
            for (int i = 0; i < myassetlist.length(); i++) {
                avatarAsset = new AvatarAsset();

                avatarAsset.setJsonItem(myassetlist.getJSONObject(i));
                avatarAsset.setAssetId(myassetlist.getJSONObject(i).getString("asset_id"));
                avatarAsset.setUserId(myassetlist.getJSONObject(i).getString("user_id"));
                avatarAsset.setAssetTypeName(myassetlist.getJSONObject(i).getString("asset_type_name"));
                avatarAsset.setAssetName((myassetlist.getJSONObject(i).getString("asset_name")));
                avatarAsset.setFilePathAndroid(myassetlist.getJSONObject(i).getString("file_path_android"));
                avatarAsset.setThumbImage(myassetlist.getJSONObject(i).getString("thumb_image"));
                avatarAsset.setMetadata(myassetlist.getJSONObject(i).getString("metadata"));
                avatarAsset.setName(myassetlist.getJSONObject(i).getString("asset_name"));
                avatarAsset.setUpdateDate(myassetlist.getJSONObject(i).getString("update_date"));

                if (Utils.contains(myassetlist.getJSONObject(i), "point")) {
                    avatarAsset.setPoint(myassetlist.getJSONObject(i).getString("point"));
                }
                if (Utils.contains(myassetlist.getJSONObject(i), "redeem_id")) {
                    avatarAsset.setRedeemId(myassetlist.getJSONObject(i).getString("redeem_id"));
                }
                boolean isExistsIDTime = AppUtility.getInstance().isCheckSapAndLogFileExists(avAssetSapDirectory, avatarAsset.getAssetId(), avatarAsset.getUpdateDate());
                avatarAsset.isUpdatedAsset = isExistsIDTime;

                // The queue reference stored for this asset id is cleared as the list is rebuilt.
                appPreferenceStore.clearAssetQueueReference(avatarAsset.getAssetId());
                assetList.add(avatarAsset);
                Log.d(TAG, "AssetList position " + avatarAsset.isUpdatedAsset + " ID " + avatarAsset.getAssetId() + " DATE " + avatarAsset.getUpdateDate());
            }

            Log.d(TAG, "AssetList adding to map  " + assetKeyID + " " + assetList.size());
            // An existing list for the same category is replaced, so the download handlers update
            // this new list from now on.
            assetsMap.put(assetKeyID, assetList);
            showAssetList(assetList);
        } catch (JSONException ex) {
            Log.e(TAG, "loadCategory Exception:" + ex.getMessage());
            // On a parse failure the list is not shown, so the progress dialog a category tap
            // opened is closed here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Replaces the character list with a fresh asset adapter for this list. The eye-wear remover
     * appears only when the first asset's type name is "Eye Glass"; an empty list leaves the name
     * as "" and hides it.
     */
    private void showAssetList(ArrayList<AvatarAsset> assetList) {
        String categoryName = "";

        if (!assetList.isEmpty()) {
            categoryName = assetList.get(0).getAssetTypeName();
        }

        if (categoryName.equals("Eye Glass") && !categoryName.equals("")) {
            layoutAssetRemover.setVisibility(View.VISIBLE);
            layoutAssetRemover.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_border));
        } else {
            layoutAssetRemover.setVisibility(View.GONE);
        }
        mCharacterChoiceRecyclerView.setVisibility(View.GONE);
        mAssetChoiceRecyclerView.setVisibility(View.VISIBLE);
        // Static asset highlight shared with the adapter; -1 means nothing is highlighted in the
        // new list.
        ApplicationUtilities.ASSET_SELECTED_POSITION = -1;
        mAvaAssetAdapter = new AvatarAssetAdapter(getActivity(), assetList, AvatarAssetsFragment.this);
        mAssetChoiceRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mAssetChoiceRecyclerView.setLayoutManager(linearLayoutManager);
        mAssetChoiceRecyclerView.getItemAnimator().setChangeDuration(0);
        mAssetChoiceRecyclerView.setAdapter(mAvaAssetAdapter);
        mAvaAssetAdapter.notifyDataSetChanged();
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Takes the host activity as the palette listener. If the host does not implement it, the
     * ClassCastException is caught and the listener stays null until loadCategory tries again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mColorPaletteLoadListener = (ColorPaletteLoadListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three arrays: "list1" holds character types (type_id "3" is skipped), "list2" holds
     * asset types, and "list3" holds color codes. For example, list1 with ids 1 and 3 plus four
     * entries in list2 gives five categories; the first is shown as the type image, leaving four
     * in the list. A missing array aborts everything.
     */
    private void loadCategory(JSONObject jsonObjectCategory) {
        try {
            JSONArray myCharTypelist = jsonObjectCategory.getJSONArray("list1");
            JSONArray myAssetTypelist = jsonObjectCategory.getJSONArray("list2");
            JSONArray myColorCodeList = jsonObjectCategory.getJSONArray("list3");
            // Cleared so that repeated 401 replies do not append to the previous categories.
            if (listAvatarCategory.size() > 0) {
                listAvatarCategory.clear();
            }
            for (int i = 0; i < myCharTypelist.length(); i++) {
                AvatarCategory category = new AvatarCategory();
                category.cate_type_id = myCharTypelist.getJSONObject(i).getString("type_id");
                category.cate_name = (myCharTypelist.getJSONObject(i).getString("name"));
                category.cate_thumb_image = myCharTypelist.getJSONObject(i).getString("thumb_image");
                category.cate_type = myCharTypelist.getJSONObject(i).getString("type");
                if (!category.cate_type_id.equals("3")) {
                    listAvatarCategory.add(category);
                }
            }

            for (int i = 0; i < myAssetTypelist.length(); i++) {

                AvatarCategory category = new AvatarCategory();
                category.cate_type_id = myAssetTypelist.getJSONObject(i).getString("type_id");
                category.cate_name = (myAssetTypelist.getJSONObject(i).getString("name"));
                category.cate_thumb_image = myAssetTypelist.getJSONObject(i).getString("thumb_image");
                category.cate_type = myAssetTypelist.getJSONObject(i).getString("type");
                listAvatarCategory.add(category);
            }

            // Each "list3" entry overwrites the three palettes, so only the last entry counts.
            // Each palette is a comma-separated string split into an array; "a,b,c" gives three
            // colors.
            avatarColorCodeModel = new AvatarColorCodeModel();
            for (int i = 0; i < myColorCodeList.length(); i++) {
                avatarColorCodeModel.setCharColorList(myColorCodeList.getJSONObject(i).getString("charcolorlist").split(","));
                avatarColorCodeModel.setAssetColorList(myColorCodeList.getJSONObject(i).getString("assetcolorlist").split(","));
                avatarColorCodeModel.setHairColorList(myColorCodeList.getJSONObject(i).getString("haircolorlist").split(","));
            }

            ApplicationUtilities.CATEGORY_SELECTED_POSITION = -1;
            if (mColorPaletteLoadListener == null) {
                // The host must be a MyAvatarActivity implementing the listener, as the casts
                // below assume; otherwise a ClassCastException is thrown.
                mColorPaletteLoadListener = (ColorPaletteLoadListener) getActivity();
            }
            if (getActivity() != null) {
                // The host's palette list is emptied and refilled with the character colors before
                // the listener is told about it, so it never keeps colors from an earlier reply.
                if (((MyAvatarActivity) getActivity()).colorPalleteList.size() > 0){
                    ((MyAvatarActivity) getActivity()).colorPalleteList.clear();
                }
                ((MyAvatarActivity) getActivity()).colorPalleteList.addAll(Arrays.asList(avatarColorCodeModel.getCharColorList()));
                mColorPaletteLoadListener.onCharacterColorPaletteListLoaded(((MyAvatarActivity) getActivity()).colorPalleteList);
            }

            // The first category is the character type; it is shown separately
            loadCategoryGender(listAvatarCategory.get(0).cate_thumb_image);
            listAvatarCategory.remove(0);
            showCategoryList(listAvatarCategory);
        } catch (JSONException ex) {
            Log.e(TAG, "loadCategory Exception:" + ex.getMessage());
        }
    }

    /**
     * Builds a fresh category adapter and marks the character-type image as the selected slot,
     * with no category highlighted. It also attaches the one tap handler that requests a
     * category's assets.
     */
    private void showCategoryList(final ArrayList<AvatarCategory> listAvatarCategory) {
        mAvaCategoryAdapter = new AvatarCategoryAdapter(getActivity());
        mCategoryRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        mCategoryRecyclerView.getItemAnimator().setChangeDuration(0);
        mCategoryRecyclerView.setAdapter(mAvaCategoryAdapter);

        mAvaCategoryAdapter.setCategoryList(listAvatarCategory);
        categoryCharactertype.setVisibility(View.VISIBLE);


        mCategoryRecyclerView.setVisibility(View.VISIBLE);
        categoryCharactertype.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_border_selected));
        ApplicationUtilities.CATEGORY_SELECTED_POSITION = -1;
        mAvaCategoryAdapter.notifyItemChanged(ApplicationUtilities.CATEGORY_SELECTED_POSITION);

        // Hides any asset list from before, leaving the category row in view until a category is
        // tapped.
        if (mAssetChoiceRecyclerView != null) {
            mAssetChoiceRecyclerView.setVisibility(View.GONE);
        }

        // The previous handler is removed first; otherwise each reload would add another, and one
        // tap would send several asset requests.
        if (mCategoryClickListener != null) {
            mCategoryRecyclerView.removeOnItemTouchListener(mCategoryClickListener);
        }
        mCategoryRecyclerView.addOnItemTouchListener(mCategoryClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The dialog is created once and reused; showCategoryList or loadAsset dismiss it
                // when the reply is handled.
                if(progressDialog != null){
                    progressDialog.show();
                } else {
                    progressDialog = AppUtility.getInstance().createProgressDialog(getActivity());
                    progressDialog.show();
                }
                // The old highlighted category is notified before the index changes and the new
                // one after, the same way as in character selection.
                categoryCharactertype.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_border));
                mAvaCategoryAdapter.notifyItemChanged(ApplicationUtilities.CATEGORY_SELECTED_POSITION);
                ApplicationUtilities.CATEGORY_SELECTED_POSITION = i;
                mAvaCategoryAdapter.notifyItemChanged(ApplicationUtilities.CATEGORY_SELECTED_POSITION);

                String charID = preferenceStore.getAvatarCharTypeID();
                AvatarCategory avatarCategory = listAvatarCategory.get(i);
                String typeId = avatarCategory.cate_type_id;
                // Must be set before the request, because loadAsset files the reply under whatever
                // id this holds when it arrives.
                assetKeyID = typeId;
                Log.d(TAG, "AssetList ON REQ ID " + assetKeyID + " Empty");
                String typeName = avatarCategory.cate_name;
                // The host gets the whole color model plus the category name so it can pick the
                // palette for that category; this needs the 401 reply to have set the model.
                mColorPaletteLoadListener.onAssetColorPaletteListLoaded(avatarColorCodeModel, typeName);
                AvatarRequest.getAvatarRequestInstance().getAvatarAsset(getActivity(), mReceiver, charID, typeId, preferenceStore.getUserID());

                // Counts category taps on the host until the tutorial flag is set; on exactly the
                // third tap it shows a tooltip pointing at the save control, and setting the flag
                // stops further counting.
                if (!preferenceStore.getPREF_EDIT_SCREEN_SHOW_CASE()) {
                    ((MyAvatarActivity) getActivity()).categoryClickCount++;
                    if (((MyAvatarActivity) getActivity()).categoryClickCount == 3){
                        new OverLayTutorialUtility().showOverlayGuide(getActivity(), new View[]{((MyAvatarActivity) getActivity()).getlayout_save_avatarView()},
                                new String[]{getResources().getString(R.string.compose)}, new ViewTooltip.Position[]{ViewTooltip.Position.LEFT});
                        preferenceStore.setPREF_EDIT_SCREEN_SHOW_CASE(true);
                    }
                }
            }
        }));
    }

    /**
     * Registered in onResume and unregistered in onPause so the two calls always pair;
     * unregistering a receiver that was never registered would throw.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(downloadAssetReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadAssetReceiver);
    }

    // The download description tells the type: "5" character, "4" asset, "1" animation
    private BroadcastReceiver downloadAssetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String typeDownload = DownloadAssetManager.getDownloadAssetInstance().getDescription(context, referenceId);
            if (typeDownload != null) {
                if (typeDownload.equals("5")) {
                    handlingCharacterOnly(context, intent, referenceId);
                } else if (typeDownload.equals("4")) {
                    handlingAssetsOnly(context, intent, referenceId);
                } else if (typeDownload.equals("1")) {
                    handlingAnimationOnly(context, intent, referenceId);
                }
            }
        }
    };

    /**
     * Uses the download id to look up the stored item id and update date, and writes that date
     * into avchar/ID/ID.log so later checks treat the character as current. It then looks through
     * the cached asset lists for the same id.
     */
    private void handlingCharacterOnly(Context context, Intent intent, long referenceID) {
        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);
        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);

        ApplicationUtilities.monitor("ASSET  COMPLETED DOWNLOAD " + referenceID);

        String referenceString = String.valueOf(referenceID);
        String ID = appPreferenceStore.getAssetId(referenceString);
        String date = appPreferenceStore.getUpdatedDate(referenceString);
        File avCharSapDirectory = new File(context.getExternalFilesDir(null) + "/brarano/avchar/");
        File iDDirectory = new File(avCharSapDirectory.getAbsolutePath() + File.separator + ID);
        File LogDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".log");
        File SapDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".sap");
        // The log holds the update date that isCheckSapAndLogFileExists compares with the server's
        // date, so this write is what makes the item count as current.
        AppUtility.getInstance().writeTimeToLogFile(LogDirectory, date);
        ApplicationUtilities.monitor("CharList Downloaded" + ID);

        // The cached lists are changed in place, so an adapter that already shows one of these
        // lists sees the new flags when it next binds.
        for (Map.Entry<String, ArrayList<AvatarAsset>> entry : assetsMap.entrySet()) {
            ArrayList<AvatarAsset> assetList = new ArrayList<>();
            assetList = entry.getValue();
            for (int i = 1; i < assetList.size(); i++) {
                AvatarAsset avatarAsset = assetList.get(i);
                if (avatarAsset.getAssetId().equals(ID)) {
                    avatarAsset.isUpdatedAsset = true;
                    assetList.get(i).setUpdatedAsset(true);
                    ApplicationUtilities.monitor("AssetListonreceiver" + avatarAsset.getAssetId() + avatarAsset.isUpdatedAsset);
                }
            }
        }

        // Clears the stored id and date once they have been used.
        appPreferenceStore.clearAssetQueueReference(ID);
    }

    /**
     * Same steps as for characters, but the log goes under avasset/ and every entry of each cached
     * list is checked against the id.
     */
    private void handlingAssetsOnly(Context context, Intent intent, long referenceID) {
        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);
        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);
        ApplicationUtilities.monitor("ASSET  COMPLETED DOWNLOAD " + referenceID);


        String referenceString = String.valueOf(referenceID);
        String ID = appPreferenceStore.getAssetId(referenceString);
        String date = appPreferenceStore.getUpdatedDate(referenceString);
        File avCharSapDirectory = new File(context.getExternalFilesDir(null) + "/brarano/avasset/");
        File iDDirectory = new File(avCharSapDirectory.getAbsolutePath() + File.separator + ID);
        File LogDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".log");
        File SapDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".sap");
        AppUtility.getInstance().writeTimeToLogFile(LogDirectory, date);
        ApplicationUtilities.monitor("AssetList Downloaded" + ID);

        for (Map.Entry<String, ArrayList<AvatarAsset>> entry : assetsMap.entrySet()) {
            ArrayList<AvatarAsset> assetList = new ArrayList<>();
            assetList = entry.getValue();
            for (int i = 0; i < assetList.size(); i++) {
                AvatarAsset avatarAsset = assetList.get(i);
                if (avatarAsset.getAssetId().equals(ID)) {
                    avatarAsset.isUpdatedAsset = true;
                    assetList.get(i).setUpdatedAsset(true);
                    ApplicationUtilities.monitor("AssetListonreceiver" + avatarAsset.getAssetId() + avatarAsset.isUpdatedAsset);
                }
            }
        }

        appPreferenceStore.clearAssetQueueReference(ID);
    }

    /**
     * Animations are recorded under avasset/ like assets, then flagged in the cached lists and
     * their queue reference cleared.
     */
    private void handlingAnimationOnly(Context context, Intent intent, long referenceID) {

        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);
        DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceID);
        ApplicationUtilities.monitor("Anim COMPLETED DOWNLOAD:" + referenceID);


        String referenceString = String.valueOf(referenceID);
        String ID = appPreferenceStore.getAssetId(referenceString);
        String date = appPreferenceStore.getUpdatedDate(referenceString);
        File avCharSapDirectory = new File(context.getExternalFilesDir(null) + "/brarano/avasset/");
        File iDDirectory = new File(avCharSapDirectory.getAbsolutePath() + File.separator + ID);
        File LogDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".log");
        File SapDirectory = new File(iDDirectory.getAbsolutePath() + File.separator + ID + ".sap");
        AppUtility.getInstance().writeTimeToLogFile(LogDirectory, date);
        ApplicationUtilities.monitor("AssetList Downloaded" + ID);

        for (Map.Entry<String, ArrayList<AvatarAsset>> entry : assetsMap.entrySet()) {
            ArrayList<AvatarAsset> assetList = new ArrayList<>();
            assetList = entry.getValue();
            for (int i = 0; i < assetList.size(); i++) {
                AvatarAsset avatarAsset = assetList.get(i);
                if (avatarAsset.getAssetId().equals(ID)) {
                    avatarAsset.isUpdatedAsset = true;
                    assetList.get(i).setUpdatedAsset(true);
                    ApplicationUtilities.monitor("AssetList onreceiver" + avatarAsset.getAssetId() + avatarAsset.isUpdatedAsset);
                }

            }
        }

        appPreferenceStore.getAssetPosition(ID);
        appPreferenceStore.clearAssetQueueReference(ID);
    }


    /**
     * Tapping the character-type image shows the character list again, fetching it if nothing has
     * loaded yet. Tapping the remover sends "remove_asset_load" for the highlighted eye-wear
     * asset, but only if it is current and its index fits the cached list. The highlight is
     * cleared whenever it was set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.categoryFacetype:
                // An empty list means the 402 reply has not been parsed yet, so the request is
                // sent again instead of showing an empty list.
                if (listAvaCharacter.size() == 0) {
                    AvatarRequest.getAvatarRequestInstance().getAvatarCharacterTypes(getActivity(), mReceiver);
                } else {
                    checkUpdatedCharacters(listAvaCharacter);
                }
                break;
            case R.id.asset_remover:

                if (ApplicationUtilities.EYE_WEAR_SELECTED_POSITION >= 0) {
                    // The eye-wear index refers to the list of the last tapped category; a missing
                    // list or an index past its end sends nothing.
                    ArrayList<AvatarAsset> assetList = assetsMap.get(assetKeyID);
                    if (assetList != null && assetList.size() > ApplicationUtilities.EYE_WEAR_SELECTED_POSITION) {
                        AvatarAsset asset = assetList.get(ApplicationUtilities.EYE_WEAR_SELECTED_POSITION);
                        if (asset.isUpdatedAsset()) {
                            layoutAssetRemover.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dotted_border_selected));
                            UnityPlayer.UnitySendMessage("ScreenManager", "remove_asset_load", asset.getJsonItem().toString());
                        }
                    }
                    // Cleared even when nothing was sent, so the next tap on the remover does
                    // nothing until eye-wear is picked again.
                    ApplicationUtilities.EYE_WEAR_SELECTED_POSITION = -1;
                    mAvaAssetAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host activity: the character palette comes after each 401 reply, and the
     * asset palette with the category name on each category tap.
     */
    public interface ColorPaletteLoadListener {
        void onCharacterColorPaletteListLoaded(List<String> categoryTypeName);
        void onAssetColorPaletteListLoaded(AvatarColorCodeModel avatarColorCodeModel, String categoryName);
    }
}
