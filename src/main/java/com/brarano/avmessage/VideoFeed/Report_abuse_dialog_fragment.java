/*
 * Builds a report-abuse dialog. onCreateView turns each abuse reason from
 * AppConstant.abuseTypeData into a button inside a FlowLayout, or builds one fallback reason when
 * that list is null, and onClick keeps at most one of those buttons highlighted. Submit and cancel
 * both dismiss the dialog and pass the feed item set through setAbuseObject back to the host
 * activity, which onAttach requires to implement OnAbuseSelectionCompleted. Submit sends the
 * chosen reason id and cancel sends null.
 */
package com.brarano.avmessage.VideoFeed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.brarano.avmessage.Model.AbuseTypeData;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.FlowLayout;

public class Report_abuse_dialog_fragment extends DialogFragment implements View.OnClickListener {

    /**
     * Snapshot of the reasons taken in onCreateView; each element is cast to AbuseTypeData when
     * its button is built.
     */
    private Object[] report_abuse_content_array = null;
    private FlowLayout flowLayout = null;
    /**
     * The reason button currently highlighted. It is null until the first pick, and submit does
     * nothing while it is null.
     */
    private View selectedView = null;
    private Button cancel = null;
    private Button submit;
    /**
     * Feed item being reported. It is passed back unchanged in both callbacks, so it is null
     * unless setAbuseObject ran first.
     */
    private VideoFeedObject abuseObject;

    private  OnAbuseSelectionCompleted mListener = null;

    public interface OnAbuseSelectionCompleted {
        /**
         * selectedAbuseTypeId is the tag of the picked reason button as a string, or null when the
         * user cancelled.
         */
        void OnAbuseSelectionComplete(String selectedAbuseTypeId, VideoFeedObject abuseObject);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_abuse_dialog_fragment, container);

        flowLayout = (FlowLayout) view.findViewById(R.id.reasonForReportAbuse);
        submit = (Button) view.findViewById(R.id.submit_report);
        cancel = (Button) view.findViewById(R.id.cancel_report);

        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        //prepare the content
        if (AppConstant.abuseTypeData != null) {
            // An empty list yields no reason buttons, so submit can never fire.
            report_abuse_content_array = AppConstant.abuseTypeData.toArray();
        } else {
            report_abuse_content_array = new Object[1];
            report_abuse_content_array[0] = new AbuseTypeData("8", "Something Else");
        }
        //make the button for the content

        for (int i = 0; i < report_abuse_content_array.length; i++) {
            // These buttons get no view id, so their clicks fall through to the reason branch of
            // onClick.
            Button button = new Button(getActivity());
            button.setText(((AbuseTypeData) report_abuse_content_array[i]).getAbuseReportDesc());

            button.setBackground(getResources().getDrawable(R.drawable.abuse_not_selected));

            // The height of 120 and the margins and padding are raw pixel values.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    120);
            layoutParams.setMargins(10, 10, 10, 10);
            button.setPadding(10, 3, 10, 3);

            button.setLayoutParams(layoutParams);
            button.setTextSize(12.0f);
            button.setAllCaps(false);
            button.setTextColor(Color.BLACK);
            // The tag holds the reason id that submit reports.
            button.setTag(((AbuseTypeData) report_abuse_content_array[i]).getAbuseReportID());
            button.setOnClickListener(this);
            flowLayout.addView(button);
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_report) {
            if (selectedView != null) {
                if (mListener != null) {
                    // Dismisses before calling back. With no listener attached neither step
                    // happens and the dialog stays open.
                    dismiss();
                    mListener.OnAbuseSelectionComplete(selectedView.getTag().toString(), abuseObject);
                }
            }
        } else {
            if (view.getId() == R.id.cancel_report) {

                if (mListener != null) {

                    dismiss();
                    mListener.OnAbuseSelectionComplete(null, abuseObject);
                }
            } else {
                // Any other clicked view is a reason button. The previous pick gets the unselected
                // look back, and the new one gets the selected background with white text.
                if (selectedView != null) {
                    selectedView.setBackground(getResources().getDrawable(R.drawable.abuse_not_selected));
                    ((Button) selectedView).setTextColor(Color.BLACK);
                }

                selectedView = view;
                view.setBackground(getResources().getDrawable(R.drawable.abuse_selected));
                ((Button) view).setTextColor(Color.WHITE);
            }
        }
    }
    
    public void setAbuseObject(VideoFeedObject abuseObject){
        this.abuseObject = abuseObject;
    
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback makes onAttach throw.
            mListener = (OnAbuseSelectionCompleted) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }
}
