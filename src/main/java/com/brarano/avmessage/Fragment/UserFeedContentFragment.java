/*
 * Shows a three-column grid of a user's video posts or favorites, filled by paged web service
 * requests and filtered by a search box. The grid's Paginate helper calls onLoadMore, which goes
 * through ManageUserContents to a JSON request builder and requestWebservice; onReceiveResult then
 * parses the reply by request id and feeds the adapter. A bottom sheet opened from an item offers
 * delete, save and share actions. showMoreOptionMenu stores the chosen post in shared fields
 * (postId, strVideoPath, arrayListIndex, videoFeedObject), and the click handlers, getVideoUrl and
 * the delete response read them later. Downloaded videos are scanned and watermarked, and
 * asyncHandler receives the watermark result.
 */
package com.brarano.avmessage.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.UserFeedContentAdaptor;
import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.SocialShareManager;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.brarano.avmessage.callback.VideoMoreOptionListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for web service results, adapter item menus and thumbnail clicks,
 * pagination, bottom sheet buttons and permission results, so all of these callbacks share the
 * fragment's fields.
 */
public class UserFeedContentFragment extends Fragment implements ServiceResultReceiver.Receiver,
        VideoMoreOptionListener, Paginate.Callbacks, PostThumbImageClickListener,View.OnClickListener,PermissionGrantedListener {
    /**
     * Sets the number of grid columns, and also the span of the loading row so that the row fills
     * a whole grid line.
     */
    private static final int GRID_SPAN = 3;
    /**
     * Page size sent in the "offset,limit" string and the step by which itemsAddPagination grows:
     * the first request sends "0,1000" and the second "1000,1000".
     */
    private static final int LOAD_LIMIT = 1000;
    private static final String TAG = "USER_FEED_CONTENT";
    private GridLayoutManager mLayoutManager;
    private UserFeedContentAdaptor userFeedContentAdaptor;
    RecyclerView userfeedContentRecyclerView;
    private ServiceResultReceiver mReceiver;
    String attributeType;
    private String otherUserId;
    private boolean loading = false;
    private Paginate paginate;
    private int page = 0;
    protected int threshold = 15; // The total offset between the last visible item and the start of the loading item.
    /**
     * hasLoadedAllItems reports the end only when page equals this value; a status "0" response
     * resets page to 0.
     */
    protected int totalPages = 100;

    protected boolean addLoadingRow = true;
    /**
     * While false, setUpPagination passes null as the loading item creator instead of a
     * CustomLoadingListItemCreator.
     */
    protected boolean customLoadingListItem = false;
    private PreferenceStore preferenceStore;
    private AppPreferenceStore appPreferenceStore;
    String userId;
    /**
     * Per instance, like postId. The most recent showMoreOptionMenu call in this instance decides
     * which item a later delete response removes.
     */
    private int arrayListIndex;
    /**
     * Offset for the next feed request; onLoadMore sends the current value and then adds
     * LOAD_LIMIT.
     */
    private int itemsAddPagination = 0;
    /**
     * Replaced by each successful page parse, so it holds only the latest page; onActivityResult
     * bounds-checks positions against it before writing.
     */
    private ArrayList<VideoFeedObject> postFeedObjects = new ArrayList<>();
     /**
      * Chooses addSearchList over add when a page arrives; onResume and an empty first search page
      * clear it.
      */
     boolean isSearchDataRequested = false;
    /**
     * Sent as the "search" field of every feed request; onResume resets it to empty.
     */
    private String searchString = "";
    private BraraNoLoadingIndicatorView loadingIndicator;
    ImageView searchViewCloseImage = null;
    private boolean isRequestInProgress = false;
    private Handler mHandler = null;
    /**
     * These static fields are shared by every instance of this fragment, and showMoreOptionMenu or
     * the share branch overwrites them.
     */
    private static String strVideoPath;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Set by showMoreOptionMenu; read by the delete confirmation, the download lookup in
     * getVideoUrl and onVideoDownloaded.
     */
    private String postId;
    private static String postTittle;
    private static String toUser;
    LinearLayout deletePostButton,saveToGalleryButton,shareButton;
    TextView cancelButton;
    ProgressDialog progressDialog;
    private EditText searchEditText;
    AvatarEditTextView searchBox;
    SearchView searchView;

    /**
     * Static and read by asyncHandler on watermark success to pick sharing over the saved alert;
     * it is cleared once a share starts.
     */
    static boolean isShareRequested ;
    boolean isIsShareRequested;
    private String isPublicStr;
    /**
     * Item whose menu was opened last; the share branch reloads id, path and title from it, and
     * asyncHandler passes its thumbnail.
     */
    VideoFeedObject videoFeedObject;
    Uri videoUri;
    /**
     * onLoadMore sends a request only while this is true.
     */
    private boolean isDataAvailable = true;
    private boolean isWaterMarkAdded;

    public UserFeedContentFragment() {
    }

    /**
     * Stores the three values under the keys that onCreateView reads back. The attribute must be
     * "Post" or "Favorites" for ManageUserContents to send a request; a null otherUserId means the
     * signed-in user's own posts.
     */
    public static UserFeedContentFragment newInstance(String attribute, String otherUserId, String isPublic) {
        UserFeedContentFragment fragment = new UserFeedContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("attribute_name", attribute);
        bundle.putString("Other_user", otherUserId);
        bundle.putString("is_public", isPublic);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_content, container, false);
        preferenceStore = new PreferenceStore(getActivity());
        appPreferenceStore = new AppPreferenceStore(getActivity());
        userId = preferenceStore.getUserID();
        userfeedContentRecyclerView = rootView.findViewById(R.id.user_content_recyclerview);
        mLayoutManager = new GridLayoutManager(getActivity(), GRID_SPAN);
        userfeedContentRecyclerView.setLayoutManager(mLayoutManager);
        userFeedContentAdaptor = new UserFeedContentAdaptor(getActivity(), this, this, userId);
        userfeedContentRecyclerView.setAdapter(userFeedContentAdaptor);
        // Stays hidden until a status "1" feed response makes it visible.
        userfeedContentRecyclerView.setVisibility(View.INVISIBLE);
        mHandler = new Handler();
        //loadingIndicator
        loadingIndicator =  rootView.findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        // Hidden again by smoothToHide on any feed or delete response, or on result code 2.
        loadingIndicator.setVisibility(View.VISIBLE);
        // set up bottom sheet for more option
         bottomSheetDialog = new BottomSheetDialog(getActivity());
        // The sheet is built once here and reused; showMoreOptionMenu only shows it and toggles
        // row visibility.
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet_more_options_user_profile, null);
        bottomSheetDialog.setContentView(sheetView);
         deletePostButton = (LinearLayout) sheetView.findViewById(R.id.delete_post);
         saveToGalleryButton =  sheetView.findViewById(R.id.save_to_gallery);
         shareButton =  sheetView.findViewById(R.id.share);
         cancelButton =  sheetView.findViewById(R.id.cancel_more_options);
         // All four rows share this.onClick, which branches on the view id.
         deletePostButton.setOnClickListener(this);
         saveToGalleryButton.setOnClickListener(this);
         shareButton.setOnClickListener(this);
         cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            attributeType = getArguments().getString("attribute_name");
            otherUserId = getArguments().getString("Other_user");
            isPublicStr = getArguments().getString("is_public");
        }
        setUpPagination();
        searchBox = rootView.findViewById(R.id.search_box);
        setUpSearchView();

        return rootView;
    }

    private void setUpSearchView() {
        // Hint is the localized prefix plus the tab name, for example "<prefix> Favorites".
        searchBox.setHint(getResources().getString(R.string.txtSearchPrefix) + " " + attributeType);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is enabled on the first touch. Returning false leaves the event
                // unconsumed, so the box still handles it normally and places the cursor.
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // filter the list a second after the text changed
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(userFeedContentAdaptor != null) {
                            userFeedContentAdaptor.getFilter().filter(s.toString());
                        }

                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A simple callback that should return the count of all list items, including any header or footer views.
     */
    public int getListCount() {
        // Returns 0 before the view exists or before an adapter is set; onStop reports this count.
        if (userfeedContentRecyclerView != null && userfeedContentRecyclerView.getAdapter() != null) {
            return userfeedContentRecyclerView.getAdapter().getItemCount();
        }
        return 0;
    }
    private void setUpPagination() {
        // Registers this fragment's onLoadMore, isLoading and hasLoadedAllItems with a trigger
        // threshold of 15. The span lookup gives the loading row all 3 columns.
        paginate = Paginate.with(userfeedContentRecyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .setLoadingListItemSpanSizeLookup(new LoadingListItemSpanLookup() {
                    @Override
                    public int getSpanSize() {
                        return GRID_SPAN;
                    }
                })
                .build();

    }

    @Override
    public void onResume() {
         // Cleared before super runs, so the next page request sends an empty "search" value and
         // uses add rather than addSearchList.
         searchString = "";
         isSearchDataRequested = false;
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    // With RESULT_OK, data and its extras are used without a null check.
                    VideoFeedObject videoFeedObject = data.getExtras().getParcelable("video_feed_object");
                    int position = data.getExtras().getInt("position");
                    if(postFeedObjects == null || postFeedObjects.size() <=0 || position < 0 || position >= postFeedObjects.size())
                        return;
                    postFeedObjects.set(position, videoFeedObject);
                    Log.d("USER_FEED " , attributeType +" " + videoFeedObject.getMyFavourite());
                    if(attributeType.equals("Favorites") && videoFeedObject.getMyFavourite().equals("0")) {
                        userFeedContentAdaptor.removeItem(position);
                    } else {
                        Log.d("USER_FEED " , attributeType  +" " + videoFeedObject.getMyLike());
                        userFeedContentAdaptor.updatePost(videoFeedObject,position);
                    }
                    break;
            }
        }
    }

    @Override
    public void onThumbImageSelected(VideoFeedObject vfObject, int position) {
        Intent videoIntent = new Intent(getActivity(), ARVideoViewActivity.class);
        // The object and position travel to the video screen and come back in onActivityResult
        // under the same keys.
        videoIntent.putExtra("video_feed_object", vfObject);
        videoIntent.putExtra("source", "Profile");
        videoIntent.putExtra("position", position);
        startActivityForResult(videoIntent, 1004);
    }

    @Override
    public void showMoreOptionMenu(VideoFeedObject postDetail, int clickedItemIndexPosition) {
        // While a delete is pending, the menu stays closed. The flag is cleared by cancelling, by
        // the 9006 response or by a result code 2.
        if(isRequestInProgress){
            return;
        }
        ApplicationUtilities.monitor(TAG + " USER FEED" + "option choosen");
        bottomSheetDialog.show();
        // These fields carry the chosen item to onClick, getVideoUrl, deletePost and the 9006
        // response, which removes the row at arrayListIndex.
        postId = postDetail.getPostId();
        postTittle = postDetail.getPostTittle();
        toUser = postDetail.getUserId();
        strVideoPath = postDetail.getVideoPath();
        arrayListIndex = clickedItemIndexPosition;
        videoFeedObject = postDetail;
        // Save and share rows are hidden on every open, so an item owned by someone else shows
        // only the cancel row; delete appears only when the signed-in id equals the post's user
        // id.
        saveToGalleryButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        if (userId.equals(toUser)) {
            deletePostButton.setVisibility(View.VISIBLE);
        } else {
            deletePostButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_post) {
            // The flag is raised before confirmation so that no other menu opens. Cancel on the
            // dialog clears it, while confirming leaves it set until the 9006 reply or a result
            // code 2.
            isRequestInProgress = true;
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }

            ApplicationUtilities.createConditionDialog(getActivity(),
                    getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (loadingIndicator != null) {
                                loadingIndicator.smoothToShow();
                            }
                            // Uses the postId field as it stands when the user confirms.
                            deletePost(userId, postId);
                        }
                    }, getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isRequestInProgress = false;
                        }
                    }, getResources().getString(R.string.delete_my_feed_heading), getResources().getString(R.string.delete_my_feed)).show();

        } else if (v.getId() == R.id.save_to_gallery) {
            bottomSheetDialog.dismiss();
            saveVideoToGallery();
        } else if (v.getId() == R.id.share) {
            bottomSheetDialog.dismiss();
             // Fields are reloaded from the last menu item before the download check, overwriting
             // the static path and title.
             postId = videoFeedObject.getPostId();
             strVideoPath = videoFeedObject.getVideoPath();
             postTittle = videoFeedObject.getPostTittle();
            String pathUrl = getVideoUrl(postId,strVideoPath);
            // getVideoUrl returns the text "null" while the download is missing or still running;
            // in that case the branch stops after the progress dialog or download start.
            if(pathUrl.equals("null") || TextUtils.isEmpty(pathUrl))
                return;
            ApplicationUtilities.monitor("SHARING in pathUrl" + pathUrl);
            // Asks the media scanner to index the downloaded file; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{pathUrl}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    return;
                }
            });

        } else if (v.getId() == R.id.cancel_more_options) {
            // Closing the sheet also releases the menu lock.
            if(isRequestInProgress){
                isRequestInProgress = false;
            }
            bottomSheetDialog.dismiss();
        }
    }

    private void saveVideoToGallery() {
        // Shows the saved alert only when the download is already complete; otherwise getVideoUrl
        // has started or is waiting on the download.
        String pathUrl = getVideoUrl(postId,strVideoPath);
        if(pathUrl.equals("null") || TextUtils.isEmpty(pathUrl))
            return;
        ApplicationUtilities.createAlertDialog(getActivity(), "Ok", null, getString(R.string.video_saved_successfully_alert)).show();
    }

    private String getVideoUrl(String postId, String strVideoPath) {
        // The text "null", not a null reference, marks "not ready"; both callers test for it.
        String strPathUrl = "null";
        // A queue id of 0 means no download has been recorded for this post.
        long downloadQueueID = appPreferenceStore.getQueueId(postId);
        if (downloadQueueID == 0) {
            //video download is never called
            if (progressDialog == null) {
                // The dialog is created once and reused; the same instance goes to
                // WaterMarkVideoTask and the share call.
                progressDialog = ApplicationUtilities.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            DownloadVideoManager.getDownloadVideoInstance().downloadVideo(getActivity(), strVideoPath, postId);
        } else {
            // Any status other than the two handled below returns "null" without showing a dialog.
            String downloadStatus = DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(getActivity(), downloadQueueID);

            // Must match the status text DownloadVideoManager returns, spelling included. The
            // lookup uses the postId field, which is also what both callers pass in.
            if (downloadStatus.equals("successfull")) {
                strPathUrl = appPreferenceStore.getVideoPathToVideoId(this.postId);
            } else if (downloadStatus.equals("running")) {
                if (progressDialog == null) {
                    progressDialog = ApplicationUtilities.createProgressDialog(getActivity());
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }

        }
        return strPathUrl;
    }

    public void onVideoDownloaded() {
        // Reads the path stored for the current postId; after scanning, WaterMarkVideoTask gets
        // the scanned path, the shared progress dialog and asyncHandler, which receives the
        // result.
        String path = appPreferenceStore.getVideoPathToVideoId(postId);
        if(!path.isEmpty()){
            ApplicationUtilities.monitor("SHARING" + "  COMPLETED DOWNLOAD " + "SHARING VIDEO");
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String tmpFilePath, Uri uri) {
                    //call the task to add the watermark on the video
                    new WaterMarkVideoTask(getActivity(), tmpFilePath, progressDialog, asyncHandler).execute();
                }
            });
        }
    }
    /**
     * Request id 9006 routes the reply to the delete branch of onReceiveResult.
     */
    public void deletePost(String thisUserId, String postId) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("post_id", postId);
            requestJson.put("user_id", thisUserId);
            requestJson.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(requestJson, 9006, Webservices.VIDEO_FEED_DELETE_POST_URL);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Message
     * 1 carries the watermarked video Uri in obj and message 2 marks failure.
     */
    Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1: {
                    isWaterMarkAdded=true;
                    videoUri = (Uri) msg.obj;
                // One-shot: the flag is cleared before sharing, so a later success shows the saved
                // alert instead.
                if (isShareRequested) {
                    isShareRequested = false;
                    SocialShareManager.getShInstance().shareARvideo(getActivity(), postTittle,
                            "Check new Avatar ", videoUri, "video", strVideoPath,postId,progressDialog,videoFeedObject.getThumbImage());
                }else{
                  if(!videoUri.equals("null"))
                    ApplicationUtilities.createAlertDialog(getActivity(),"Ok",null,getString(R.string.video_saved_successfully_alert)).show();
                }
            }
            break;
            case 2: {
                isWaterMarkAdded=false;
            }
            }
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result that is not granted counts as denied. An empty array counts as denied too.
        if(grantResults != null) {
            // Starts true only when at least one result exists: [GRANTED, DENIED] gives false, and
            // [] gives false.
            boolean isGranted = grantResults.length > 0;
            for(int i=0; i<grantResults.length; i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isGranted = false;
                }
            }
            onPermissionResult(isGranted,requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode, String[] permissions, int[] grantResults) {
        if(isGranted) {
            saveVideoToGallery();
        }else{
            ApplicationUtilities.createPermissionAlertDialog(getActivity(), "Cancel", "ALERT", "Please enable storage permission to use your local storage.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Holder for the custom loading row, with one text view for the progress message.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Used only when customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
            // Shows the adapter count, for example "Total items loaded: 30." followed by "Loading
            // more...".
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", userFeedContentAdaptor.getItemCount()));
        }
    }
    /**
     * Maps the tab name to a request id and URL. "Post" loads the user's own posts when
     * otherUserId is null and that user's posts otherwise, both as 602. "Favorites" always loads
     * the signed-in user's favorites as 603. Any other name sends no request, so loading stays
     * true.
     */
    private void ManageUserContents(String attributeName,int offset) {
        switch (attributeName) {
            case "Post": {
                if (otherUserId == null) {
                    getUserFeedContentData(offset, 602, Webservices.USER_POST_CONTENT_REQUEST_URL);
                } else {
                    getOtherUserFeedContentData(offset, 602, Webservices.OTHER_USER_POST_CONTENT_REQUEST_URL);
                }
            }
            break;
            case "Favorites": {
                getUserFeedContentData(offset, 603, Webservices.USER_FAVORITES_CONTENT_REQUEST_URL);
            }
            break;
        }
    }

    private void getUserFeedContentData(int offset, int requestId, String url) {
        // For offset 2000 the limit is "2000,1000".
        String limit = String.valueOf(offset) + "," + LOAD_LIMIT;
        JSONObject requestJson = new JSONObject();
        try {
            // Both user fields are the signed-in user here.
            requestJson.put("user_id", userId);
            requestJson.put("search", searchString);
            requestJson.put("limit", limit);
            // logged before the api key is added
            ApplicationUtilities.monitor(TAG + requestJson.toString());
            requestJson.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(requestJson, requestId, url);
    }

    private void getOtherUserFeedContentData(int offset, int requestId, String url) {
        String limit = String.valueOf(offset) + "," + LOAD_LIMIT;
        JSONObject requestJson = new JSONObject();
        try {
            // user_id is the profile owner and curuser_id is the viewer; is_public is included
            // only when the argument is "1" and is left out otherwise.
            requestJson.put("user_id", otherUserId);
            requestJson.put("curuser_id", userId);
            requestJson.put("search", searchString);
            requestJson.put("limit", limit);
            if(isPublicStr.equals("1")){
                requestJson.put("is_public", isPublicStr);
            }
            // logged before the api key is added
            ApplicationUtilities.monitor(TAG + requestJson.toString());
            requestJson.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(requestJson, requestId, url);
    }

    private void requestWebservice(JSONObject requestJson, int requestId, String url) {
        // Each request gets a new receiver whose Handler runs onReceiveResult on the calling
        // thread; mReceiver keeps only the latest one.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(requestJson, url, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1: {
                String jsonStr = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + jsonStr);
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                String status = "0";
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (requestId) {
                    case 9006:{
                        // The lock is released whatever the status, so the menu can open again.
                        isRequestInProgress = false;
                        // The item is removed only when status is "1".
                        if (status.equals("1")) {
                            userFeedContentAdaptor.removeItem(arrayListIndex);
                        }
                        if (loadingIndicator != null) {
                            loadingIndicator.smoothToHide();
                        }
                    }
                    break;
                    case 602:
                    case 603: {
                        if (loadingIndicator != null) {
                            loadingIndicator.smoothToHide();
                        }
                            // Status "0" ends paging: Paginate is unbound, loading is cleared and
                            // page returns to 0. On the first page of a search, the adapter is
                            // reset and a toast is shown.
                            if (status.equals("0")) {
                                ApplicationUtilities.monitor(TAG + " addPaginationList - failure");
                                if (isSearchDataRequested && page == 1 ) {
                                    searchString = "";
                                    isSearchDataRequested = false;
                                    userFeedContentAdaptor.resetData();
                                    ApplicationUtilities.showToast(getActivity(), "No results found.", Toast.LENGTH_SHORT);
                                }
                                if(paginate != null) {
                                    paginate.unbind();
                                }
                                loading = false;
                                page = 0;
                            } else if (status.equals("1")) {
                                loading = false;
                                ApplicationUtilities.monitor(TAG + " USER_PROFILE_POST" + jsonStr);
                                postFeedObjects = Parser.parseVideoFeedJson(jsonStr);
                                if (isSearchDataRequested) {
                                    userFeedContentAdaptor.addSearchList(postFeedObjects);
                                } else {
                                    userFeedContentAdaptor.add(postFeedObjects);
                                }
                                userfeedContentRecyclerView.setVisibility(View.VISIBLE);

                            }
                        }
                }
            }
            break;
            // Failure result: both the delete lock and the loading flag are cleared so that menus
            // and paging can continue.
            case 2: {
                resultData.getString(Intent.EXTRA_TEXT);
                isRequestInProgress = false;
                loading = false;
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
            }
            break;
        }
    }

    @Override
    public void onLoadMore() {
        ApplicationUtilities.monitor(TAG+ " onLoadMore");
        if(isDataAvailable) {
            page++;
            loading = true;
                ManageUserContents(attributeType,itemsAddPagination);
            itemsAddPagination += LOAD_LIMIT;
        }
    }

    @Override
    public boolean isLoading() {

        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return page == totalPages;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Names the screen after the tab attribute.
        BraranoAppSee.getInstance().startScreen(getActivity(),attributeType );
    }

    @Override
    public void onStop() {
        super.onStop();
        HashMap parmas = new HashMap<>();
        parmas.put("post_count", ""+getListCount());
        // "Favorites" gets its own event, and any other attribute is reported as "Post", with the
        // list count sent as a string.
        if(attributeType.equals("Favorites")){
            BraranoAppSee.getInstance().addEvent("Favorites", parmas);
        }else{
            BraranoAppSee.getInstance().addEvent("Post", parmas);
        }

    }
}
