/*
 * Hosts the shared Unity player for composing an avatar animation clip. It attaches the player and
 * registers a broadcast receiver on each resume, and undoes both on pause. The picked animation,
 * the optional dubbed audio (a recorded voice or a library track) and any campaign are kept as
 * fields; each change is also sent to Unity by UnitySendMessage. Posting needs a picked animation
 * and a network connection, and sets isPosting until the answer arrives in onAvatarJSONReceived. A
 * recorded voice is also uploaded and can be added to the music library through a dialog whose
 * choices come back through onActivityResult. The campaign is mirrored into a static field of
 * ApplicationUtilities, which is cleared when it is reset and when the composer closes.
 */
package com.brarano.avmessage.Home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.ThemeAnimationListAdapter;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment;
import com.brarano.avmessage.Fragment.AvatarThemeCategoryFragment;
import com.brarano.avmessage.Fragment.AvatarThemeSearchFragment;
import com.brarano.avmessage.Model.AvatarAudio;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.MusicLibrary.MusicLibraryListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SocialManager.VideoShareActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.UploadFileUtil;
import com.brarano.avmessage.network.ApiRequest;
import com.brarano.avmessage.callback.ProgressLoader;
import com.brarano.avmessage.callback.ThemeCategoryCampaignListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Animation composer. The avatar (EditAvatarJSON) plays the theme animation picked in
 * AvatarThemeCategoryFragment (or in AvatarThemeSearchFragment), optionally with the user's voice
 * or a track from the music library. "Next" asks Unity to record and post the clip; the posted clip
 * comes back through the AR_POST broadcast and opens the share screen, or, for an AR chat message,
 * returns to the chat.
 *
 * Extras: IsARChatMessage, IsArBackDialogNotNeeded, EditAvatarJSON, enable_record, source
 * ("rebound"), ISPARTICIPATING (joining the running campaign).
 */
public class AvatarThemeActivity extends AppCompatActivity implements ThemeCategoryCampaignListener,
        ThemeAnimationListAdapter.AnimationSelectListener, ProgressLoader,
        UnityHelperReceiver.AvatarLoadingEndInterface, UnityHelperReceiver.OnUnityCallReceivedListener {

    private static final String TAG = "AvatarThemeActivity";
    /**
     * Request code for MusicLibraryListActivity, matched in onActivityResult.
     */
    private static final int MUSIC_PICK_REQUEST = 3001;
    /**
     * Request code for the microphone permission, matched in onRequestPermissionsResult.
     */
    private static final int RECORD_AUDIO_PERMISSION_CODE = 10;

    /**
     * Animation picks counted by AvatarThemeCategoryFragment for its tutorial hints.
     */
    public int animationClickCount = 0;

    /**
     * Shared player taken from ApplicationUtilities. It is added to unitySurface in onResume and
     * removed in onPause, so it is only attached while this screen is in front.
     */
    private UnityPlayer mUnityPlayer;
    /**
     * A new receiver is registered on each resume and unregistered and nulled on pause; the null
     * check there prevents a second unregister.
     */
    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unitySurface, unityLaunchScreen;
    private ImageView imgAudio;
    private AvatarTextView txtNext, txtRecordingStatus, txtCampaignName, txtCampaignTag;
    private LinearLayout layoutCampaign;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private PreferenceStore preferenceStore;
    private AvatarThemeCategoryFragment categoryFragment;
    private AvatarThemeSearchFragment searchFragment;

    private boolean isARChatMessage;
    private boolean isBackDialogNotNeeded;
    private boolean isParticipating;
    private String editAvatarJSON;
    private String enableRecord;
    private String source;
    /**
     * Comes from the avatar JSON's char_type_id when present, otherwise from the stored
     * preference. It is passed to both list fragments.
     */
    private String charTypeId;

    /**
     * Stays null until an animation is picked. Music picking and Next refuse to go on without it,
     * and leaving only asks for confirmation once it is set.
     */
    private ThemeAnimationList selectedAnimation;
    private ThemeAnimationCategory campaignCategory;
    /**
     * The voice or track currently dubbed, or null for none. Its path is sent to Unity and
     * included in the post.
     */
    private AvatarAudio selectedAudio;
    private MediaRecorder mediaRecorder;
    private File voiceFile;
    /**
     * True only between a successful start and the next stop. While it is true, the audio button
     * stops the recording instead of opening the menu.
     */
    private boolean isRecordingVoice = false;
    /**
     * Used as the request code of the voice dialog's target, and onActivityResult compares the
     * result code against it.
     */
    private static final int ADD_MUSIC_REQ_CODE = 1010;
    /**
     * Server path of the uploaded voice, set from the upload response and sent when the voice is
     * added to the library.
     */
    private String voicePath;
    private AddMusicToLibraryDialogFragment addVoiceDialog;
    /**
     * Set when a post starts and cleared when its answer arrives, so repeated Next taps do not
     * start a second post.
     */
    private boolean isPosting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_theme);
        preferenceStore = new PreferenceStore(this);

        Bundle extras = getIntent().getExtras();
        // Without extras every flag stays false and the strings stay null.
        if (extras != null) {
            isARChatMessage = extras.getBoolean("IsARChatMessage", false);
            isBackDialogNotNeeded = extras.getBoolean("IsArBackDialogNotNeeded", false);
            isParticipating = extras.getBoolean("ISPARTICIPATING", false);
            editAvatarJSON = extras.getString("EditAvatarJSON");
            enableRecord = extras.getString("enable_record");
            source = extras.getString("source");
        }
        // If no avatar JSON was passed, or an empty one was, the stored default avatar is used.
        if (TextUtils.isEmpty(editAvatarJSON)) {
            editAvatarJSON = preferenceStore.getDefAvatarJSON();
        }
        charTypeId = preferenceStore.getAvatarCharTypeID();
        // JSON that cannot be parsed is only logged, and the character type from preferences is
        // kept.
        try {
            JSONObject avatar = new JSONObject(editAvatarJSON);
            if (avatar.has("char_type_id")) {
                charTypeId = avatar.getString("char_type_id");
            }
        } catch (JSONException e) {
            Log.d(TAG, "Avatar JSON without character type");
        }

        unitySurface = findViewById(R.id.unitySurface);
        unityLaunchScreen = findViewById(R.id.unityLaunchScreen);
        imgAudio = findViewById(R.id.imgThemeAudio);
        txtNext = findViewById(R.id.txtThemeNext);
        txtRecordingStatus = findViewById(R.id.txtRecordingStatus);
        layoutCampaign = findViewById(R.id.layoutThemeCampaign);
        txtCampaignName = findViewById(R.id.txtThemeCampaignName);
        txtCampaignTag = findViewById(R.id.txtThemeCampaignTag);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // The indicator stays visible until Unity reports the avatar as loaded in onAvatarLoad.
        loadingIndicator.smoothToShow();
        // An AR chat message is sent straight back to the chat, so the button reads "send" instead
        // of "next".
        txtNext.setText(isARChatMessage ? R.string.theme_send : R.string.theme_next);

        // Fixed temp file, so each new recording overwrites the previous one.
        voiceFile = new File(getExternalFilesDir(null) + "/brarano/avatar/temp", "voice.mp3");
        mUnityPlayer = ApplicationUtilities.getUnityPlayer(this);

        // The category fragment is created only on first creation. After recreation the fragment
        // manager has already restored it, so it is looked up to keep the reference that the voice
        // dialog targets.
        if (savedInstanceState == null) {
            categoryFragment = AvatarThemeCategoryFragment.newInstance(charTypeId, source == null ? "" : source);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.themeCategoryContainer, categoryFragment)
                    .commit();
        } else {
            categoryFragment = (AvatarThemeCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.themeCategoryContainer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching the player here pairs with removeView in onPause.
        unitySurface.addView(mUnityPlayer);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayer);
        mUnityPlayer.resume();

        unityHelperReceiver = new UnityHelperReceiver();
        // Listens for the avatar-loaded event and the AR post result. Once both listeners are set
        // below, the receiver calls back into onAvatarLoad and onAvatarJSONReceived.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityHelper.AR.POST");
        filter.setPriority(999);
        registerReceiver(unityHelperReceiver, filter);
        unityHelperReceiver.onAvatarLoad(this);
        unityHelperReceiver.onAvatarJSONReceived(this);

        // Unity is reconfigured on every resume before the avatar JSON is loaded, with double tap
        // turned off for this screen.
        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
        UnityPlayer.UnitySendMessage("sManager", "set_user_id", preferenceStore.getUserID());
        UnityPlayer.UnitySendMessage("sManager", "nt_doubletap_enable", "0");
        UnityPlayer.UnitySendMessage("sManager", "load_home", editAvatarJSON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording still running when the screen leaves is stopped and discarded.
        if (isRecordingVoice) {
            stopVoiceRecording(false);
        }
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayer.pause();
        unitySurface.removeView(mUnityPlayer);
    }

    public View getAudioView() {
        return imgAudio;
    }

    public View getNextButtonView() {
        return txtNext;
    }

    //region animation selection
    @Override
    public void onAnimationSelected(int animPosition, ThemeAnimationList themeAnimationList) {
        // The picked animation is kept even when it has no animation JSON, but only animations
        // that have one are sent to Unity.
        selectedAnimation = themeAnimationList;
        if (themeAnimationList.getAnimJsonItem() != null) {
            UnityPlayer.UnitySendMessage("ScreenManager", "load_theme_animation", themeAnimationList.getAnimJsonItem().toString());
        }
        // An audio still selected is attached again to the newly loaded animation.
        if (selectedAudio != null) {
            UnityPlayer.UnitySendMessage("ScreenManager", "set_animation_audio", selectedAudio.getMusicPath());
        }
    }

    /**
     * A new animation drops the voice or track chosen for the previous one.
     */
    @Override
    public void resetAudioOnAnimSelect() {
        // Only acts when audio is set, so Unity gets no reset when there is nothing to drop. The
        // 0.6 alpha dims the audio button to show that no audio is set; it returns to 1 when audio
        // is chosen.
        if (selectedAudio != null) {
            selectedAudio = null;
            imgAudio.setAlpha(0.6f);
            UnityPlayer.UnitySendMessage("ScreenManager", "reset_audio", "");
        }
    }

    @Override
    public void onRedeemAnimationSelected(int animPosition, ThemeAnimationList themeAnimationList) {
        // The redemption goes to whichever list is showing: the search fragment while it is
        // visible, otherwise the category fragment.
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.onRedeemAnimationSelected(animPosition, themeAnimationList);
        } else if (categoryFragment != null) {
            categoryFragment.onRedeemAnimationSelected(animPosition, themeAnimationList);
        }
    }

    @Override
    public void canShowProgressDialog(boolean show) {
        if (show) {
            loadingIndicator.smoothToShow();
        } else {
            loadingIndicator.smoothToHide();
        }
    }

    public void onThemeSearchClick(View view) {
        // A second tap on search closes it by popping the back stack.
        if (searchFragment != null && searchFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // Each open makes a new search fragment in the category container. The back-stack entry
        // lets back or a second tap bring the category list back.
        searchFragment = AvatarThemeSearchFragment.newInstance(charTypeId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.themeCategoryContainer, searchFragment)
                .addToBackStack("theme_search")
                .commit();
    }
    //endregion

    //region campaign
    @Override
    public void onCampaignCategorySelected(ThemeAnimationCategory themeAnimationCategory) {
        campaignCategory = themeAnimationCategory;
        // The campaign is also stored in a static field for use outside this activity.
        // resetCampaignData and closeComposer clear it.
        ApplicationUtilities.campaignCategory = themeAnimationCategory;
        layoutCampaign.setVisibility(View.VISIBLE);
        txtCampaignName.setText(themeAnimationCategory.getCampaignName());
        // The tag is shown with a leading "#", or left empty when there is none.
        txtCampaignTag.setText(TextUtils.isEmpty(themeAnimationCategory.getCampaignTag()) ? "" : "#" + themeAnimationCategory.getCampaignTag());
    }

    @Override
    public void resetCampaignData() {
        campaignCategory = null;
        ApplicationUtilities.campaignCategory = null;
        layoutCampaign.setVisibility(View.GONE);
    }
    //endregion

    //region audio
    public void onThemeAudioClick(View view) {
        // While recording, the audio button finishes the recording and keeps it.
        if (isRecordingVoice) {
            stopVoiceRecording(true);
            return;
        }
        // The third choice, removing audio, is offered only when audio is set. Index 2 maps to
        // resetAudioOnAnimSelect.
        String[] options = selectedAudio == null
                ? new String[]{getString(R.string.theme_record_voice), getString(R.string.theme_pick_music)}
                : new String[]{getString(R.string.theme_record_voice), getString(R.string.theme_pick_music), getString(R.string.theme_remove_audio)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.dub_audio)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startVoiceRecording();
                        } else if (which == 1) {
                            pickMusic();
                        } else {
                            resetAudioOnAnimSelect();
                        }
                    }
                })
                .show();
    }

    private void pickMusic() {
        // An animation must be picked first because its id is passed to the music library.
        if (selectedAnimation == null) {
            ApplicationUtilities.showToast(this, getString(R.string.theme_pick_animation_first), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(this, MusicLibraryListActivity.class);
        intent.putExtra("animation_id", selectedAnimation.getAnimationId());
        startActivityForResult(intent, MUSIC_PICK_REQUEST);
    }

    private void startVoiceRecording() {
        // Without the permission, it is requested and the method returns;
        // onRequestPermissionsResult starts the recording again when the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_CODE);
            return;
        }
        File directory = voiceFile.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        // A failure at any setup step releases the recorder and shows a toast, leaving
        // isRecordingVoice false.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Voice recording: " + e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            ApplicationUtilities.showToast(this, getString(R.string.theme_record_failed), Toast.LENGTH_SHORT);
            return;
        }
        isRecordingVoice = true;
        txtRecordingStatus.setVisibility(View.VISIBLE);
        // The animation plays while the voice records so the voice can be timed to it.
        UnityPlayer.UnitySendMessage("ScreenManager", "play_theme_animation", "");
    }

    private void stopVoiceRecording(boolean keep) {
        isRecordingVoice = false;
        txtRecordingStatus.setVisibility(View.GONE);
        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example on an
            // immediate stop. In that case the file is not kept.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            keep = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // A kept recording becomes the selected audio, is attached in Unity and is uploaded.
        if (keep) {
            selectedAudio = new AvatarAudio();
            selectedAudio.setVoiceRecorded(true);
            selectedAudio.setMusicPath(voiceFile.getAbsolutePath());
            imgAudio.setAlpha(1f);
            UnityPlayer.UnitySendMessage("ScreenManager", "set_animation_audio", voiceFile.getAbsolutePath());
            uploadVoice();
        }
    }

    /**
     * The kept voice goes to the vocal service (UploadFileUtil); the path it is stored under is
     * offered to the library through AddMusicToLibraryDialogFragment, after the music languages.
     */
    private void uploadVoice() {
        new UploadFileUtil().new BackgroundUploader(Webservices.AVATAR_GET_VOCAL_BASE64, voiceFile, "audio/mp4", "file",
                new UploadFileUtil.OnUploadResponse() {
                    // The upload progress callbacks are left empty, so no progress is shown.
                    public void onSetMax(int max) {
                    }

                    public void onStart() {
                    }

                    public void onProgress(int progress) {
                    }

                    public void onFinishUpload() {
                    }

                    public void onResponse(boolean status, String response) {
                        try {
                            // The voice is treated as uploaded only when the response status is
                            // "1". Its server path is stored, then the music languages are
                            // requested under id 628.
                            if (status && new JSONObject(response).optString("status").equals("1")) {
                                voicePath = new JSONObject(response).getString("path");
                                ApiRequest.getsInstance().callApi(new JSONObject().put("user_id", preferenceStore.getUserID()),
                                        Webservices.GET_MUSIC_LANGUAGES, 628, voiceReceiver());
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Voice upload: " + e.getMessage());
                        }
                    }
                }).execute();
    }

    /** The music languages (628) open the voice dialog; the added voice (407) closes it. */
    private ServiceResultReceiver voiceReceiver() {
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Only result code 1 is handled; other codes are ignored without a message.
                if (resultCode != 1) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(resultData.getString("result"));
                    // Any answer whose status is not "1" shows the server's message.
                    if (!result.optString("status").equals("1")) {
                        ApplicationUtilities.showToast(AvatarThemeActivity.this, result.optString("message"), Toast.LENGTH_SHORT);
                    } else if (resultData.getString("requestId").equals("628")) {
                        // The languages and moods fill the add-to-library dialog. Its target is
                        // the category fragment with ADD_MUSIC_REQ_CODE, and that fragment hands
                        // the choices back through onActivityResult.
                        addVoiceDialog = new AddMusicToLibraryDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putParcelableArrayList("music_language_list", Parser.parseMusicLanguages(result));
                        arguments.putParcelableArrayList("music_mood_list", Parser.parseMusicMoods(result));
                        addVoiceDialog.setArguments(arguments);
                        addVoiceDialog.setTargetFragment(categoryFragment, ADD_MUSIC_REQ_CODE);
                        addVoiceDialog.show(getSupportFragmentManager(), "ADD_MUSIC_DLG_FGMNT");
                    } else {
                        // Any other request id is the add-voice answer, which closes the dialog
                        // opened for the 628 answer.
                        addVoiceDialog.dismiss();
                        ApplicationUtilities.showToast(AvatarThemeActivity.this, result.optString("message"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Voice to library: " + e.getMessage());
                }
            }
        });
        return receiver;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_PERMISSION_CODE) {
            // A granted permission starts the recording again from the beginning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceRecording();
            } else {
                ApplicationUtilities.showToast(this, getString(R.string.theme_audio_permission), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The voice is added with its stored server path and the current animation id, or "" when
        // none is picked. The answer goes to voiceReceiver, which closes the dialog.
        if (resultCode == ADD_MUSIC_REQ_CODE) {
            // the voice dialog's choices, handed on by the category fragment (its target)
            AvatarRequest.getAvatarRequestInstance().addAvatarMusic(this, voiceReceiver(), data.getStringExtra("type"), preferenceStore.getUserID(),
                    selectedAnimation == null ? "" : selectedAnimation.getAnimationId(), voicePath, data.getStringExtra("music_name"),
                    data.getStringExtra("language_id"), data.getStringExtra("music_mood_type_id"), data.getStringExtra("tags"));
        }
        if (requestCode == MUSIC_PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            // MusicLibraryListActivity has downloaded the track to the temp music.mp3.
            File musicFile = new File(getExternalFilesDir(null) + "/brarano/avatar/temp", "music.mp3");
            selectedAudio = new AvatarAudio();
            selectedAudio.setMusicRecorded(true);
            selectedAudio.setMusicId(data.getStringExtra("MUSIC_ID"));
            // The downloaded temp file is preferred, and the returned MUSIC_PATH is used when that
            // file is missing.
            selectedAudio.setMusicPath(musicFile.exists() ? musicFile.getAbsolutePath() : data.getStringExtra("MUSIC_PATH"));
            imgAudio.setAlpha(1f);
            UnityPlayer.UnitySendMessage("ScreenManager", "set_animation_audio", selectedAudio.getMusicPath());
        }
    }
    //endregion

    //region record and post
    public void onThemeNextClick(View view) {
        // Taps are ignored while a post is running.
        if (isPosting) {
            return;
        }
        if (selectedAnimation == null) {
            ApplicationUtilities.showToast(this, getString(R.string.theme_pick_animation_first), Toast.LENGTH_SHORT);
            return;
        }
        // AR chat messages skip the title dialog and post with an empty title.
        if (isARChatMessage) {
            recordAndPost("");
            return;
        }
        final EditText titleInput = new EditText(this);
        titleInput.setHint(R.string.theme_post_title_hint);
        // When joining a campaign, the title is prefilled with its hashtag and the cursor is
        // placed after it; for a tag of "summer" the text starts as "#summer ".
        if (isParticipating && campaignCategory != null && !TextUtils.isEmpty(campaignCategory.getCampaignTag())) {
            titleInput.setText("#" + campaignCategory.getCampaignTag() + " ");
            titleInput.setSelection(titleInput.getText().length());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.theme_post_title)
                .setView(titleInput)
                .setPositiveButton(R.string.theme_post, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordAndPost(titleInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.splash_close, null)
                .show();
    }

    /**
     * Unity records the clip, posts it and answers through nt_save_avatar; operation 3 routes that
     * answer as AR_POST.
     */
    private void recordAndPost(String title) {
        // Offline, only a toast is shown and isPosting stays false, so Next can be tried again.
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            ApplicationUtilities.showToast(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT);
            return;
        }
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", preferenceStore.getUserID());
            postJson.put("post_title", title);
            postJson.put("animation_id", selectedAnimation.getAnimationId());
            postJson.put("enable_record", enableRecord);
            postJson.put("is_ar_chat_message", isARChatMessage ? "1" : "0");
            // Audio keys are added only when audio is chosen.
            if (selectedAudio != null) {
                postJson.put("audio_path", selectedAudio.getMusicPath());
                postJson.put("music_id", selectedAudio.getMusicId());
            }
            if (campaignCategory != null) {
                postJson.put("campaign_id", campaignCategory.getCampaignId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag and the indicator are set before Unity is asked to record, and
        // onAvatarJSONReceived clears them. The operation code has to be set before the message is
        // sent, because it decides how the answer is routed.
        isPosting = true;
        loadingIndicator.smoothToShow();
        ApplicationUtilities.UNITY_AVATAR_OPERATION = 3;
        UnityPlayer.UnitySendMessage("ScreenManager", "ut_record_post", postJson.toString());
    }

    /**
     * The posted clip: post_id, video_path, thumb_image and post_title.
     */
    @Override
    public void onAvatarJSONReceived(String data) {
        // The posting state is cleared for every answer, whether it succeeds or not.
        isPosting = false;
        loadingIndicator.smoothToHide();
        if (isARChatMessage) {
            // For a chat message the raw post JSON goes back to the caller, and no share screen
            // opens.
            Intent result = new Intent();
            result.putExtra("CHAT_AR_POST", data);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        try {
            // Missing keys become empty extras through optString. Only data that cannot be parsed
            // keeps the composer open, with a toast.
            JSONObject post = new JSONObject(data);
            Intent intent = new Intent(this, VideoShareActivity.class);
            intent.putExtra("video_path", post.optString("video_path"));
            intent.putExtra("thumb_image", post.optString("thumb_image"));
            intent.putExtra("post_title", post.optString("post_title"));
            intent.putExtra("post_id", post.optString("post_id"));
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            ApplicationUtilities.showToast(this, getString(R.string.theme_post_failed), Toast.LENGTH_SHORT);
        }
    }
    //endregion

    @Override
    public void onAvatarLoad() {
        // Hides both the indicator shown since onCreate and the launch cover over the Unity view.
        loadingIndicator.smoothToHide();
        unityLaunchScreen.setVisibility(View.GONE);
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    /**
     * Unless the caller asked for none, leaving asks first because the composed clip is lost.
     */
    @Override
    public void onBackPressed() {
        // An open search fragment is closed before anything else.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // Nothing is lost when no animation was picked, so the composer closes without asking.
        if (isBackDialogNotNeeded || selectedAnimation == null) {
            closeComposer();
            return;
        }
        ApplicationUtilities.createConditionDialog(this, getString(R.string.my_avatar_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeComposer();
            }
        }, getString(R.string.alert), getString(R.string.theme_discard_message)).show();
    }

    private void closeComposer() {
        // The shared campaign is cleared so it does not carry over after the composer closes.
        ApplicationUtilities.campaignCategory = null;
        finish();
        // The closing animation slides the composer down while the screen underneath stays in
        // place.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    //region Unity forwarding
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory is passed on so Unity can free resources.
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is passed to Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity gets configuration changes directly.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus changes are passed on so Unity can react to the window gaining or losing
        // focus.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go to Unity; all others take the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed are passed to Unity.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion events, such as joystick or mouse input, go to Unity as well.
        return mUnityPlayer.injectEvent(event);
    }
    //endregion
}
