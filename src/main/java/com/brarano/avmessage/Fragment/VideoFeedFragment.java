/*
 * Shows a vertically paged video feed of one type, such as "Latest", "Friends" or "Popular",
 * loaded from the server in pages of fifty. Visibility changes, resume, pull-to-refresh and
 * scrolling all ask VideoFeedJsonRequest for a page at the offset in itemsToAddPagination, passing
 * mReceiver so the reply comes back to onReceiveResult. That method appends the parsed items to
 * videoFeedObjectArrayList and hands the whole list to the adapter. The offset is advanced as soon
 * as a request is sent, so it counts items asked for rather than items received. Autoplay is
 * switched by setting a PlayerSelector on the Container, usually half a second after the choice is
 * made.
 */
package com.brarano.avmessage.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter;
import com.brarano.avmessage.Adapter.VideoFeedPreviewHolder;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Notification.NotificationList.EndlessRecyclerViewScrollListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SwipyRefresh.SwipyRefreshLayout;
import com.brarano.avmessage.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.OverLayTutorialUtility;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.callback.VideoAutoPlayListener;
import com.brarano.avmessage.callback.VideoFeedListener;
import com.brarano.avmessage.showcasecard.ViewTooltip;

import im.ene.toro.PlayerSelector;
import im.ene.toro.widget.Container;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedFragment extends Fragment implements ServiceResultReceiver.Receiver {
    private final static String TAG = "VIDEO_FEED";
    /**
     * Page size: each request asks for items from an offset, and the offset grows by this amount
     * per request.
     */
    private final static int LOAD_LIMIT = 50;
    private final static int GRID_SPAN=3;
    VideoFeedListener videoFeedListener;

    VideoAutoPlayListener videoAutoPlayListner;
    private String feedType;
    LinearLayoutManager layoutManager;

    protected VideoFeedPreviewAdapter mVideoFeedAdapter;
    private ArrayList<VideoFeedObject> videoFeedObjectArrayList = new ArrayList<VideoFeedObject>();

    protected Container video_feed_recyclerView;


    /**
     * Offset for the next page request; after the first request it is 50, after the second 100,
     * and so on.
     */
    private int itemsToAddPagination = 0;

    /**
     * Copied from the offset each time a page arrives successfully, and reset with it on refresh.
     */
    private int itemInList=0;
    private SwipyRefreshLayout swipeRefreshLayout = null;
    private RelativeLayout progress_load_home_layout = null;
    Handler handler=new Handler();

    private BraranoAvatar braranoAvatar;
    private ServiceResultReceiver mReceiver;
    private String userId;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    Context mContext;
    Activity mActivity;
    private boolean mIsResumed = false;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;

    /**
     * Set by a bottom swipe and cleared by the next successful page, which then scrolls to the
     * first newly added item.
     */
    private boolean isOneScrollUpNeeded = false;
    /**
     * Stays true from the first page request until a page reply or an error reply arrives, so
     * setUpPagination does not send the same first request twice.
     */
    private boolean isFirstPageLoading = false;
    private EndlessRecyclerViewScrollListener endlessPaginationRecyclerViewScrollListener;
    private boolean isVideAutoPlay;
    private PreferenceStore preferenceStore;

    /**
     * Returns a new instance of this fragment for the given feed type.
     */
    public static VideoFeedFragment newInstance(String feedType) {
        // The feed type stored under "feed_type" is read back in onCreateView and picks which feed
        // every request asks for.
        VideoFeedFragment fragment = new VideoFeedFragment();
        Bundle args = new Bundle();
        args.putString("feed_type", feedType);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads the feed type and the autoplay preference, builds the list, and picks the selector
     * before any data is loaded; the list stays hidden until a page arrives.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_feed, container, false);
        if (getArguments() != null) {
            feedType = getArguments().getString("feed_type");
        }
        braranoAvatar = (BraranoAvatar) getActivity().getApplication();
        preferenceStore = new PreferenceStore(getActivity());
        isVideAutoPlay=preferenceStore.getVideoAutoPlayStatus();
        userId = preferenceStore.getUserID();


        // DEFAULT lets the Container choose players to play as items come on screen; NONE chooses
        // none, so nothing starts by itself.
        if (isVideAutoPlay) {
            selector = PlayerSelector.DEFAULT;

        } else {
            selector = PlayerSelector.NONE;
        }
        // The host activity must implement VideoAutoPlayListener, or this cast throws
        // ClassCastException.
        videoAutoPlayListner = (VideoAutoPlayListener) getActivity();

        initUIComponents(view, savedInstanceState);
        ApplicationUtilities.monitor(TAG + " onCreateView " + feedType + " " + itemsToAddPagination+" "+videoFeedObjectArrayList.size());
        return  view;
    }
    /**
     * The selector is applied half a second later; the runnable reads the field when it runs, so a
     * change made within that time wins.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (video_feed_recyclerView!=null) {
                    video_feed_recyclerView.setPlayerSelector(selector);
                }
            }
        }, 500);
    }

    private void initUIComponents(View view, Bundle savedInstanceState) {

        braraNoLoadingIndicatorView=(BraraNoLoadingIndicatorView)view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));

        video_feed_recyclerView=(Container)view.findViewById(R.id.video_recycler_view);
        // The snap helper settles the list on one item after each fling, so one video at a time
        // fills the page.
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(video_feed_recyclerView);
        progress_load_home_layout = (RelativeLayout) view.findViewById(R.id.progress_load_home_layout);
        // The host activity must also implement VideoFeedListener; the adapter is given it to
        // report item actions.
        videoFeedListener=(VideoFeedListener)getActivity();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        video_feed_recyclerView.setLayoutManager(layoutManager);
        mVideoFeedAdapter = new VideoFeedPreviewAdapter(videoFeedListener);
        mVideoFeedAdapter.setHasStableIds(true);
        video_feed_recyclerView.setHasFixedSize(true);
        video_feed_recyclerView.setHasTransientState(true);
        video_feed_recyclerView.setAdapter(mVideoFeedAdapter);
        // Hidden here and shown by onReceiveResult once a page has been added.
        video_feed_recyclerView.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // A top swipe starts over from offset 0 with an empty list. A bottom swipe keeps the list
        // and requests the next offset. For example, with offset 100, a bottom swipe requests
        // items from 100, moves the offset to 150, and on reply scrolls to the first new item.
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction== SwipyRefreshLayoutDirection.TOP){
                    itemsToAddPagination = 0;
                    itemInList=0;

                    videoFeedObjectArrayList.clear();
                    isOneScrollUpNeeded=false;
                }else {
                    isOneScrollUpNeeded=true;
                }
                onLoadMore();
            }
        });

        braranoAvatar = (BraranoAvatar) getActivity().getApplication();
        // Initialize receiver
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

    }


    /**
     * Pauses playback, shows the loader, scrolls to the top, empties the list and requests offset
     * 0. The request is made only once onAttach has set mContext.
     */
    public void refreshFragment() {
        Log.d(TAG,"refreshFragment" + feedType);
        if (braranoAvatar!=null) {
            braranoAvatar.getFeedItemObserver().setVideoPause();
        }
        if (progress_load_home_layout!=null){
            progress_load_home_layout.setVisibility(View.VISIBLE);
        }
        if (video_feed_recyclerView != null) {
            video_feed_recyclerView.smoothScrollToPosition(0);
            video_feed_recyclerView.setVisibility(View.GONE);
        }

        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
         itemsToAddPagination = 0;
         itemInList=0;
         videoFeedObjectArrayList.clear();

            if (mContext != null) {
                onLoadMore();
            }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is what refreshFragment and setUserVisibleHint check to decide whether they may
        // send requests.
        mContext = context;
        Log.d(TAG, "onAttach" + feedType + " " + videoFeedObjectArrayList.size());
        // mActivity is kept only when the host is an AvatarVideoFeedActivity, and onDetach clears
        // it.
        if (context instanceof AvatarVideoFeedActivity) {
            mActivity = (Activity) context;
        }
        // braranoAvatar is set in onCreateView, so on a first attach it is still null and nothing
        // is paused.
        if (braranoAvatar!=null) {
            braranoAvatar.getFeedItemObserver().setVideoPause();
        }


    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Log.d(TAG, "menuVisible " + this.getTag()+" "+menuVisible);
        super.setMenuVisibility(menuVisible);
    }


    PlayerSelector selector;

    /**
     * Called as the page becomes shown or hidden. When shown, it re-reads the autoplay preference.
     * An empty "Latest" or "Friends" feed then starts loading; a filled one just shows its list.
     * When hidden, playback is paused and the selector becomes NONE. Both cases end by applying
     * the selector after half a second.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG , "isVisibleToUser" + isVisibleToUser+ feedType);
        // This can be called before onCreateView has set braranoAvatar, so in that case it is
        // fetched from the activity to pause playback.
        if (!isVisibleToUser) {
            if (braranoAvatar!=null) {
                braranoAvatar.getFeedItemObserver().setVideoPause();
            }else{
                if (getActivity()!=null) {
                    braranoAvatar = (BraranoAvatar) getActivity().getApplication();
                    braranoAvatar.getFeedItemObserver().setVideoPause();
                }
            }
        }
        if (isVisibleToUser) {

            if (preferenceStore != null) {
                isVideAutoPlay = preferenceStore.getVideoAutoPlayStatus();
            }


            if (isVideAutoPlay) {
                selector = PlayerSelector.DEFAULT;

            } else {
                selector = PlayerSelector.NONE;
            }

            // Other feed types are not loaded here; onResume starts them through setUpPagination.
            if (feedType!=null&&mContext!=null&&(feedType.equals("Latest")||feedType.equals("Friends"))) {
                // Only an empty list triggers a load, so switching back to a page that already
                // holds items keeps them and their scroll position.
                if (videoFeedObjectArrayList.size() <= 0) {
                    itemsToAddPagination = 0;
                    video_feed_recyclerView.setVisibility(View.GONE);
                    progress_load_home_layout.setVisibility(View.VISIBLE);
                    if (braraNoLoadingIndicatorView != null) {
                        braraNoLoadingIndicatorView.smoothToShow();
                    }
                    setUpPagination();
                } else {

                    Log.d(TAG, "isVisibleToUser" + isVisibleToUser + feedType);
                    if (braraNoLoadingIndicatorView != null) {
                        braraNoLoadingIndicatorView.smoothToHide();
                    }

                    video_feed_recyclerView.setVisibility(View.VISIBLE);
                    progress_load_home_layout.setVisibility(View.GONE);
                }
            }


        }else{

            // A hidden page gets the NONE selector so its Container stops choosing players to
            // play.
            selector=PlayerSelector.NONE;

        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (video_feed_recyclerView!=null) {
                    video_feed_recyclerView.setPlayerSelector(selector);
                }
            }
        }, 500);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Sends the first page request only when fewer than LOAD_LIMIT items are held and no first page
     * request is still unanswered. The one scroll listener then requests each later page.
     */
    private void setUpPagination() {

        // The previous listener is removed first, so repeated setUpPagination calls leave only one
        // listener attached.
        video_feed_recyclerView.removeOnScrollListener(endlessPaginationRecyclerViewScrollListener);
        endlessPaginationRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                Log.d(TAG, "onLoadMore " + feedType+" "+totalItemsCount);


            }



            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.Adapter adapter=recyclerView.getAdapter();
                // The adapter must be a VideoFeedPreviewAdapter; its selected index drives when
                // the next page is fetched.
                int selectedIndex= ((VideoFeedPreviewAdapter)adapter).getSelectedIndex();

                // Request the next page once the selected item is five before the requested count
                if (selectedIndex==(itemsToAddPagination-5)){
                    VideoFeedJsonRequest.getVideoJsonRequestInstance().getVideoFeedData(mContext, mReceiver, userId, itemsToAddPagination, "", feedType);
                    itemsToAddPagination += 50;
                }
            }


        };


        video_feed_recyclerView.addOnScrollListener(endlessPaginationRecyclerViewScrollListener);

            // With fifty or more items held, nothing is sent and the offset is left alone.
            // Otherwise the offset becomes LOAD_LIMIT even when the guard skips the request, so
            // the reply to the request already pending is counted as the first page.
            if (videoFeedObjectArrayList.size() < LOAD_LIMIT) {
                if (!isFirstPageLoading) {
                    VideoFeedJsonRequest.getVideoJsonRequestInstance().getVideoFeedData(mContext, mReceiver, userId, 0, "", feedType);
                }
                isFirstPageLoading = true;
                itemsToAddPagination = LOAD_LIMIT;
            }

    }

    /**
     * Requests at the current offset and then advances it; from 0 it asks for items starting at 0
     * and leaves the offset at 50.
     */
    public void onLoadMore() {
        ApplicationUtilities.monitor(TAG + " onLoadMore" + itemsToAddPagination);
        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        VideoFeedJsonRequest.getVideoJsonRequestInstance().getVideoFeedData(mContext, mReceiver, userId, itemsToAddPagination, "", feedType);
        itemsToAddPagination += LOAD_LIMIT;
    }

    /**
     * Assumes onCreateView has already set preferenceStore and braranoAvatar. When the page is
     * visible and attached, it requests the share text. A filled list is reloaded from offset 0 if
     * the stored autoplay setting no longer matches the selector. An empty list starts pagination.
     */
    @Override
    public void onResume() {
        mIsResumed = true;
        Log.d(TAG, " onResume " + feedType);
        isVideAutoPlay=preferenceStore.getVideoAutoPlayStatus();

        braranoAvatar.getFeedItemObserver().setVideoPause();
        if (getUserVisibleHint()&&mContext!=null) {
            VideoFeedJsonRequest.getVideoJsonRequestInstance().getInviteText(mContext, mReceiver, userId, "Feed Share");
            Log.d(TAG,"isVisibleToUser onResume "+feedType);
            if (videoFeedObjectArrayList.size()>0){
                // "&&" binds tighter than "||": the list is rebuilt when autoplay is off but the
                // selector is DEFAULT, or autoplay is on but the selector is NONE.
                if (!isVideAutoPlay&&selector.equals(PlayerSelector.DEFAULT)||isVideAutoPlay&&selector.equals(PlayerSelector.NONE)) {
                    videoFeedObjectArrayList.clear();
                    video_feed_recyclerView.invalidate();
                    video_feed_recyclerView.setVisibility(View.GONE);
                    progress_load_home_layout.setVisibility(View.VISIBLE);
                    if(braraNoLoadingIndicatorView!=null) {
                        braraNoLoadingIndicatorView.smoothToShow();
                    }
                    Log.d(TAG, "auto_PLAY  "+feedType+ isVideAutoPlay);
                    VideoFeedJsonRequest.getVideoJsonRequestInstance().getVideoFeedData(mContext, mReceiver, userId,0, "", feedType);
                    // Setting the offset to LOAD_LIMIT makes the reply count as the first page, so
                    // onReceiveResult also applies the selector right away.
                    itemsToAddPagination = LOAD_LIMIT;
                    if (isVideAutoPlay) {
                        selector = PlayerSelector.DEFAULT;

                    } else {
                        selector = PlayerSelector.NONE;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (video_feed_recyclerView!=null) {
                                video_feed_recyclerView.setPlayerSelector(selector);
                            }
                        }
                    }, 500);
                }
            }else{
                Log.d(TAG,"isVisibleToUser onResume Setpagination"+feedType );
                setUpPagination();
            }

        }


        super.onResume();
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        Log.d("FR_SWITCH", "onPause");
        // Playback is paused whenever the fragment leaves the foreground.
        braranoAvatar.getFeedItemObserver().setVideoPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Code 1 carries the response text under "result" and the request kind under "requestId"; code
     * 2 carries an error message under Intent.EXTRA_TEXT.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result codes 1 and 2 are handled; every other code is ignored.
        switch (resultCode) {
            case 1:
                if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                video_feed_recyclerView.bringToFront();
                String response = resultData.getString("result");
                String requestId = resultData.getString("requestId");

                JSONObject jsonObject = null;
                // status starts as "0", so a reply that cannot be parsed is treated as a failed
                // page. Status "1" can only be read from a successfully parsed object, so
                // jsonObject is non-null when the share text branch uses it.
                String status = "0";
                String error = "";
                try {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    if (Utils.contains(jsonObject, "error")) {
                        error = jsonObject.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // requestId must be a decimal string, or Integer.valueOf throws.
                switch (Integer.valueOf(requestId)) {
                    case 9001:
                        isFirstPageLoading = false;
                        progress_load_home_layout.setVisibility(View.GONE);
                        Log.d(TAG+" mIsResumed",mIsResumed+"");
                        // For "Popular", a reply while the offset is still at most 50 (the first
                        // page) also requests the share text.
                        if (feedType.equals("Popular")&&itemsToAddPagination<=LOAD_LIMIT) {
                            VideoFeedJsonRequest.getVideoJsonRequestInstance().getInviteText(mContext, mReceiver, userId, "Feed Share");
                        }

                        // A response arriving once the fragment is no longer added to its activity
                        // is dropped after the progress layout is hidden. One arriving while it is
                        // only paused is kept, since its offset is already counted.
                        if (!isAdded()) return;

                        Log.d(TAG, response);

                        if (braraNoLoadingIndicatorView != null) {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }


                        if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The adapter count is taken before new items are added, so it is the
                        // index of the first item of this page.
                        int element_position=mVideoFeedAdapter.getItemCount();



                        // A status of "0" leaves the list and the offset unchanged; the items
                        // counted by the offset are simply not added.
                        if (status.equals("0")) {
                            if (error.equals("post not found")) {


                            }
                            Log.d(TAG, response);
                            return;

                        } else {
                            isVideAutoPlay=preferenceStore.getVideoAutoPlayStatus();

                            // The offset equals LOAD_LIMIT only while just the first page has been
                            // requested. For example, 50 applies the selector now, while 100 or
                            // more keeps the current one.
                            if (itemsToAddPagination==LOAD_LIMIT){
                                if (isVideAutoPlay) {
                                    selector = PlayerSelector.DEFAULT;

                                } else {
                                    selector = PlayerSelector.NONE;
                                }
                                if (video_feed_recyclerView != null) {
                                    video_feed_recyclerView.setPlayerSelector(selector);
                                }

                            }
                            itemInList=itemsToAddPagination;
                            Log.d(TAG,"VFEED ONR" + itemInList+itemsToAddPagination);

                            // New items are appended, and the adapter is given the whole list each
                            // time; notifyDataSetChanged then rebinds every row.
                            videoFeedObjectArrayList.addAll(Parser.parseVideoFeedJson(response));
                            mVideoFeedAdapter.setVideosList(videoFeedObjectArrayList,getActivity());
                            video_feed_recyclerView.setVisibility(View.VISIBLE);
                            video_feed_recyclerView.invalidate();
                            mVideoFeedAdapter.notifyDataSetChanged();
                            if (isOneScrollUpNeeded){
                                isOneScrollUpNeeded=false;
                                video_feed_recyclerView.scrollToPosition(element_position);
                            }

                            Log.d(TAG, "video list set");
                        }

                        break;
                    case 90013:

                        if (braraNoLoadingIndicatorView != null) {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        if (status.equals("1")) {
                            BraranoAvatar.getInstance().parseShareTextContent(jsonObject);
                        }
                        break;
                    default:
                        break;
                }


                break;
            case 2:
                // Clearing the guard lets the next setUpPagination call send the first page
                // request again after a failure.
                isFirstPageLoading = false;
                String error_tag = resultData.getString(Intent.EXTRA_TEXT);
                Log.d(TAG, "SERVICE RESPONSE ERROR " + error_tag);
                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The toast is shown only while attached, since getActivity is null otherwise.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error_tag, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

    }


    /**
     * A finished comment screen returns the item position and its new comment count. The count is
     * stored as a string on that item, and the list is redrawn. Nothing is updated when the list
     * is empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VideoFeedPreviewHolder.COMMENT_REQUEST_CODE:
                    int position = data.getExtras().getInt("KEY_POST_ITEM_POSITION");
                    int comemntCount = data.getExtras().getInt("comment_count");
                    if (videoFeedObjectArrayList.size() > 0) {
                        VideoFeedObject videoFeedObject = videoFeedObjectArrayList.get(position);
                        videoFeedObject.setCommentsCount(comemntCount + "");
                        videoFeedObjectArrayList.set(position, videoFeedObject);
                        mVideoFeedAdapter.notifyDataSetChanged();

                    }

                    break;
                default:

                    break;
            }
        }

    }

    /**
     * Shows two tutorial tooltips, both above their views, using two string resources; nothing is
     * shown when the fragment has no activity.
     */
    private void showOverlay(View[] views) {
        if (getActivity()!=null) {
            OverLayTutorialUtility overLayTutorialUtility = new OverLayTutorialUtility();
            String[] msgs = new String[2];
            msgs[0] = getResources().getString(R.string.create_move_tool);
            msgs[1] = getResources().getString(R.string.resuse_mirror_tool);
            ViewTooltip.Position[] positions = new ViewTooltip.Position[2];
            positions[0] = ViewTooltip.Position.TOP;
            positions[1] = ViewTooltip.Position.TOP;
            overLayTutorialUtility.showOverlayGuide(getActivity(), views, msgs, positions);
        }
    }

}
