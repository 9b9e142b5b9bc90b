/*
 * Shows a user's level as a seven-row list of point totals and a five-point line graph. onCreate
 * shows a loading indicator and starts an AvatarService request for the stored user id. It then
 * builds the list from a placeholder AvatarLevel and draws a zero-valued graph. The service
 * replies through a ServiceResultReceiver. On code 1 the reply is parsed into the AvatarLevel, the
 * shared points array is refilled in place, and the adapter and graph are refreshed. On code 2 the
 * error text is shown in an alert, and both codes hide the indicator.
 */
package com.brarano.avmessage.levels;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Graph.Jchart;
import com.brarano.avmessage.Graph.JcoolGraph;
import com.brarano.avmessage.Model.AvatarLevel;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.AvatarService;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarLevelsActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ListView avatarListView = null;
    private AvatarLevel level = null;
    private CustomAdapter adapter = null;
    private JcoolGraph mLineChar;
    private ServiceResultReceiver mReceiver = null;
    /**
     * This is the same array object the adapter reads. getPointsArray refills it in place, so the
     * list picks up new values after notifyDataSetChanged.
     */
    private String[] points = null;
    private TextView txtHeaderTittle = null;
    /**
     * These are the graph's x labels; index i labels the i-th point fed in by setGraph and
     * initGraph.
     */
    private final String[] graphX_values = new String[]{"LIKES", "FAV", "POST", "INVITE", "SHARE"};

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_levels);
        this.txtHeaderTittle = (TextView) findViewById(R.id.txtHeaderTittle);
        this.txtHeaderTittle.setText("Level");
        this.loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        this.loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        this.loadingIndicator.smoothToShow();
        // The request is started before the adapter and graph below are set up, and
        // onReceiveResult uses both of them.
        FetchLevelsDataFromServer(new PreferenceStore(this).getUserID());
        this.avatarListView = (ListView) findViewById(R.id.levelList);
        // There are seven icons, one per row, in the same order as the points array. CustomAdapter
        // indexes the icons, titles and points arrays by row position.
        int[] mIconId = new int[]{R.drawable.icon_time, R.drawable.star_grey, R.drawable.star_grey, R.drawable.share, R.drawable.star_grey, R.drawable.icon_friends, R.drawable.icon_friends};
        String[] mAttributeLevelTitles = getResources().getStringArray(R.array.user_level_attributes);
        // points is still null at this point, so this call returns a new array filled from the
        // placeholder AvatarLevel.
        this.points = getPointsArray();
        this.adapter = new CustomAdapter(this, mIconId, mAttributeLevelTitles, this.points);
        this.avatarListView.setAdapter(this.adapter);
        this.mLineChar = (JcoolGraph) findViewById(R.id.graph);
        initGraph();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the seven point strings in list order: post, like, fav, share, invite, total, game.
     * It creates an empty AvatarLevel if none exists yet. The first call builds a new array; later
     * calls overwrite that same array, which the adapter holds.
     */
    private String[] getPointsArray() {
        if (this.level == null) {
            this.level = new AvatarLevel();
        }
        if (this.points == null) {
            return new String[]{this.level.getPostPoints(), this.level.getLikePoints(), this.level.getFavPoints(), this.level.getSharePoints(), this.level.getInvitePoints(), this.level.getTotalPoints(), this.level.getGamePoint()};
        }
        this.points[0] = this.level.getPostPoints();
        this.points[1] = this.level.getLikePoints();
        this.points[2] = this.level.getFavPoints();
        this.points[3] = this.level.getSharePoints();
        this.points[4] = this.level.getInvitePoints();
        this.points[5] = this.level.getTotalPoints();
        this.points[6] = this.level.getGamePoint();
        return this.points;
    }

    /**
     * Builds a JSON body containing user_id and apikey and sends it as request id 622 to the level
     * data URL.
     */
    public void FetchLevelsDataFromServer(String mUserId) {
        JSONObject levelObject = new JSONObject();
        try {
            levelObject.put("user_id", mUserId);
            levelObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(levelObject.toString(), 622, Webservices.AVATAR_LEVELS_DATA_URL);
    }

    private void requestWebservice(String jsonRequest, int requestType, String url) {
        // A new receiver is made for each request, with this activity as its target and a Handler
        // created on the calling thread.
        this.mReceiver = new ServiceResultReceiver(new Handler());
        this.mReceiver.setReceiver(this);
        // The SYNC intent names AvatarService explicitly. The request id travels as a string and
        // the JSON body travels in the request extra.
        Intent intent = new Intent("android.intent.action.SYNC", null, getApplicationContext(), AvatarService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", this.mReceiver);
        intent.putExtra("requestId", String.valueOf(requestType));
        intent.putExtra("request", jsonRequest);
        intent.putExtra("requestType", "jsonRequest");
        startService(intent);
    }

    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 is success, with the JSON in result; code 2 is failure, with the message under
        // EXTRA_TEXT; any other code is ignored.
        switch (resultCode) {
            case 1:
                // The parser receives the current AvatarLevel along with the JSON and returns the
                // level this screen keeps.
                this.level = new Parser().getLevelModelDataFromJson(resultData.getString("result"), this.level);
                // No space is added, so a user level of 3 shows as Level3.
                this.txtHeaderTittle.setText("Level" + this.level.getUserLevel());
                // The return value is ignored here: the call refills this.points in place, and the
                // adapter already holds that array.
                getPointsArray();
                this.adapter.notifyDataSetChanged();
                setGraph();
                this.loadingIndicator.smoothToHide();
                return;
            case 2:
                if (this.loadingIndicator != null) {
                    this.loadingIndicator.smoothToHide();
                }
                ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", resultData.getString("android.intent.extra.TEXT")).show();
                return;
            default:
                return;
        }
    }

    public void onHeaderBackClick(View view) {
        finish();
    }

    private void setGraph() {
        // Points are added in graph label order (likes, fav, post, invite, share), which differs
        // from the list order. Float.parseFloat throws on a null or non-numeric string, so each
        // getter must return a number; for example, "12" is plotted as 12.0f.
        List<Jchart> jcharts = new ArrayList<>();
        jcharts.add(new Jchart(0.0f, Float.parseFloat(this.level.getLikePoints()), this.graphX_values[0]));
        jcharts.add(new Jchart(0.0f, Float.parseFloat(this.level.getFavPoints()), this.graphX_values[1]));
        jcharts.add(new Jchart(0.0f, Float.parseFloat(this.level.getPostPoints()), this.graphX_values[2]));
        jcharts.add(new Jchart(0.0f, Float.parseFloat(this.level.getInvitePoints()), this.graphX_values[3]));
        jcharts.add(new Jchart(0.0f, Float.parseFloat(this.level.getSharePoints()), this.graphX_values[4]));
        this.mLineChar.feedData(jcharts);
        this.mLineChar.refreshDrawableState();
        this.mLineChar.invalidate();
    }

    /**
     * Feeds five zero-valued points carrying the x labels, which setGraph later replaces with
     * parsed values. It also sets the point radius to the line width, the colours and shader
     * areas, and turns scrolling off.
     */
    private void initGraph() {
        List<Jchart> jcharts = new ArrayList<>();
        for (int i = 0; i < this.graphX_values.length; i++) {
            jcharts.add(new Jchart(0.0f, 0.0f, this.graphX_values[i]));
        }
        this.mLineChar.setLinePointRadio((int) this.mLineChar.getLineWidth());
        this.mLineChar.setNormalColor(Color.BLUE);
        this.mLineChar.setLineStyle(0);
        this.mLineChar.feedData(jcharts);
        this.mLineChar.setScrollAble(false);
        this.mLineChar.setPaintShaderColors(Color.RED, Color.parseColor("#E79D23"), Color.parseColor("#FFF03D"), Color.parseColor("#A9E16F"), Color.parseColor("#75B9EF"));
        this.mLineChar.setShaderAreaColors(Color.parseColor("#4B494B"), Color.TRANSPARENT);
    }
}
