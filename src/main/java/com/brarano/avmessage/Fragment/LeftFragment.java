/*
 * Shows a page inside a `ViewPager` whose home button moves the pager to its second page.
 */
package com.brarano.avmessage.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.brarano.avmessage.R;

public class LeftFragment extends Fragment {

    public LeftFragment() {
    }

    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle  savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_left, container,false);
        // Assumes the parent container is a `ViewPager`; any other parent makes this cast throw.
        pager = (ViewPager)container;
        ImageButton imgHome = (ImageButton)view.findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        return view;
    }
}
