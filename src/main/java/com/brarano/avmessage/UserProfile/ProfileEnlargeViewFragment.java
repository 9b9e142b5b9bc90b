package com.brarano.avmessage.UserProfile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Full-size view of one picture, laid over the host screen. The host adds it to its fragment
 * container and removes it again when IProfileImageListener.ProfileImageCallback() is called
 * (close button or a tap outside the picture).
 */
public class ProfileEnlargeViewFragment extends Fragment {

    private static final String KEY_IMAGE_URL = "image_url";
    private String imageUrl;
    private IProfileImageListener profileImageListener;

    public interface IProfileImageListener {
        void ProfileImageCallback();
    }

    public ProfileEnlargeViewFragment() {
    }

    /**
     * Set before the fragment is added. The URL may also be a local file path.
     */
    public void setImageDrawableResourceURL(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IProfileImageListener) {
            profileImageListener = (IProfileImageListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        profileImageListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_enlarge_view, container, false);
        if (savedInstanceState != null && imageUrl == null) {
            imageUrl = savedInstanceState.getString(KEY_IMAGE_URL);
        }
        ImageView enlargedImage = (ImageView) view.findViewById(R.id.imgEnlargedProfile);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_place_holder)
                    .fitCenter()
                    .into(enlargedImage);
        } else {
            enlargedImage.setImageResource(R.drawable.img_place_holder);
        }

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEnlargedView();
            }
        };
        view.findViewById(R.id.imgCloseEnlargeView).setOnClickListener(closeListener);
        view.findViewById(R.id.layoutEnlargeView).setOnClickListener(closeListener);
        // A tap on the picture itself is consumed so that only taps around it close the view.
        enlargedImage.setOnClickListener(null);
        enlargedImage.setClickable(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_IMAGE_URL, imageUrl);
    }

    private void closeEnlargedView() {
        if (profileImageListener != null) {
            profileImageListener.ProfileImageCallback();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
