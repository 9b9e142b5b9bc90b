/*
 * Shows a scrolling list of videos that match either a tag or a plain search string, taken from
 * the fragment arguments. Requests go out through VideoFeedJsonRequest with a
 * ServiceResultReceiver. Replies come back in onReceiveResult, which parses them, appends them to
 * a list kept on the fragment and hands that list to the adapter. The paging offset grows by
 * LOAD_LIMIT after each good page. A top pull restarts the list, and a bottom pull fetches the
 * next page. Autoplay is controlled by a PlayerSelector, which each lifecycle or visibility change
 * applies to the container after a 500 ms delay.
 */
package com.brarano.avmessage.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brarano.avmessage.callback.VideoFeedListener;

import im.ene.toro.PlayerSelector;
import im.ene.toro.widget.Container;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchResultFragment extends Fragment implements ServiceResultReceiver.Receiver {

    /**
     * Gets the whole accumulated list on every successful page, not only the newly parsed items.
     */
    protected VideoFeedPreviewAdapter mVideoFeedAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set to false when a reply has status "0"; nothing shown here reads it.
     */
    private boolean isDataAvailable;
    VideoFeedListener videoFeedListener;
    private PreferenceStore preferenceStore;
    private static final String TAG = "VIDEO_FEED";
    /**
     * Step added to the paging offset after each successful page, so offsets run 0, 50, 100 and so
     * on.
     */
    private static final int LOAD_LIMIT = 50;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    protected Container video_feed_recyclerView;
    private String searchString;
    private boolean isSearchByTag;
    private ServiceResultReceiver mReceiver;
    /**
     * Lives on the fragment instance, not the view, so the items survive a view rebuild and are
     * shown again without a new request.
     */
    private ArrayList<VideoFeedObject> videoFeedObjectArrayList = new ArrayList<>();
    /**
     * Offset sent with the next request; a top pull resets it to 0.
     */
    private int itemsToAddPagination = 0;
    private int itemInList = 0;
    PlayerSelector selector;
    Handler handler = new Handler();
    private String userId;
    private boolean isVideAutoPlay;
    /**
     * Set by a bottom pull so the reply handler scrolls to the first newly added row, then
     * cleared.
     */
    private boolean isOneScrollUpNeeded = false;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private SwipyRefreshLayout swipeRefreshLayout = null;
    private RelativeLayout progress_load_home_layout = null;
    private BraranoAvatar braranoAvatar;

    /**
     * The search_type key is not stored here, so getBoolean later falls back to false and the
     * string is searched as a plain feed query.
     */
    public static VideoSearchResultFragment newInstance(String type) {
        VideoSearchResultFragment fragment = new VideoSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("feed_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A true second argument makes the fragment treat the string as a tag; its first character is
     * then dropped before sending.
     */
    public static VideoSearchResultFragment newInstance(String type, Boolean type2) {
        VideoSearchResultFragment fragment = new VideoSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("feed_type", type);
        args.putBoolean("search_type", type2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selector is applied after a 500 ms post rather than at once; the null check covers a
        // view that is gone when the post runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (video_feed_recyclerView != null)
                    video_feed_recyclerView.setPlayerSelector(selector);
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_video_feed, container, false);
        // Without arguments, searchString stays null, and the first request in setUpPagination
        // would then fail when it uses it.
        if (getArguments() != null) {
            searchString = getArguments().getString("feed_type");
            isSearchByTag = getArguments().getBoolean("search_type");

        }
        preferenceStore = new PreferenceStore(getActivity());
        userId = preferenceStore.getUserID();
        isVideAutoPlay = preferenceStore.getVideoAutoPlayStatus();
        // Autoplay uses the default selector only when the stored preference allows it; otherwise
        // no player is picked.
        if (isVideAutoPlay)
            selector = PlayerSelector.DEFAULT;
        else
            selector = PlayerSelector.NONE;
        initUIComponents(rootView, savedInstanceState);
        ApplicationUtilities.monitor(TAG + " onCreateView " + searchString + " " + itemsToAddPagination + " " + videoFeedObjectArrayList.size());
        return rootView;
    }

    /**
     * Order matters here: the layout manager must exist before setUpPagination builds its scroll
     * listener, and mReceiver must exist before the first request is sent with it. The host
     * activity must implement VideoFeedListener, and the application must be a BraranoAvatar, or
     * the casts throw ClassCastException.
     */
    private void initUIComponents(View rootView, Bundle savedInstanceState) {
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) rootView.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        video_feed_recyclerView = (Container) rootView.findViewById(R.id.video_recycler_view);
        videoFeedListener = (VideoFeedListener) getActivity();

        progress_load_home_layout = (RelativeLayout) rootView.findViewById(R.id.progress_load_home_layout);

        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        video_feed_recyclerView.setLayoutManager(layoutManager);

        mVideoFeedAdapter = new VideoFeedPreviewAdapter(videoFeedListener);
        mVideoFeedAdapter.setHasStableIds(true);
        video_feed_recyclerView.setHasFixedSize(true);
        video_feed_recyclerView.setAdapter(mVideoFeedAdapter);
        // The list stays hidden until a successful reply makes it visible, or until a kept list is
        // shown again below.
        video_feed_recyclerView.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull clears the list and offsets, so the reply replaces the content. A
                // bottom pull keeps the offset, so the reply is appended at the current end.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    itemsToAddPagination = 0;
                    itemInList = 0;
                    videoFeedObjectArrayList.clear();
                    isOneScrollUpNeeded = false;
                } else {
                    isOneScrollUpNeeded = true;
                }
                onLoadMore();
            }
        });
        braranoAvatar = (BraranoAvatar) getActivity().getApplication();
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // A view creation with no kept list sends a first request at offset 0. The scroll listener
        // only logs, so later pages are requested only by a bottom pull.
        setUpPagination();
        // Runs after a view rebuild that kept earlier items; the adapter is refilled and the
        // loader hidden without a network call.
        if (videoFeedObjectArrayList.size() > 0) {
            video_feed_recyclerView.setVisibility(View.VISIBLE);
            mVideoFeedAdapter.setVideosList(videoFeedObjectArrayList, getActivity());
            braraNoLoadingIndicatorView.smoothToHide();
        }
    }


    /**
     * Sends one page request at the current offset. Both the top and bottom pulls end here. The
     * tag call takes the offset before userId, while the feed call takes userId first.
     */
    public void onLoadMore() {
        ApplicationUtilities.monitor(TAG + " onLoadMore" + itemsToAddPagination);
        if (braraNoLoadingIndicatorView != null)
            braraNoLoadingIndicatorView.smoothToShow();
        if (isSearchByTag) {
            // the tag is sent without its leading character
            String tag = searchString.substring(1, searchString.length());
            VideoFeedJsonRequest.getVideoJsonRequestInstance()
                    .getTagVideoFeedData(getActivity(), mReceiver, itemsToAddPagination, userId, tag);
        } else
            VideoFeedJsonRequest.getVideoJsonRequestInstance()
                    .getVideoFeedData(getActivity(), mReceiver, userId, itemsToAddPagination, searchString, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment that is not visible never autoplays, whatever the preference says. This can
        // run before the view exists, hence the null check in the delayed post.
        if (isVisibleToUser) {
            if (isVideAutoPlay)
                selector = PlayerSelector.DEFAULT;
            else selector = PlayerSelector.NONE;
        } else selector = PlayerSelector.NONE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (video_feed_recyclerView != null)
                    video_feed_recyclerView.setPlayerSelector(selector);
            }
        }, 500);
    }

    private void setUpPagination() {
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d(TAG, "onLoadMore  " + totalItemsCount);
            }
        };

        video_feed_recyclerView.addOnScrollListener(scrollListener);
        // Returns early when items are already kept, so a rebuilt view does not fetch page one
        // again and duplicate the list.
        if (!videoFeedObjectArrayList.isEmpty()) return;
        if (isSearchByTag) {
            // the tag is sent without its leading character
            String tag = searchString.substring(1, searchString.length());
            VideoFeedJsonRequest.getVideoJsonRequestInstance()
                    .getTagVideoFeedData(getActivity(), mReceiver, 0, userId, tag);
        } else
            VideoFeedJsonRequest.getVideoJsonRequestInstance()
                    .getVideoFeedData(getActivity(), mReceiver, userId, 0, searchString, "");
    }

    @Override
    public void onResume() {
        // Reads the preference again so a change made while the screen was away takes effect on
        // return.
        isVideAutoPlay = preferenceStore.getVideoAutoPlayStatus();
        if (isVideAutoPlay && getUserVisibleHint())
            selector = PlayerSelector.DEFAULT;
        else
            selector = PlayerSelector.NONE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (video_feed_recyclerView != null)
                    video_feed_recyclerView.setPlayerSelector(selector);
            }
        }, 500);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses video playback through the application's shared feed observer before the fragment
        // leaves the foreground.
        braranoAvatar.getFeedItemObserver().setVideoPause();
        super.onPause();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result codes 1 and 2 are handled; any other code is ignored. requestId must be a numeric
        // string, or Integer.valueOf throws.
        switch (resultCode) {
            case 1: {
                String result = resultData.getString("result");
                String errorText = "";
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                // A reply that is not valid JSON leaves errorStatus at "0", so it is handled as an
                // empty result rather than as a crash.
                JSONObject mJsonObject = null;
                String errorStatus = "0";
                try {
                    mJsonObject = new JSONObject(result);
                    errorStatus = mJsonObject.getString("status");
                    if (Utils.contains(mJsonObject, "error"))
                        errorText = mJsonObject.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (requestId) {
                    case 9001:
                        Log.d(TAG, result);
                        if (braraNoLoadingIndicatorView != null) {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        // Item count is taken before the append, so it is the index of the first
                        // new row. For example, with 50 rows shown and 50 more added, the scroll
                        // goes to position 50.
                        int currentItem = mVideoFeedAdapter.getItemCount();
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (errorStatus.equals("0")) {
                            isDataAvailable = false;
                            errorText.equals("post not found");
                            Log.d(TAG, result);
                            // An empty first reply finishes the host activity, so a search with no
                            // results closes the screen instead of showing an empty list.
                            if (videoFeedObjectArrayList.size() == 0)
                                if (getActivity() != null)
                                    getActivity().finish();
                        } else {
                            // The offset moves on before the parse, so even a page that parses to
                            // fewer items still advances by the full 50.
                            itemsToAddPagination = itemsToAddPagination + LOAD_LIMIT;

                            if (getActivity() != null) {
                                // Each successful page also requests share text; its reply arrives
                                // under request id 90013.
                                VideoFeedJsonRequest.getVideoJsonRequestInstance()
                                        .getInviteText(getActivity(), mReceiver, userId, "Feed Share");
                            }
                            progress_load_home_layout.setVisibility(View.GONE);

                            videoFeedObjectArrayList.addAll(Parser.parseVideoFeedJson(result));
                            mVideoFeedAdapter.setVideosList(videoFeedObjectArrayList, getActivity());
                            video_feed_recyclerView.invalidate();
                            video_feed_recyclerView.bringToFront();
                            video_feed_recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Runs whether or not the page succeeded, so a failed bottom pull still
                        // jumps to the old item count.
                        if (isOneScrollUpNeeded) {
                            isOneScrollUpNeeded = false;
                            video_feed_recyclerView.scrollToPosition(currentItem);
                        }
                        break;
                    case 90013:
                        if (braraNoLoadingIndicatorView != null) {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        // Share text is stored only for status "1"; a failed parse leaves
                        // mJsonObject null and status "0", so null is never passed on.
                        if (errorStatus.equals("1")) {
                            BraranoAvatar.getInstance().parseShareTextContent(mJsonObject);
                        }
                        break;
                }
                break;
            }
            // Result code 2 carries the error message in EXTRA_TEXT. It stops both spinners and
            // shows the message as a toast while the fragment is attached.
            case 2: {
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Log.d(TAG, "SERVICE RESPONSE ERROR " + error);
                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 returns an updated comment count for the item
        // at KEY_POST_ITEM_POSITION, and that position must be valid in both the adapter and the
        // list.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == VideoFeedPreviewHolder.COMMENT_REQUEST_CODE) {
                int itemPosition = data.getExtras().getInt("KEY_POST_ITEM_POSITION");
                int comment_count = data.getExtras().getInt("comment_count");
                VideoFeedObject video = (VideoFeedObject) mVideoFeedAdapter.getItem(itemPosition);
                video.setCommentsCount("" + comment_count);
                if (videoFeedObjectArrayList.size() > 0) {
                    VideoFeedObject videoFeedObject = videoFeedObjectArrayList.get(itemPosition);
                    videoFeedObject.setCommentsCount("" + comment_count);
                    // Writes the item back at the same index and then refreshes every row, because
                    // only the position is known, not a finer change.
                    videoFeedObjectArrayList.set(itemPosition, videoFeedObject);
                    mVideoFeedAdapter.notifyDataSetChanged();
                }
            }
    }
}
