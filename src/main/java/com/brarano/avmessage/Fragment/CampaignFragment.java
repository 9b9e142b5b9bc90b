/*
 * Shows a campaign banner in a dialog with a transparent window. The image is loaded from the URL
 * passed to newInstance, and the dialog closes when the close text is tapped.
 */
package com.brarano.avmessage.Fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.R;
import com.bumptech.glide.Glide;

public class CampaignFragment extends DialogFragment {
    private ImageView imgCampaignBg;
    private String campaignUrl;
    private AvatarTextView closeImgTxt,partcipateNowTXT;

    /**
     * The URL travels in the argument bundle, so it survives recreation and is read back in
     * onCreateView.
     */
    public static CampaignFragment newInstance(String campaignBannerImage){
        CampaignFragment campaignFragment=new CampaignFragment();
        Bundle bundle=new Bundle();
            bundle.putString("campaign_banner_image",campaignBannerImage);
        campaignFragment.setArguments(bundle);
        return campaignFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_campaign_dialog, container);
        if (getArguments() != null) {
            campaignUrl = getArguments().getString("campaign_banner_image");
        }
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
         closeImgTxt=(AvatarTextView)rootView.findViewById(R.id.imgCloseTutorial);
         imgCampaignBg=(ImageView)rootView.findViewById(R.id.imgCampaignBg);

        // Glide ties the load to the activity's lifecycle and shows group_splash until the banner
        // finishes loading.
        Glide.with(getActivity())
                .load(campaignUrl)
                .placeholder(R.drawable.group_splash)
                .into(imgCampaignBg);

        closeImgTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() removes the dialog fragment itself, not just its window.
                dismiss();
            }
        });
    }
}
