/*
 * Edits one avatar on the shared Unity player. onCreate reads the extras and falls back to stored
 * values; onResume attaches the player and tells Unity which avatar to load; onAvatarLoad removes
 * the launch cover once Unity reports the avatar loaded. Colour taps send the palette's current
 * category and the chosen colour code to Unity. Saving runs as a chain: saveAvatar asks Unity,
 * onAvatarJSONReceived posts Unity's answer with the user fields, onReceiveResult then reloads the
 * default avatar, and that reply stores the default avatar and closes the screen. isSaving blocks
 * a second save while the chain runs, and only onSaveFailed or onAvatarSaved clear it.
 */
package com.brarano.avmessage.Home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.ColorPalleteListAdapter;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Fragment.AvatarAssetsFragment;
import com.brarano.avmessage.Model.AvatarColorCodeModel;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.network.ApiRequest;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avatar editor. The shared Unity player shows the avatar; AvatarAssetsFragment lists characters,
 * categories and assets, and the palette below recolours the character or the open category.
 * Saving asks Unity for the avatar (ut_save_avatar); its answer is sent to the server as a new
 * avatar or as an update of the edited one, and the user's default avatar is then reloaded.
 *
 * Extras: Gender ("M"/"F"), isEditAvatar, avatar_load ("av_home" or "av_preview"), source
 * ("photopreview"), EditAvatarJSON and avatarID (editing a stored avatar).
 */
public class MyAvatarActivity extends BaseAvatarActivity implements AvatarAssetsFragment.ColorPaletteLoadListener,
        UnityHelperReceiver.OnUnityCallReceivedListener, UnityHelperReceiver.AvatarLoadingEndInterface, ServiceResultReceiver.Receiver {

    /**
     * Request id of the save or update call; onReceiveResult checks it to tell the save reply from
     * the default-avatar reply.
     */
    private static final int REQUEST_SAVE_AVATAR = 408;
    /**
     * Has to match the id that getDefaultAvatarHome replies under; otherwise the reload reply
     * matches neither branch of onReceiveResult, and the screen stays open with isSaving set.
     */
    private static final int REQUEST_DEFAULT_AVATAR = 9001;
    /**
     * Category sent to Unity while the palette holds the character colours.
     */
    private static final String PALETTE_CHARACTER = "Character";

    /**
     * The palette shown under the avatar. AvatarAssetsFragment fills it with the character colours.
     */
    public ArrayList<String> colorPalleteList = new ArrayList<>();
    /**
     * Category taps counted by AvatarAssetsFragment for its save-button tutorial.
     */
    public int categoryClickCount = 0;

    private UnityPlayer mUnityPlayer;
    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unitySurface, unityLaunchScreen;
    private LinearLayout layoutSaveAvatar;
    private ImageView imgMale, imgFemale;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ColorPalleteListAdapter colorPaletteAdapter;
    private AvatarAssetsFragment avatarAssetsFragment;
    private PreferenceStore preferenceStore;
    private ServiceResultReceiver mReceiver;

    private String gender;
    private String avatarLoad;
    private String source;
    private String editAvatarJSON;
    private String editAvatarId;
    private boolean isEditAvatar;
    /**
     * Sent with each chosen colour; whichever palette-load callback ran last sets it.
     */
    private String paletteCategory = PALETTE_CHARACTER;
    /**
     * Set just before Unity is asked for the avatar, so further taps on save are ignored until the
     * chain ends.
     */
    private boolean isSaving = false;
    /**
     * Set once the server has stored the avatar; a failed call (result code 2) after that, such as
     * the default-avatar reload, still ends as a save.
     */
    private boolean isAvatarStored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar);
        preferenceStore = new PreferenceStore(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gender = extras.getString("Gender");
            isEditAvatar = extras.getBoolean("isEditAvatar", false);
            avatarLoad = extras.getString("avatar_load");
            source = extras.getString("source");
            editAvatarJSON = extras.getString("EditAvatarJSON");
            editAvatarId = extras.getString("avatarID");
        }
        // The gender comes from the intent, then from the stored preference, then falls back to
        // "M".
        if (TextUtils.isEmpty(gender)) {
            gender = TextUtils.isEmpty(preferenceStore.getGender()) ? "M" : preferenceStore.getGender();
        }
        if (TextUtils.isEmpty(avatarLoad)) {
            avatarLoad = "av_home";
        }
        // With no id, a home load and no JSON to edit, the stored default avatar is the one being
        // edited. For example, a stored default holding avatar_id "12" makes editAvatarId "12", so
        // the edit title shows and saving goes to UPDATE_AVATAR. With nothing stored, the id stays
        // null and saving creates a new avatar.
        if (editAvatarId == null && "av_home".equals(avatarLoad) && editAvatarJSON == null) {
            editAvatarId = getAvatarId(preferenceStore.getDefAvatarJSON());
        }

        unitySurface = findViewById(R.id.unitySurface);
        unityLaunchScreen = findViewById(R.id.unityLaunchScreen);
        layoutSaveAvatar = findViewById(R.id.layout_save_avatar);
        imgMale = findViewById(R.id.imgGenderMale);
        imgFemale = findViewById(R.id.imgGenderFemale);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // Stays on until Unity reports the avatar loaded in onAvatarLoad.
        loadingIndicator.smoothToShow();
        ((AvatarTextView) findViewById(R.id.txtMyAvatarTitle)).setText(editAvatarId != null ? R.string.my_avatar_edit_title : R.string.my_avatar_create_title);

        GridView paletteGrid = findViewById(R.id.colorPaletteGrid);
        colorPaletteAdapter = new ColorPalleteListAdapter(this, R.layout.item_color_palette, colorPalleteList);
        paletteGrid.setAdapter(colorPaletteAdapter);
        paletteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPaletteColorSelected(colorPalleteList.get(position));
            }
        });

        layoutSaveAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAvatar();
            }
        });
        showGender(gender);

        mUnityPlayer = ApplicationUtilities.getUnityPlayer(this);
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // in its container instead of adding a second one.
        if (savedInstanceState == null) {
            avatarAssetsFragment = AvatarAssetsFragment.newInstance(isEditAvatar, gender);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.avatarAssetsContainer, avatarAssetsFragment)
                    .commit();
        } else {
            avatarAssetsFragment = (AvatarAssetsFragment) getSupportFragmentManager().findFragmentById(R.id.avatarAssetsContainer);
        }
    }

    /**
     * Returns the avatar_id of a stored avatar JSON, or null when the JSON is empty, cannot be
     * parsed or has no avatar_id.
     */
    private static String getAvatarId(String avatarJSON) {
        if (TextUtils.isEmpty(avatarJSON)) {
            return null;
        }
        try {
            return new JSONObject(avatarJSON).optString("avatar_id", null);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unitySurface.addView(mUnityPlayer);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayer);
        mUnityPlayer.resume();

        unityHelperReceiver = new UnityHelperReceiver();
        // One receiver takes both actions: Unity's saved-avatar JSON and its avatar-loaded signal.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityHelper");
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        filter.setPriority(999);
        registerReceiver(unityHelperReceiver, filter);
        unityHelperReceiver.onAvatarJSONReceived(this);
        unityHelperReceiver.onAvatarLoad(this);

        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
        UnityPlayer.UnitySendMessage("sManager", "set_user_id", preferenceStore.getUserID());
        // The edit JSON wins over avatar_load. After it, av_preview loads a preview for the
        // current gender, and any other value loads the stored default avatar.
        if (editAvatarJSON != null) {
            UnityPlayer.UnitySendMessage("ScreenManager", "load_avatar", editAvatarJSON);
        } else if ("av_preview".equals(avatarLoad)) {
            UnityPlayer.UnitySendMessage("sManager", "load_preview", gender);
        } else {
            UnityPlayer.UnitySendMessage("sManager", "load_home", preferenceStore.getDefAvatarJSON());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayer.pause();
        unitySurface.removeView(mUnityPlayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the latest API receiver, so replies that arrive after the screen is gone do not
        // call back into it.
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
    }

    public View getlayout_save_avatarView() {
        return layoutSaveAvatar;
    }

    //region gender and palette
    public void onMaleClick(View view) {
        // Only a real change updates the gender and tells the fragment; tapping the gender already
        // selected does nothing.
        if (!"M".equals(gender)) {
            showGender("M");
            avatarAssetsFragment.onAvatarMaleSelected();
        }
    }

    public void onFemaleClick(View view) {
        if (!"F".equals(gender)) {
            showGender("F");
            avatarAssetsFragment.onAvatarFemaleSelected();
        }
    }

    private void showGender(String selectedGender) {
        // onAvatarJSONReceived sends this field as the avatar's gender, so the last tap decides
        // what is saved.
        gender = selectedGender;
        imgMale.setImageResource("M".equals(selectedGender) ? R.drawable.male_on : R.drawable.male_off);
        imgFemale.setImageResource("F".equals(selectedGender) ? R.drawable.female_on : R.drawable.female_off);
    }

    @Override
    public void onCharacterColorPaletteListLoaded(List<String> colorList) {
        // Resets the category, so colours picked from now on apply to the character.
        paletteCategory = PALETTE_CHARACTER;
        colorPaletteAdapter.refreshData(colorList);
    }

    /**
     * Hair categories get the hair colours, every other category the asset colours.
     */
    @Override
    public void onAssetColorPaletteListLoaded(AvatarColorCodeModel avatarColorCodeModel, String categoryName) {
        // A null model keeps the current palette and category.
        if (avatarColorCodeModel == null) {
            return;
        }
        paletteCategory = categoryName;
        // The match ignores case and can sit anywhere in the name: "Hair_Front" gets the hair
        // colours and "Shirt" gets the asset colours. A null colour array leaves the palette
        // empty.
        String[] colors = categoryName != null && categoryName.toLowerCase().contains("hair")
                ? avatarColorCodeModel.getHairColorList() : avatarColorCodeModel.getAssetColorList();
        colorPalleteList.clear();
        if (colors != null) {
            colorPalleteList.addAll(Arrays.asList(colors));
        }
        colorPaletteAdapter.refreshData(colorPalleteList);
    }

    private void onPaletteColorSelected(String colorCode) {
        if (TextUtils.isEmpty(colorCode)) {
            return;
        }
        // For example, a character colour tap sends
        // {"category":"Character","color_code":"#FF0000"}.
        JSONObject colorJson = new JSONObject();
        try {
            colorJson.put("category", paletteCategory);
            colorJson.put("color_code", colorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("ScreenManager", "change_color_load", colorJson.toString());
    }
    //endregion

    //region save
    /**
     * Unity answers through nt_save_avatar, which UNITY_AVATAR_OPERATION routes as a new avatar (1)
     * or an update (2).
     */
    private void saveAvatar() {
        if (isSaving) {
            return;
        }
        // The network check comes before isSaving is set, so a tap while offline leaves save
        // available.
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            ApplicationUtilities.showToast(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT);
            return;
        }
        isSaving = true;
        loadingIndicator.smoothToShow();
        // Has to be set before the Unity call, because Unity's answer is routed by this static
        // value when it arrives.
        ApplicationUtilities.UNITY_AVATAR_OPERATION = editAvatarId != null ? 2 : 1;
        UnityPlayer.UnitySendMessage("ScreenManager", "ut_save_avatar", "");
    }

    @Override
    public void onAvatarJSONReceived(String avatarString) {
        JSONObject request;
        try {
            // An empty answer from Unity still produces a request that holds only the user fields
            // added below.
            request = TextUtils.isEmpty(avatarString) ? new JSONObject() : new JSONObject(avatarString);
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", preferenceStore.getUserID());
            request.put("gender", gender);
            if (editAvatarId != null) {
                request.put("avatar_id", editAvatarId);
            }
        } catch (JSONException e) {
            onSaveFailed(getString(R.string.my_avatar_save_failed));
            return;
        }
        // The endpoint follows the same test as UNITY_AVATAR_OPERATION in saveAvatar: an avatar id
        // means update, no id means a new avatar.
        requestWebservice(request, REQUEST_SAVE_AVATAR, editAvatarId != null ? Webservices.UPDATE_AVATAR : Webservices.SAVE_AVATAR);
    }

    private void requestWebservice(JSONObject request, int requestId, String url) {
        // Each call gets a new receiver. mReceiver keeps the latest one, which the default-avatar
        // reload reuses and onDestroy detaches.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                // The request id arrives in the bundle as a string and is parsed to choose the
                // branch below.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                // Stays "0" when the reply is not JSON or has no status, so such a save reply
                // counts as failed.
                String status = "0";
                JSONObject reply = null;
                try {
                    reply = new JSONObject(result);
                    status = reply.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (requestId == REQUEST_SAVE_AVATAR) {
                    if (status.equals("1")) {
                        isAvatarStored = true;
                        // Reloads the user's default avatar through the same receiver; its reply,
                        // under id 9001, is handled by the branch below.
                        AvatarRequest.getAvatarRequestInstance().getDefaultAvatarHome(this, mReceiver, preferenceStore.getUserID(), true);
                    } else {
                        // The server's message is shown when the reply parsed; otherwise the
                        // generic save-failed text is shown.
                        onSaveFailed(reply != null ? reply.optString("message", getString(R.string.my_avatar_save_failed)) : getString(R.string.my_avatar_save_failed));
                    }
                } else if (requestId == REQUEST_DEFAULT_AVATAR) {
                    // onAvatarSaved runs whatever the status is; a status other than "1" only
                    // keeps the default avatar already stored.
                    handleGetAvatarResponse(status, result);
                    onAvatarSaved();
                }
                break;
            case 2:
                // Code 2 is a failed call. Once the avatar is stored, only the reload can have
                // failed, so the save still counts as done.
                if (isAvatarStored) {
                    onAvatarSaved();
                } else {
                    onSaveFailed(resultData.getString(Intent.EXTRA_TEXT));
                }
                break;
            default:
                break;
        }
    }

    private void onSaveFailed(String message) {
        // Clears the guard so the user can tap save again.
        isSaving = false;
        loadingIndicator.smoothToHide();
        ApplicationUtilities.showToast(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * A first avatar (from the photo screen) leads on to the home screen; PhotoPreviewActivity,
     * getting no RESULT_OK, closes itself. An edit just returns.
     */
    private void onAvatarSaved() {
        isSaving = false;
        loadingIndicator.smoothToHide();
        // Cleared for new and edited avatars alike.
        preferenceStore.setFirstAvatar(false);
        ApplicationUtilities.showToast(this, getString(R.string.my_avatar_saved), Toast.LENGTH_SHORT);
        if ("photopreview".equals(source)) {
            BraranoAvatar.getInstance().callHomeScreen(this);
        }
        // Finishes in both cases without setting a result, unlike the confirmed discard in
        // onBackPressed.
        finish();
    }
    //endregion

    @Override
    public void onAvatarLoad() {
        loadingIndicator.smoothToHide();
        // Unity has drawn the avatar, so the launch cover over the surface goes away.
        unityLaunchScreen.setVisibility(View.GONE);
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    /**
     * Leaving without saving asks first. RESULT_OK tells PhotoPreviewActivity to stay, so another
     * photo can be taken.
     */
    @Override
    public void onBackPressed() {
        ApplicationUtilities.createConditionDialog(this, getString(R.string.my_avatar_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The result is set only after the user confirms the discard.
                setResult(RESULT_OK);
                finish();
            }
        }, getString(R.string.alert), getString(R.string.my_avatar_discard_message)).show();
    }

    //region Unity forwarding
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed on; lighter trim levels leave Unity alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // As in the scanner, only ACTION_MULTIPLE key events go to Unity, so the back key still
        // reaches onBackPressed and its dialog.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to Unity, and Unity's answer is returned as whether the event was
        // consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    //endregion
}
