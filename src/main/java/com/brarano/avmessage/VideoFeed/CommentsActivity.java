/*
 * Shows the comments of one post in a paged list and lets the user add a comment or delete one.
 * Paginate calls onLoadMore, which turns a page counter and a running offset into an "offset,50"
 * limit and sends it through ApiRequest. Every request (fetch, add or delete) goes through
 * requestWebservice and comes back in onReceiveResult, where the request ID picks the handler:
 * 9007 is fetch, 9008 is add and 9009 is delete. The fields page, itemsAddPagination and loading
 * are shared by these steps; a successful add resets them and rebuilds pagination, and a
 * successful delete removes the row whose index deleteComment stored.
 */
package com.brarano.avmessage.VideoFeed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brarano.avmessage.Adapter.CommentAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.Model.Comment;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Pagination.LoadingListItemCreator;
import com.brarano.avmessage.Pagination.LoadingListItemSpanLookup;
import com.brarano.avmessage.Pagination.Paginate;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.CommentListener;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pagination callback, the receiver for service results and the adapter's listener for
 * delete and profile taps, so all three flows change the same fields.
 */
public class CommentsActivity extends AppCompatActivity implements Paginate.Callbacks, ServiceResultReceiver.Receiver, CommentListener {

    private static final String TAG = "COMMENT";
    /**
     * Page size. It must match the hard-coded ",50" in getCommentData and the amount rolled back
     * when a load fails.
     */
    private static final int LOAD_LIMIT = 50;
    private Paginate paginate;
    /**
     * True from onLoadMore until a fetch result or a code-2 result clears it; Paginate reads it
     * through isLoading().
     */
    private boolean loading = false;
    /**
     * Counts onLoadMore calls since the last reset. A value above 1 makes a fetch result append
     * rather than replace.
     */
    private int page = 0;
    /**
     * Offset to use for the next fetch. It grows by LOAD_LIMIT on each onLoadMore and drops back
     * by LOAD_LIMIT when a load fails.
     */
    private int itemsAddPagination = 0;
    protected int threshold = 15;
    /**
     * hasLoadedAllItems reports true only when page equals this value exactly.
     */
    protected int totalPages = 100;
    protected boolean addLoadingRow = false;
    protected boolean customLoadingListItem = false;
    /**
     * Adapter index of the comment whose delete is in flight. It is set when the dialog is
     * confirmed and read when the 9009 result arrives.
     */
    int indexValue;
    RecyclerView commentRecyclerView;
    CommentAdapter commentAdapter;
    private ArrayList<Comment> commentArrayList = new ArrayList<>();
    String strPostId;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    String strUserId;
    private ServiceResultReceiver mReceiver;
    AvatarEditTextView commentEditTxt;
    private PreferenceStore preferenceStore;
    private static final int GRID_SPAN = 3;
    /**
     * Stays -1 unless the launching intent supplies the position; it is handed back unchanged in
     * the result.
     */
    int comment_position = -1;
    private String userName, profilePicUrl;
    String postedByUserID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // This read comes before the null check on b, so the launching intent must carry extras.
        comment_position = getIntent().getExtras().getInt("KEY_POST_ITEM_POSITION");
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.comment), 0, true, false);
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));

        preferenceStore = new PreferenceStore(this);
        Bundle b = getIntent().getExtras();

        if (b != null) {
            if (b.getString("post_id") != null)
                strPostId = b.getString("post_id");

            if (b.getString("user_name") != null)
                userName = b.getString("user_name");

            if (b.getString("profile_pic_url") != null)
                profilePicUrl = b.getString("profile_pic_url");

            if (b.getString("video_posted_by_user_id") != null) {
                postedByUserID = b.getString("video_posted_by_user_id");
                Log.d("COMMENT vId ", postedByUserID);
            }

        }

        // The current user ID is sent with add and delete requests and passed to the adapter along
        // with the poster's ID.
        strUserId = preferenceStore.getUserID();

        commentRecyclerView = (RecyclerView) findViewById(R.id.commentsRecyclerView);
        commentAdapter = new CommentAdapter(this, strUserId, postedByUserID, this, userName, profilePicUrl);
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentEditTxt = (AvatarEditTextView) findViewById(R.id.txtCommentsInput);
        // Touching the input makes it focusable again. Returning false lets the touch still reach
        // the view's own handling, such as cursor placement and the keyboard.
        commentEditTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                commentEditTxt.setFocusable(true);
                commentEditTxt.setFocusableInTouchMode(true);


                return false;
            }
        });
        // A Handler built here is bound to the main thread's looper, so results are delivered on
        // the UI thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        setUpPagination();
    }

    private void setUpPagination() {
        // The custom loading row is used only when customLoadingListItem is true; otherwise null
        // is passed to the builder.
        paginate = Paginate.with(commentRecyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .setLoadingListItemSpanSizeLookup(new LoadingListItemSpanLookup() {
                    @Override
                    public int getSpanSize() {
                        // A loading row, when one is added, spans GRID_SPAN (3) columns.
                        return GRID_SPAN;
                    }
                })
                .build();

    }

    @Override
    public void onLoadMore() {
        // Trace of the first call: page goes 0→1, the fetch uses offset 0 ("0,50"), and the offset
        // then becomes 50. The second call sends "50,50" and leaves the offset at 100.
        page++;
        loading = true;
        getCommentData(itemsAddPagination);
        itemsAddPagination += LOAD_LIMIT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReceiver == null) {
            mReceiver = new ServiceResultReceiver(new Handler());
            mReceiver.setReceiver(this);
        }


    }

    private void getCommentData(int offset) {

        String limit;
        // The server receives the limit as "offset,count", for example "100,50" for the third
        // page.
        limit = String.valueOf(offset) + ",50";

        JSONObject json_param = new JSONObject();
        try {
            json_param.put("post_id", strPostId);
            json_param.put("limit", limit);
            json_param.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor(TAG + "  " + "getCommentData " + json_param.toString());
        requestWebservice(json_param, 9007, Webservices.COMMENTS_REQUEST_URL);
    }

    private void requestWebservice(final JSONObject params, final int requestId, final String url) {
        // Each request replaces mReceiver with a new receiver, so the receiver from an earlier
        // request is no longer held by this field.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(params, url, requestId, mReceiver);

    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        boolean isLoadMoreEnabled = false;
        // Paging ends only after exactly totalPages (100) calls to onLoadMore without a reset.
        isLoadMoreEnabled = (page == totalPages);

        return isLoadMoreEnabled;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries "result" and "requestId" strings. Code 2 is handled only for an
        // in-flight page load.
        switch (resultCode) {

            case 1:
                // Update your views here
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                // Stays "0" when the body is not JSON or has no status, so such a response takes
                // the failure branch.
                String status = "0";
                try {
                    JSONObject resultJsonObject = new JSONObject(result);
                    status = resultJsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // requestId must be a numeric string in the bundle; Integer.valueOf throws
                // otherwise.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                ApplicationUtilities.monitor(TAG + " " + result);
                switch (requestId) {
                    case 9007:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        // On a failed fetch, pagination is unbound and page resets to 0, while
                        // itemsAddPagination keeps its value.
                        if (status.equals("0")) {
                            ApplicationUtilities.monitor(TAG + " setCommentList" + " - failure " + isLoading() + " " + page);
                            if (paginate != null) {
                                paginate.unbind();
                            }
                            loading = false;
                            page = 0;

                        } else if (status.equals("1")) {
                            ApplicationUtilities.monitor(TAG + " setCommentList" + " - " + result);
                            loading = false;
                            // The first page starts the list; later pages are added to it.
                            if (page > 1) {
                                commentArrayList.addAll(Parser.parseCommentJsonObject(result));
                            } else {
                                commentArrayList = Parser.parseCommentJsonObject(result);
                            }
                            commentAdapter.setCommentList(commentArrayList);

                        }
                        break;
                    // Successful add: the counters reset and Paginate is rebuilt, so the next
                    // onLoadMore fetches from offset 0 with page 1 and replaces the list, which
                    // then includes the new comment.
                    case 9008:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        if (status.equals("0")) {
                            ApplicationUtilities.monitor(TAG + " comment send - failure " + isLoading() + " ");

                        } else if (status.equals("1")) {
                            ApplicationUtilities.monitor(TAG + " setCommentList" + " - " + result);

                            page = 0;
                            itemsAddPagination = 0;
                            if (paginate != null) {
                                paginate.unbind();
                            }
                            setUpPagination();

                        }
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        break;
                    // Successful delete: the row at the index saved in deleteComment is removed
                    // locally, with no refetch.
                    case 9009:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        if (status.equals("0")) {
                            ApplicationUtilities.monitor(TAG + " comment dlete - failure " + isLoading() + " ");

                        } else if (status.equals("1")) {

                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToHide();
                            commentAdapter.removeComment(indexValue);
                        }
                        break;

                }
                break;
            case 2:
                if (loading) {
                    loading = false;
                    // Undoes the offset step from onLoadMore so the next attempt asks for the same
                    // rows again; page is not decremented.
                    itemsAddPagination -= LOAD_LIMIT;
                }
                break;

        }

    }

    @Override
    public void deleteComment(int indexValue, Comment comment) {

        // Copied so the dialog's click listener can capture the index.
        int index = indexValue;

        DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (braraNoLoadingIndicatorView != null)
                    braraNoLoadingIndicatorView.smoothToShow();

                // Saved in the field because the delete response does not say which row it was
                // for. Only the most recently confirmed delete is remembered.
                CommentsActivity.this.indexValue = index;
                if (braraNoLoadingIndicatorView != null)
                    braraNoLoadingIndicatorView.smoothToShow();
                // Delete requests send type "R" with the comment's ID and empty text.
                manipulateCommentData("R", comment.getId(), "", 9009, Webservices.COMMENTS_PROCESS_REQUEST_URL);

            }
        };

        // Nothing is sent until the user confirms in this dialog.
        ApplicationUtilities.createConditionDialog(this, this.getResources().getString(R.string.yes), yesClickListener, this.getResources().getString(R.string.delete), this.getResources().getString(R.string.delete_comment)).show();

    }

    @Override
    public void onProfileClicked(String userName, String profilePicUrl, String userId) {


        // The "source" extra marks the profile screen as opened from comments.
        final Intent intent = new Intent(CommentsActivity.this, UserProfileActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("profile_pic_url", profilePicUrl);
        intent.putExtra("user_id", userId);
        intent.putExtra("source", "comment");
        startActivity(intent);


    }

    public void onCommentSendClick(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can return null when nothing has focus. The catch keeps that from
            // stopping the send.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String comment = commentEditTxt.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and shows an
        // alert instead of being sent.
        if (!TextUtils.isEmpty(comment)) {
            // The input is cleared before the request, so the text is gone even if the add fails.
            commentEditTxt.setText("");
            braraNoLoadingIndicatorView.setVisibility(View.VISIBLE);
            if (braraNoLoadingIndicatorView != null)
                braraNoLoadingIndicatorView.smoothToShow();
            // Add requests send type "A" with the text and an empty comment_id.
            manipulateCommentData("A", "", comment, 9008, Webservices.COMMENTS_PROCESS_REQUEST_URL);
        } else {

            ApplicationUtilities.createAlertDialog(this, "Ok", "", this.getResources().getString(R.string.comment_alert_empty)).show();
        }
    }

    /**
     * Builds the shared body for add and delete; the caller fills comment_id or text and leaves
     * the other empty.
     */
    private void manipulateCommentData(String type, String commentId, String comment, int requestCode, String requestURL) {

        JSONObject json_param = new JSONObject();
        try {
            json_param.put("user_id", strUserId);
            json_param.put("post_id", strPostId);
            json_param.put("comment_id", commentId);
            json_param.put("type", type);
            json_param.put("text", comment);

            json_param.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor(TAG + "  " + "sendCommentData " + json_param.toString());
        // The request code chosen by the caller decides which branch of onReceiveResult handles
        // the reply.
        requestWebservice(json_param, requestCode, requestURL);
    }

    public void onHeaderBackClick(View v) {

        handleBackClick();

    }

    private void handleBackClick() {

        // When the screen was opened from a notification there may be no feed beneath it, so the
        // feed is started directly and no result is returned.
        if (BraranoAvatar.isLaunchFromNotification) {
            Intent VideoFeedIntent = new Intent(getApplicationContext(), AvatarVideoFeedActivity.class);
            // With CLEAR_TOP, any feed instance already on the stack is brought forward and the
            // activities above it are cleared. With NO_HISTORY, the feed leaves no stack entry
            // once the user moves away from it.
            VideoFeedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(VideoFeedIntent);
            finish();
        } else {
            Intent intent = new Intent();
            // The comment count is the adapter's current item count, so local deletes and reloads
            // are included. The position tells the caller which feed row to update.
            intent.putExtra("comment_count", commentAdapter.getItemCount());
            intent.putExtra("KEY_POST_ITEM_POSITION", comment_position);
            setResult(RESULT_OK, intent);
            finish();
            // Called right after finish() so this closing uses the slide-down animation.
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this screen under the feed-comments string each time it becomes visible.
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedcomments));

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        handleBackClick();
    }

    /**
     * custom loading list item
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
            // The text shows how many rows the adapter holds when the loading row is bound, for
            // example "Total items loaded: 50."
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", commentAdapter.getItemCount()));
        }
    }

    /**
     * Static, so the holder keeps no reference to the activity; it only caches the loading text
     * view.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            // Looked up once here so binding does not search the view tree again.
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }


}
