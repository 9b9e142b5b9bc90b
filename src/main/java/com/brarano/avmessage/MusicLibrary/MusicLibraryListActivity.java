/*
 * Loads a list of music items from a web service, plays a tapped item as a preview with a progress
 * bar, and lets the user pick, delete, edit or report items. Each server call goes through
 * requestWebservice, and its answer arrives in onReceiveResult, which branches on the request
 * code: 623 load, 624 delete, 625 update, 626 report, 628 languages and moods. musicList holds the
 * loaded items, and musicFilterList is the list given to the adapter, refilled from musicList
 * after a load or a delete. Editing is a chain of calls: an edit option stores the item's fields,
 * getMusicLanguages sends 628, its reply opens the dialog fragment, and onMusicUpdated sends 625
 * with the edited values. In library mode the header text downloads the selected file, and the
 * download-complete callback returns the item's id and path to the caller.
 */
package com.brarano.avmessage.MusicLibrary;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment;
import com.brarano.avmessage.Model.MusicLanguage;
import com.brarano.avmessage.Model.MusicMood;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own result receiver, seek bar listener, adapter click and option listener, download
 * listener and edit-dialog listener, so all callbacks share the fields below.
 */
public class MusicLibraryListActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver,
        SeekBar.OnSeekBarChangeListener, MusicListAdapter.AudioListClickListener, DownloadFileListener,
        MusicListAdapter.MoreOptionOnAdapterListener,AddMusicToLibraryDialogFragment.IMusicManageListener{

    RecyclerView audioRecyclerView = null;
    /**
     * Every item parsed from a 623 reply is appended here. A 624 reply removes the deleted item,
     * and this list is then copied into musicFilterList.
     */
    List<Music> musicList = new ArrayList<>();
    /**
     * Refilled in place with clear and addAll rather than reassigned, so the same object passed to
     * the adapter's constructor in onCreate keeps receiving the items.
     */
    public List<Music> musicFilterList = new ArrayList<>();
    /**
     * Read from the "animation_id" extra. When it is null the header button reads "Option" instead
     * of the apply text, and the value is sent with the library request.
     */
    private String animationID = "";
    private String actionBarButtonName = " ";
    private String searchString = "";
    private BottomSheetDialog bottomSheetDialog;
    private MusicListAdapter musicListAdapter = null;
    private SeekBar seekBar = null;
    private MediaPlayer mediaPlayer = null;
    private Handler mHandler = new Handler();
    private ImageView pauseAudio = null;
    private ImageView playAudio;
    private AvatarTextView audioLength = null;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    private View parent;
    private EditText searchView = null;
    /**
     * From the "is_mymusic" extra, default false. It picks the request fields, the header title,
     * the adapter mode and what the header text does when clicked.
     */
    private boolean isMyMusicToBeLoaded = false;
    private PreferenceStore preferenceStore = null;
    private AvatarTextView rightTextView = null;
    private static final int ADD_MUSIC_REQ_CODE = 1010;
    private AddMusicToLibraryDialogFragment addMusicToLibraryFragment;
    /**
     * These edit fields are filled when an edit option is chosen, passed to the dialog as its
     * starting values, replaced by onMusicUpdated, sent in the 625 request and then written into
     * the selected item when the reply succeeds.
     */
    private String musicLanguageCode;
    private ArrayList<MusicLanguage> musicLanguageList;
    private String musicName;
    private ArrayList<MusicMood> musicMoodList=new ArrayList<>();
    /**
     * Only set in onMusicUpdated and sent as "language_id". The item itself keeps
     * musicLanguageCode instead.
     */
    private String musicLangId;
    private String strPostType;
    private String musicId;
    /**
     * Starts as an empty string and is only overwritten when the item has a non-null mood id, so a
     * value from an earlier edit can carry over.
     */
    private String musicMoodTypeId="";

    /**
     * Reads the launch extras, sets up the list and seek bar, then sends request 623 with fields
     * that depend on the mode. The list stays empty until the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library_list);
        Intent receivedIntent = getIntent();
        parent = findViewById(R.id.musicParentLayout);
        preferenceStore = new PreferenceStore(this);
        // init must run before the extras are read, because the extras block writes to
        // rightTextView, which init looks up.
        init();
        if (receivedIntent != null) {
            animationID = receivedIntent.getStringExtra("animation_id");
            isMyMusicToBeLoaded = receivedIntent.getBooleanExtra("is_mymusic", false);
            if (animationID != null) {
                actionBarButtonName = getString(R.string.apply);
            } else {
                actionBarButtonName = "Option";
            }
            // The header text is hidden until a track is tapped; onAudioListClicked shows it
            // again.
            rightTextView.setVisibility(View.INVISIBLE);
        }
        rightTextView.setText(actionBarButtonName);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        // Returning true consumes every touch, so the seek bar only shows progress and cannot be
        // dragged.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        musicListAdapter = new MusicListAdapter(musicFilterList,this, isMyMusicToBeLoaded);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        audioRecyclerView.setLayoutManager(mLayoutManager);
        audioRecyclerView.setItemAnimator(new DefaultItemAnimator());
        audioRecyclerView.setAdapter(musicListAdapter);
        JSONObject object = new JSONObject();
        // My-music mode sends "is_mymusic" = "1". Library mode sends the animation id instead.
        if (isMyMusicToBeLoaded) {
            ApplicationUtilities.setUpHeaderLayoutWithTextRight(this, parent, getString(R.string.myMusic), 0, true, actionBarButtonName);
            try {
                object.put("user_id", preferenceStore.getUserID());
                object.put("is_mymusic", "1");
                object.put("apikey", "YOUR_API_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ApplicationUtilities.setUpHeaderLayoutWithTextRight(this, parent, getString(R.string.musicLibrary), 0, true, actionBarButtonName);
            try {
                object.put("user_id", preferenceStore.getUserID());
                object.put("animation_id", animationID);
                object.put("apikey", "YOUR_API_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The loader is hidden again in onReceiveResult when status code 1 arrives.
        braraNoLoadingIndicatorView.smoothToShow();
        requestWebservice(object, 623, Webservices.FETCH_MUSIC_REQUEST_URL);
    }

    /**
     * Looks up the views and attaches a search watcher. Each text change passes the whole current
     * text to the adapter's filter.
     */
    private void init() {
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.smoothToHide();
        audioRecyclerView = (RecyclerView) findViewById(R.id.audioListView);
        playAudio = (ImageView)findViewById(R.id.playButton_audio);
        pauseAudio = (ImageView) findViewById(R.id.pauseButton_audio);
        audioLength = (AvatarTextView)findViewById(R.id.audioLength);
        seekBar = (SeekBar)findViewById(R.id.audioSeekBar);
        searchView = (EditText)findViewById(R.id.search_box);
        rightTextView = (AvatarTextView) findViewById(R.id.txtHeaderSubTittle);
        searchView.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The watcher is attached here, before onCreate creates the adapter, so text
                // changes that early are ignored.
                if(musicListAdapter != null){
                    musicListAdapter.getFilter().filter(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A new receiver is made per call and bound to a Handler on the calling thread. The request
     * code goes out with the call, and onReceiveResult reads it back from the "requestId" string.
     */
    private void requestWebservice(JSONObject parameters, int reqCode, String url) {
        ServiceResultReceiver mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(parameters, url, reqCode, mReceiver);
    }

    /**
     * Only status code 1 is handled. For any other code nothing happens, and the loader shown
     * before the request stays visible.
     */
    @Override
    public void onReceiveResult(int mStatusCode, Bundle mResultData) {
        switch (mStatusCode) {
            case 1:
                braraNoLoadingIndicatorView.smoothToHide();
                String response = mResultData.getString("result");
                int reqCode = Integer.valueOf(mResultData.getString("requestId"));
                try {
                    final JSONObject resultObject = new JSONObject(response);
                    String status = resultObject.getString("status");
                    // A "status" of "1" means success. Any other value goes to the failure toast
                    // branch below.
                    if (status.equals("1")) {
                        if (reqCode == 623) {
                            //music library response
                            JSONArray musicArray = resultObject.getJSONObject("response").getJSONArray("musiclist");
                            // getString throws JSONException on a missing key. The catch below
                            // then skips the remaining entries and the copy into musicFilterList,
                            // although entries already added to musicList stay there.
                            for (int i = 0; i < musicArray.length(); i++) {
                                JSONObject obj = (JSONObject) musicArray.get(i);
                                Music music = new Music(obj.getString("music_id").toString(), obj.getString("user_id").toString(), obj.getString("profile_picture").toString(), obj.getString("user_name").toString(), obj.getString("animation_id").toString(), obj.getString("animation_name").toString(), obj.getString("music_name").toString(), obj.getString("music_path").toString(), obj.getString("public").toString(), obj.getString("update_date").toString(), obj.getString("post_date").toString(),obj.getString("language_code"),obj.getString("music_mood_type_id"));
                                musicList.add(music);
                            }
                            musicFilterList.clear();
                            musicFilterList.addAll(musicList);
                            System.out.println(musicArray);
                        } else if (reqCode == 624) {
                            //deleting music from adapter when deleted from my musics
                           Music removedMusic = musicListAdapter.getSelectedMusicObject();
                            if (removedMusic == null){
                                removedMusic = musicList.get(musicListAdapter.currentSelectedIndex);
                            }
                            if (removedMusic != null && musicList.contains(removedMusic)) {
                                // The adapter's previous selection is set to -1 because positions
                                // shift once the item is removed.
                                musicListAdapter.previousSelectedIndex = -1;
                                musicList.remove(removedMusic);
                                musicFilterList.clear();
                                musicFilterList.addAll(musicList);
                                // Playback is only stopped if the player is running at that
                                // moment.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    stopMediaPlayer();
                                    seekBar.setProgress(0);
                                }

                            }
                        }
                        else if(reqCode == 628 ){
                            if(status!=null && status.equals("1")) {
                                musicLanguageList = Parser.parseMusicLanguages(resultObject);
                                musicMoodList=Parser.parseMusicMoods(resultObject);
                                // The edit dialog opens only when at least one language was
                                // parsed. With an empty list nothing is shown.
                                if(musicLanguageList.size()>0){
                                    invokeAddMusicToLibraryFragment(musicLanguageList);
                                }
                            }
                            // This break leaves the switch, so for 628 the bottom-sheet dismissal
                            // and the adapter refresh below are skipped.
                            break;
                        }else if (reqCode == 625){//to update music selected item about name, music type, musiclanguage
                             // Writes the values stored by onMusicUpdated into both the adapter's
                             // data and the selected item, so the row matches what was sent in
                             // 625.
                             final String musicId = musicListAdapter.getSelectedMusicObject().getMusicId();
                             musicListAdapter.setUpdatedData(musicId,strPostType,musicName,musicLanguageCode,musicMoodTypeId);
                            musicListAdapter.getSelectedMusicObject().setMusicType(strPostType+"");
                            musicListAdapter.getSelectedMusicObject().setMusicName(musicName);
                            musicListAdapter.getSelectedMusicObject().setMusicLanguageCode(musicLanguageCode);
                            musicListAdapter.getSelectedMusicObject().setMusicMoodTypeId(musicMoodTypeId);
                        }else if (reqCode == 626){
                            Toast.makeText(this, getResources().getString(R.string.abuse_service_success), Toast.LENGTH_SHORT).show();
                        }
                         else if (resultObject.getString("error") != null) {
                            Toast.makeText(this, resultObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // The request code is copied into a final local so the Runnable can use
                        // it. For a failed 623 with an "error" field, a fixed "no music" message
                        // replaces the server text.
                        final int failedReqCode = reqCode;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (failedReqCode == 623 && resultObject.has("error")) {
                                        Toast.makeText(MusicLibraryListActivity.this, "No music found. Record music and add to library while you compose TaDa", Toast.LENGTH_SHORT).show();
                                    } else if (resultObject.has("error")) {
                                        Toast.makeText(MusicLibraryListActivity.this, resultObject.getString("error"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MusicLibraryListActivity.this, "Unable to process your request. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (JSONException ex){

                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any handled reply closes an open options sheet, so the sheet does not stay up
                // after a delete or a report completes.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()){
                    bottomSheetDialog.dismiss();
                }
                // Refreshes the list after each handled reply so loads, deletions and edits
                // appear.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        musicListAdapter.notifyDataSetChanged();
                    }
                });
                break;

        }
    }
    /**
     * Schedules mUpdateTimeTask to run after 100 ms. The task then reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
    /**
     * MediaPlayer.create returns null when the source can't be prepared. In that case this returns
     * early, and the pause button stays visible with no player behind it.
     */
    private void playMusic(Uri url) {
            mediaPlayer = MediaPlayer.create(this, url);
                if (mediaPlayer == null){
                    return;
                }
            // On completion the controls go back to the play state and the bar resets to 0 of 100.
            // The player is not released here.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                {
                    pauseAudio.setVisibility(View.GONE);
                    playAudio.setVisibility(View.VISIBLE);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                }
            }
        });
        // Polling of the progress bar starts only together with playback.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updateProgressBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops and releases the player whenever the activity leaves the screen. IllegalStateException
     * from the player is ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            stopMediaPlayer();
        }catch (IllegalStateException ex){

        }
    }

    /**
     * Every 100 ms it reads position and duration in milliseconds and sets the bar. The time text
     * is only written once playback passes 1000 ms. The loop ends when mediaPlayer is null,
     * because no repost happens, or when the player throws IllegalStateException, because the
     * repost sits inside the try.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                try{
                    if(mediaPlayer!=null) {
                        long totalDuration = mediaPlayer.getDuration();
                        long currentDuration = mediaPlayer.getCurrentPosition();
                        // Updating progress bar
                        int progress = getProgressPercentage(currentDuration, totalDuration);
                        if (currentDuration > 1000) {
                            audioLength.setText(milliSecondsToTimer(currentDuration) + "/" + milliSecondsToTimer(totalDuration));
                        }
                        seekBar.setProgress(progress);
                        // Running this thread after 100 milliseconds
                        mHandler.postDelayed(this, 100);

                    }

            }catch (IllegalStateException ex){

                }

            }
        };

            /**
             * Empty seek bar callbacks. Since onTouch consumes every touch, the user never drags
             * the bar.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

    /**
     * Splits milliseconds into hours, minutes and seconds. Hours appear only when above zero, and
     * only seconds are zero-padded: 65000 gives "1:05", and 3725000 gives 1 hour and a remainder
     * of 125000, so "1:2:05".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)(milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

        /**
         * Both values are cut to whole seconds before dividing, so the bar moves in one-second
         * steps. For example, 45500 of 180000 ms gives 45/180 = 25. When both values are under a
         * second, 0/0 gives NaN, and intValue turns that into 0.
         */
        public int getProgressPercentage(long currentDuration, long totalDuration){
            Double percentage = (double) 0;

            long currentSeconds = (int) (currentDuration / 1000);
            long totalSeconds = (int) (totalDuration / 1000);

            // calculating percentage
            percentage =(((double)currentSeconds/totalSeconds)*100);

            // return percentage
            return percentage.intValue();
        }

        /**
         * Starts a new preview from the item's music path with the bar at 0. Because a track is
         * now selected, the header text is made visible and the pause button is shown.
         */
        @Override
        public void onAudioListClicked(Music music) {
            try {
                // Only one preview plays at a time. Any previous player is released before the tapped
                // one starts.
                if (mediaPlayer != null){
                    stopMediaPlayer();
                }

                        rightTextView.setVisibility(View.VISIBLE);
                        pauseAudio.setVisibility(View.VISIBLE);
                        playAudio.setVisibility(View.GONE);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        playMusic(Uri.parse(music.getMusicPath()));

            } catch (IllegalStateException ex) {
                ex.getLocalizedMessage();
            }
        }

        /**
         * Resumes the current player if there is one, then swaps the clicked view for the pause
         * button.
         */
        public void playAudioClicked(View v){
        try{
            if(mediaPlayer!=null) {
                mediaPlayer.start();
            }

           v.setVisibility(View.GONE);
           pauseAudio.setVisibility(View.VISIBLE);
        }catch (IllegalStateException ex){

        }

        }

        /**
         * Pauses the player if there is one, then swaps the clicked view for the play button. The
         * progress task keeps polling while paused.
         */
        public void pauseAudioClicked(View v){
        try{
            if(mediaPlayer!=null) {
                mediaPlayer.pause();
            }
           v.setVisibility(View.GONE);
           playAudio.setVisibility(View.VISIBLE);
        }catch (IllegalStateException ex){

        }
        }

        public void onHeaderBackClick(View view) {
            finish();
        }

    /**
     * Does nothing without a selected item. In my-music mode it opens the settings sheet with
     * remove and edit actions. Otherwise it downloads the selected item and hands control to the
     * DownloadFileListener callbacks.
     */
    public void onActionBarRightTextClicked(View view) {
        final Music music = musicListAdapter.getSelectedMusicObject();

        if (music == null){
            return;
        }
        if (isMyMusicToBeLoaded){
            // The sheet is created once and reused, with its content view replaced each time.
            if(bottomSheetDialog == null){
                bottomSheetDialog = new BottomSheetDialog(this);
            }
            View view1 = getLayoutInflater().inflate(R.layout.bottomsheet_more_options_musiclib_settings, null);
            LinearLayout removeMusicLayout = (LinearLayout) view1.findViewById(R.id.remove_music);
            TextView cancelMore = (TextView) view1.findViewById(R.id.cancel_more_options);
            cancelMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });

            TextView musicTypeText= (TextView) view1.findViewById(R.id.music_type_text);
            removeMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMusic(music);
                }
            });
            LinearLayout musicTypeLayout = (LinearLayout) view1.findViewById(R.id.music_type);
            musicTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the edit fields from the adapter's selection at click time, but the
                    // mood comes from the item captured when the sheet was opened.
                    final Music selectedMusic=musicListAdapter.getSelectedMusicObject();
                    musicId=selectedMusic.getMusicId();
                    musicName=selectedMusic.getMusicName();
                    strPostType=selectedMusic.getMusicType();
                    musicLanguageCode=selectedMusic.getMusicLanguageCode();
                    if(music.getMusicMoodTypeId()!=null) {
                        musicMoodTypeId=music.getMusicMoodTypeId();
                    }
                    bottomSheetDialog.dismiss();
                    getMusicLanguages();
                }
            });
            bottomSheetDialog.setContentView(view1);
            bottomSheetDialog.show();

        }
        else {

            // Every download goes to the same path under the app's external files directory.
            final File musicFile = new File(this.getExternalFilesDir(null) + "/brarano/avatar/temp/music.mp3");
            if (music == null){
                return;
            }
            // The download runs on its own thread. Its callbacks post their UI work with
            // runOnUiThread, and an exception is only printed.
            Thread uploadToServerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationUtilities.downloadFile(musicListAdapter.getSelectedMusicObject().getMusicPath(), musicFile, MusicLibraryListActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            uploadToServerThread.start();
        }
    }

    /**
     * Sends request 628. Its reply parses both the languages and the moods and then opens the edit
     * dialog.
     */
    private void getMusicLanguages() {
        JSONObject postObject = new JSONObject();
        try {

            postObject.put("user_id",preferenceStore.getUserID());
            postObject.put("apikey","YOUR_API_KEY");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(postObject,628,Webservices.GET_MUSIC_LANGUAGES);
    }

    @Override
    public void onDownloadProgress(int progress) {

    }

    /**
     * The loader is shown through runOnUiThread because this callback can arrive from the download
     * thread.
     */
    @Override
    public void startDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                braraNoLoadingIndicatorView.smoothToShow();
            }
        });

    }
    //stop media player
    private void stopMediaPlayer(){
        // Stops, resets and releases the player, then sets it to null. The null ends the progress
        // polling. If any step throws, the exception is printed and mediaPlayer keeps its old
        // reference.
        if (mediaPlayer != null){
            try{
               mediaPlayer.stop();
               mediaPlayer.reset();
               mediaPlayer.release();
               mediaPlayer = null;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Sends the item's id and path with request 624. The reply handler removes the item locally
     * and refreshes the list.
     */
    private void deleteMusic(Music music) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("user_id", preferenceStore.getUserID());
            postObject.put("music_id", music.getMusicId());
            postObject.put("music_path", music.getMusicPath());
            postObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        braraNoLoadingIndicatorView.smoothToShow();
        requestWebservice(postObject, 624, Webservices.REMOVE_MUSIC_REQUEST_URL);
    }

    /**
     * Returns the selected item's id and its music path (not the local file path) with RESULT_OK,
     * then closes. If the selection is gone, nothing is returned.
     */
    @Override
    public void onDownloadcompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                braraNoLoadingIndicatorView.smoothToHide();
                final Music music = musicListAdapter.getSelectedMusicObject();

                if (music == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("MUSIC_ID", music.getMusicId());
                intent.putExtra("MUSIC_PATH", music.getMusicPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Hides the loader and shows a toast. The activity stays open, so the user can try again.
     */
    @Override
    public void errorOnDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                braraNoLoadingIndicatorView.smoothToHide();
                Toast.makeText(MusicLibraryListActivity.this, "DownloadFailed, Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onListMoreOptionClicked(int position) {
        // The position is one of the shown (filtered) rows.
        final Music music = musicFilterList.get(position);
        if (music == null){
            return;
        }
        // A new sheet is created for each click and replaces the field, so onReceiveResult
        // dismisses this latest one.
        bottomSheetDialog = new BottomSheetDialog(MusicLibraryListActivity.this);

        View view1 = getLayoutInflater().inflate(R.layout.bottomsheet_more_options_musiclib, null);
        LinearLayout repordAbuseButton = (LinearLayout) view1.findViewById(R.id.report_abuse);
        LinearLayout removeMusicLayout = (LinearLayout) view1.findViewById(R.id.remove_music);
        LinearLayout editMusicLayout=(LinearLayout)view1.findViewById(R.id.edit_music);
        // Owners see remove and edit. Anyone else sees only report.
        if (!music.getUserId().equals(preferenceStore.getUserID())) {
            removeMusicLayout.setVisibility(View.GONE);
            repordAbuseButton.setVisibility(View.VISIBLE);
            editMusicLayout.setVisibility(View.GONE);
        }else {
            repordAbuseButton.setVisibility(View.GONE);
            removeMusicLayout.setVisibility(View.VISIBLE);
            editMusicLayout.setVisibility(View.VISIBLE);
        }
        removeMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMusic(music);
            }
        });

        // Stores the item's current values as the starting point for the edit, closes the sheet
        // and fetches the languages. The dialog opens from the 628 reply.
        editMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicId=music.getMusicId();
                musicName=music.getMusicName();
                strPostType=music.getMusicType();
                musicLanguageCode=music.getMusicLanguageCode();
                if(music.getMusicMoodTypeId()!=null){
                    musicMoodTypeId=music.getMusicMoodTypeId();
                }
                bottomSheetDialog.dismiss();
                getMusicLanguages();
            }
        });

        TextView cancelMore = (TextView) view1.findViewById(R.id.cancel_more_options);
        cancelMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        // Opens a confirmation dialog before reporting. The report is only sent from the Ok
        // action.
        repordAbuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener runs on the dialog's "Ok" confirmation and sends
                // the abuse report (626).
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        braraNoLoadingIndicatorView.smoothToShow();
                        JSONObject postObject = new JSONObject();
                        try {
                            postObject.put("user_id", preferenceStore.getUserID());
                            postObject.put("user_name", preferenceStore.getName());
                            postObject.put("music_title", music.getMusicName());
                            postObject.put("post_userid", music.getUserId());
                            postObject.put("post_username",music.getUserName());
                            postObject.put("music_id",music.getMusicId());
                            postObject.put("music_path",music.getMusicPath());
                            postObject.put("apikey","YOUR_API_KEY");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestWebservice(postObject, 626, Webservices.REPORT_ABUSE_MUSIC_REQUEST_URL);
                    }
                };

                // The condition dialog gets "Ok" as its button label, the listener, an empty
                // string and the abuse description text.
                ApplicationUtilities.createConditionDialog(
                        MusicLibraryListActivity.this, "Ok", okClickListener, "", getResources().getString(R.string.abuse_music_description)).show();

            }
        });
        bottomSheetDialog.setContentView(view1);
        bottomSheetDialog.show();
    }


    /**
     * Passes the language and mood lists and the stored edit values to the dialog as arguments.
     * The dialog reports back through onMusicUpdated.
     */
    private void invokeAddMusicToLibraryFragment(ArrayList<MusicLanguage> musicLanguageList) {
        FragmentManager manager=getSupportFragmentManager();
        addMusicToLibraryFragment=new AddMusicToLibraryDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putParcelableArrayList("music_language_list", musicLanguageList);
        bundle.putParcelableArrayList("music_mood_list",musicMoodList);
        bundle.putString("type", strPostType);
        bundle.putString("music_name", musicName);
        bundle.putString("language_code",musicLanguageCode);
        bundle.putString("mood_type_id",musicMoodTypeId);
        addMusicToLibraryFragment.setArguments(bundle);
        addMusicToLibraryFragment.show(manager,"ADD_MUSIC_DLG_FGMNT");
    }

    /**
     * Stores the edited values so the 625 reply can apply them. It then sends them with the
     * musicId set when the edit option was chosen, and strPostType goes out as "ispublic".
     */
    @Override
    public void onMusicUpdated(String musicLangId, String strPostType, String musicName, String musicLanguageCode,String musicMoodTypeId) {
        addMusicToLibraryFragment.dismiss();
        this.musicLangId=musicLangId;
        this.strPostType=strPostType;
        this.musicMoodTypeId=musicMoodTypeId;
        this.musicName=musicName;
        this.musicLanguageCode=musicLanguageCode;
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("user_id", preferenceStore.getUserID());
            postObject.put("music_id", musicId);
            postObject.put("ispublic",this.strPostType);
            postObject.put("music_name", musicName);
            postObject.put("language_id", musicLangId);
            postObject.put("mood_type_id",musicMoodTypeId);
            postObject.put("apikey", "YOUR_API_KEY");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        braraNoLoadingIndicatorView.smoothToShow();
        requestWebservice(postObject, 625, Webservices.UPDATE_MUSIC_REQUEST_URL);
    }
}
