/*
 * Screen that lists a user's redemptions for one campaign. onCreate reads the campaign id and name
 * from the launching intent and the user id from PreferenceStore, then sets up the header, loading
 * indicator and list, and starts the fetch. The fetch posts those ids through ApiRequest with
 * request code 701 and registers this activity on a new ServiceResultReceiver. onReceiveResult
 * gets the answer: a status of "1" parses the reply into Redeem items for RedeemAdapter, and an
 * error hides the indicator and shows a toast.
 */
package com.brarano.avmessage.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.RedeemAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Redeem;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver{

    private String userId;
    /**
     * Replaced by a new receiver on each requestWebservice call.
     */
    private ServiceResultReceiver mReceiver;
    /**
     * Stays null if the intent has no "campaign_id" extra.
     */
    String campaignId;
    /**
     * RecyclerView for reward list
     */
    RecyclerView redeemRecyclerView;

    /**
     * Header title; null if the intent has no "campaign_name" extra.
     */
    private String campaignName;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;

    //redeem list
    ArrayList<Redeem> redeemArrayList;
    /**
     * Starts empty and gets its rows later through setList, once the reply is parsed.
     */
    private RedeemAdapter redeemAdapter;
    PreferenceStore preferenceStore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        Intent intent = getIntent();
        if(intent.getStringExtra("campaign_id") != null)
        {
            campaignId = intent.getStringExtra("campaign_id");
        }

        if(intent.getStringExtra("campaign_name") != null)
        {
            campaignName = intent.getStringExtra("campaign_name");
        }

        preferenceStore = new PreferenceStore(this);
        userId = preferenceStore.getUserID();

        ApplicationUtilities.setUpHeaderLayout(this, campaignName, 0, true, false);

        braraNoLoadingIndicatorView =  (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // Hidden at start; requestWebservice shows it just before the request goes out.
        braraNoLoadingIndicatorView.smoothToHide();

        redeemRecyclerView = (RecyclerView)findViewById(R.id.redeemRecyclerView);
        redeemAdapter = new RedeemAdapter(this);
        redeemRecyclerView.setAdapter(redeemAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        redeemRecyclerView.setLayoutManager(linearLayoutManager);
        // Runs on each onCreate, so a recreated activity fetches the list again.
        getRedeemList();

    }

    /**
     * Method to get redeem list against the userId and CampaignId
     */
    private void getRedeemList(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey","YOUR_API_KEY");
            // org.json drops a key whose value is null, so a missing campaign id or user id leaves
            // that key out of the request.
            jsonObject.put("campaign_id",campaignId);
            jsonObject.put("user_id",userId);


        } catch (JSONException e) {
            // A failed put only prints the error; the request is still sent with the keys already
            // set.
            e.printStackTrace();
        }

        // 701 is the code that onReceiveResult matches to route this reply.
        requestWebservice(jsonObject,701, Webservices.GET_REWARD_REDEEM_DETAIL_URL);
    }

    private void requestWebservice(JSONObject jsonObject,int requestCode,String url) {
        if(braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        // The no-argument Handler is bound to the calling thread's looper; here that is the main
        // thread, because the call starts from onCreate.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, url,requestCode, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        String result = null;
        switch (resultCode) {

            // If the reply is not JSON or has no "status", status stays null.
            case ApiRequest.STATUS_FINISHED:
                result = resultData.getString("result");
                String status = null;
                try {
                    JSONObject object = new JSONObject(result);
                    status = object.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // requestId is the string form of the code given to callApi.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId)
                {
                    case 701:
                        // A constant-first comparison also handles a null status. Any status other
                        // than "1" leaves the indicator showing and the list as it was.
                        if("1".equals(status))
                        {
                            if(braraNoLoadingIndicatorView != null) {
                                braraNoLoadingIndicatorView.smoothToHide();
                            }

                            // The whole reply text goes to the parser, and the new list replaces
                            // the adapter's contents.
                            redeemArrayList = Parser.parseRedeemList(result);
                            redeemAdapter.setList(redeemArrayList);
                        }
                        break;
                }
                break;
            // The error path hides the loading indicator and shows the message.
            case ApiRequest.STATUS_ERROR:
                // Handle the error
                if(braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                // ApiRequest puts its fixed failure message under this key.
                String error = resultData.getString(Intent.EXTRA_TEXT);
                if (error != null) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Handler of header back click
     */
    public void onHeaderBackClick(View view) {
        // Closes this screen and returns to the previous one.
        finish();
    }
}
