/*
 * Inflates the bottom bar layout and gives its home image button a click listener.
 */
package com.brarano.avmessage.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.brarano.avmessage.Home.DefaultAvatarActivity;
import com.brarano.avmessage.R;

public class BottomFragment extends Fragment {

    DefaultAvatarActivity mCenterActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bottom, container, false);

        ImageButton imgHome = (ImageButton) view.findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }
}
