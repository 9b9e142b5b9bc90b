/*
 * Inflates the top bar layout and keeps the host activity, cast to DefaultAvatarActivity, in a
 * field.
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

public class TopFragment  extends Fragment {
    DefaultAvatarActivity mCenterActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View top = inflater.inflate(R.layout.fragment_top, container, false);

        // The cast requires the host to be a DefaultAvatarActivity; any other host activity throws
        // ClassCastException when the view is created.
        mCenterActivity = (DefaultAvatarActivity) getActivity();

        ImageButton imgHome = (ImageButton) top.findViewById(R.id.imgHome);

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        
        return top;


    }
}
