/*
 * Shows a campaign in a dialog with two tabs: contest details (banner, description, underlined
 * hashtag, optional "participate" button) and a leaderboard loaded from the server. The campaign
 * arrives as a parcelable `ThemeAnimationCategory` in the arguments, and `onCreateView` copies its
 * fields before `setInitialViews` fills the views. The host activity must implement
 * `ContestFragmentListener`, which receives the close, hashtag and participate clicks. The
 * leaderboard is fetched the first time its tab opens, and an empty list triggers the fetch again.
 * The request is sent through `ApiRequest` with id 506, and `onReceiveResult` gets the reply and
 * fills the adapter.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.LeaderBoardAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.LeaderBoard;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.network.ApiRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestFragment extends DialogFragment implements View.OnClickListener,ServiceResultReceiver.Receiver {

    /**
     * Argument key shared by `newInstance`, which writes the campaign, and `onCreateView`, which
     * reads it back.
     */
    private static final String KEY_CAMPAIGN="campaign_category";
    private final String TAG="Contest";
    FrameLayout  frameLayoutContest,frameLayoutLeaderBoard;
    PreferenceStore preferenceStore;
    LinearLayout btnLayoutContest,btnLayoutLeaderBoard;
     AvatarTextView txtContest,txtLeaderBoard;
    ImageView contestImg,leaderBoardImg;
    ContestFragmentListener contestFragmentListener;
    ImageView imgClose;
    ImageView campaignImg;
    private ServiceResultReceiver mReceiver;
    private String campaignId,campaignImgUrl,campaignTxt,campaignHashTag;
    /**
     * An empty list means the leaderboard has not been loaded yet; `onLeaderBoardSelected` uses
     * size 0 to decide whether to request it.
     */
    private ArrayList<LeaderBoard> leaderBoardArrayList = new ArrayList();
    private LeaderBoardAdapter leaderBoardAdaptor;
    private RecyclerView recyclerViewLeaderBoard;
    private AvatarTextView txtHashTag,txtDescription,participateNowTxt;
    private ImageView imgDontShow;
    ThemeAnimationCategory campaignCategory;
    /**
     * Kept as the server's string; only the exact value "0" hides the participate button.
     */
    private String isParticipateEventnabled;

    /**
     * Passes the campaign through the arguments bundle, so it can be read again in `onCreateView`
     * when the framework rebuilds the fragment.
     */
    public static ContestFragment newInstance(ThemeAnimationCategory category) {
        ContestFragment contestFragment = new ContestFragment();
        Bundle myBundle = new Bundle();
        myBundle.putParcelable(KEY_CAMPAIGN,category);
        contestFragment.setArguments(myBundle);
        return contestFragment;
    }

    @Override
    public void onStart() { //setting animation
        // The window animation is set before `super.onStart()` because `DialogFragment.onStart`
        // shows the dialog, and the animation must already be in place at that point.
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.ContestFragmentTheme;
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest,container,false);
        // Without arguments or a campaign, all campaign fields stay null: the description gets
        // null text, the hashtag becomes an empty underline, and `getLeaderBoardDetails` returns
        // without a request.
        if(getArguments()!=null){
            campaignCategory = getArguments().getParcelable(KEY_CAMPAIGN);
        }
        if(campaignCategory!=null){
            campaignId = campaignCategory.getCampaignId();
            campaignImgUrl = campaignCategory.getCampaignBannerImage();
            campaignTxt = campaignCategory.getCampaignText();
            campaignHashTag = campaignCategory.getCampaignTag();
            isParticipateEventnabled =  campaignCategory.getIsEventEnabled();
        }

        preferenceStore = new PreferenceStore(getActivity());
        setInitialViews(view);
        return view;
    }

    private void setInitialViews(View view){
        frameLayoutContest = view.findViewById(R.id.campaignLayout);
        frameLayoutLeaderBoard = view.findViewById(R.id.leaderboardFrameLayout);
        btnLayoutContest = view.findViewById(R.id.layoutContest);
        btnLayoutLeaderBoard = view.findViewById(R.id.layoutLeaderBoard);
        txtDescription = view.findViewById(R.id.txtContestDescription);
        txtDescription.setText(campaignTxt);
        participateNowTxt = view.findViewById(R.id.participateNowTxt);
        // Lets a long description scroll inside its own text view rather than being cut off.
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        imgClose = view.findViewById(R.id.imgCloseContest);
        recyclerViewLeaderBoard = view.findViewById(R.id.recyclerViewLeaderBoard);
        leaderBoardAdaptor = new LeaderBoardAdapter(getActivity());
        recyclerViewLeaderBoard.setAdapter(leaderBoardAdaptor);
        recyclerViewLeaderBoard.setLayoutManager(new LinearLayoutManager(getActivity()));
        contestImg = view.findViewById(R.id.imgContestIcon);
        leaderBoardImg = view.findViewById(R.id.imgLeaderBoardIcon);
        campaignImg = view.findViewById(R.id.imgContestBg);
        txtContest = view.findViewById(R.id.txtContest);
        txtLeaderBoard = view.findViewById(R.id.txtLeaderBoard);
        // Sets the initial tab look to the same state `onContestSelected` produces, so the contest
        // tab starts highlighted.
        contestImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contest_selected_icon));
        txtContest.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_button));
        leaderBoardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.leaderboard_icon));
        txtLeaderBoard.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        txtHashTag = view.findViewById(R.id.txtHashTag);
        // A null tag becomes an empty span; the underline covers the whole tag, from 0 to its
        // length.
        SpannableString s = new SpannableString(campaignHashTag == null ? "" : campaignHashTag);
        s.setSpan(new UnderlineSpan(),0,s.length(),0);
        txtHashTag.setText(s);
        txtHashTag.setOnClickListener(this);

        btnLayoutContest.setOnClickListener(this);
        btnLayoutLeaderBoard.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgDontShow = (ImageView)view.findViewById(R.id.imgDontShow_icon);
        imgDontShow.setOnClickListener(this);
        Glide.with(getActivity()).load(campaignImgUrl).into(campaignImg);
        // Only in `AvatarVideoFeedActivity` is the button toggled by the flag: for example, "1" or
        // null shows it and "0" hides it. In other activities the layout's own visibility stays,
        // and with no activity the button is hidden.
        if(getActivity()!=null){
            if(getActivity() instanceof AvatarVideoFeedActivity){
               if("0".equals(isParticipateEventnabled)){
                   participateNowTxt.setVisibility(View.GONE);
               }else {
                   participateNowTxt.setVisibility(View.VISIBLE);
               }
            }
        }else {
            participateNowTxt.setVisibility(View.GONE);
        }
        participateNowTxt.setOnClickListener(this);

    }



    /**
     * Dispatches every click set up in `setInitialViews` by view id.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.layoutContest){
           onContestSelected();
        }else if(view.getId()==R.id.layoutLeaderBoard){
            onLeaderBoardSelected();
        }else if(view.getId()==R.id.imgCloseContest){
            contestFragmentListener.onContestFragmentClosed();
        }else if(view.getId()== R.id.imgDontShow_icon){
            // Flips the stored "don't show" preference and shows a check mark when it is now set,
            // or an empty circle when it is cleared.
            if(preferenceStore.getCampaignDontShow()){
                imgDontShow.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.white_fill_circle));
                preferenceStore.setCampaignDontShow(false);
            }else {
                preferenceStore.setCampaignDontShow(true);
                imgDontShow.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.check_mark));
            }
        }else if(view.getId() == R.id.txtHashTag){
            contestFragmentListener.onHashTagClicked(campaignHashTag);
        }else if(view.getId()==R.id.participateNowTxt){
            // Dismisses only while the activity is alive and not finishing; the listener is
            // notified in either case.
            if(getActivity()!=null && !getActivity().isDestroyed() && !getActivity().isFinishing()){
                dismiss();
            }
             contestFragmentListener.onParticipateNowClicked();
        }
    }

    /**
     * Highlights the leaderboard tab and swaps the frames. INVISIBLE keeps the hidden frame's
     * layout space. The list is fetched only while the cache is empty.
     */
    private void onLeaderBoardSelected(){
        contestImg.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.contest_icon));
        txtContest.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        leaderBoardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.leaderboard_selected_icon));
        txtLeaderBoard.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_button));
        frameLayoutContest.setVisibility(View.INVISIBLE);
        frameLayoutLeaderBoard.setVisibility(View.VISIBLE);
        if(leaderBoardArrayList.size()==0){
            getLeaderBoardDetails();
        }
    }

    /**
     * Mirror of `onLeaderBoardSelected` without any fetch; contest content comes from the
     * arguments and needs no request.
     */
    private void onContestSelected(){
        contestImg.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.contest_selected_icon));
        txtContest.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_button));
        leaderBoardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.leaderboard_icon));
        txtLeaderBoard.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        frameLayoutLeaderBoard.setVisibility(View.INVISIBLE);
        frameLayoutContest.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement `ContestFragmentListener`, or this cast throws
        // `ClassCastException` while the fragment attaches.
        contestFragmentListener = (ContestFragmentListener) context;
    }

    private void getLeaderBoardDetails(){

        // With no campaign id there is nothing to query, so no request is sent.
        if(campaignId ==null) return;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("campaign_id",campaignId);
            jsonObject.put("apikey","YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request id 506 is echoed back in the result bundle and routes the reply in
        // `onReceiveResult`.
        requestWebservice(jsonObject, 506,Webservices.GET_LEADER_BOARD_DETAIL_URL);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment does not keep the activity alive.
        contestFragmentListener = null;
    }

    private void requestWebservice(JSONObject jsonRequestObject, int requestId, String url) {
        // A new receiver is made for each call; its `Handler` posts results to the thread that
        // made the request, here the UI thread from a click.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        if(getActivity()!=null) {
            ApiRequest.getsInstance().callApi(jsonRequestObject, url, requestId, mReceiver);
        }
    }

    /**
     * Result code 1 carries the JSON reply under "result" and the request id as a string under
     * "requestId"; code 2 carries an error message under `Intent.EXTRA_TEXT`, which is shown as a
     * toast.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                // Defaults to "0", so a reply that cannot be parsed is treated as a failure and
                // leaves the leaderboard empty.
                String status = "0";
                try {
                    JSONObject jsonObject  = new JSONObject(result);
                   status= jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG+ " "+result);

                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 506:
                        // Only status "1" loads data. For example, {"status":"1",...} is parsed,
                        // replaces the cached list and refreshes the adapter; "0" or any other
                        // value changes nothing, so the next tab switch asks again.
                        if(!status.equals("0")){
                            if(status.equals("1")){
                        leaderBoardArrayList =   Parser.parseLeaderBoardResult(result);
                        leaderBoardAdaptor.addList(leaderBoardArrayList);
                        leaderBoardAdaptor.notifyDataSetChanged();
                        }}
                        break;
                    default:
                        break;
                }
                break;
            case 2: {
                if (resultData != null) {
                    String error = resultData.getString(Intent.EXTRA_TEXT);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * Callbacks the host activity implements; the fragment does not handle closing, hashtag search
     * or participation itself.
     */
    public interface ContestFragmentListener{
        void onContestFragmentClosed();
        void onHashTagClicked(String campaignHashTag);
        void onParticipateNowClicked();
    }


}
