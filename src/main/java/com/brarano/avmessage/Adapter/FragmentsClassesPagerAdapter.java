/*
 * Builds ViewPager pages from a list of Fragment classes. getItem makes a fresh instance of the
 * class at that position by its name, so each class needs a public no-argument constructor.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentsClassesPagerAdapter extends FragmentPagerAdapter {
    private List<Class<? extends Fragment>> mPagesClasses;
    private Context mContext;


    public FragmentsClassesPagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> pagesClasses) {
        super(fm);
        mPagesClasses = pagesClasses;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet.
        return Fragment.instantiate(mContext, mPagesClasses.get(position).getName());
    }

    @Override
    public int getCount() {
        return mPagesClasses.size();
    }
}
