/*
 * Shows a horizontal strip of camera filters and a done button, and both report to the host
 * activity through CameraFilterListener. The filter list must be given through setFilterList
 * before the view is created, because setUpView hands it to the adapter at that point. The adapter
 * and the done button share the one listener taken from the activity.
 */
package com.brarano.avmessage.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.CameraFilterAdapter;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.CameraFilter;
import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.CameraFilterListener;

import java.util.ArrayList;

public class CameraFilterFragment extends Fragment implements View.OnClickListener {

    private ArrayList<CameraFilter> cameraFilterList;
    private AvatarTextView txtDoneSelectedFilter;
    private CameraFilterListener cameraFilterListener;

    /**
     * Takes no arguments. The filter list is passed through setFilterList rather than the argument
     * bundle, so the host must supply it again if the fragment is recreated.
     */
    public static CameraFilterFragment newInstance() {
        CameraFilterFragment cameraFilterFragment = new CameraFilterFragment();
        return cameraFilterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_filter, container, false);
        // The host activity must implement CameraFilterListener. It is cast before setUpView so
        // the adapter is built with the listener.
        cameraFilterListener = (CameraFilterListener) getActivity();
        setUpView(rootView);
        return rootView;
    }

    private void setUpView(View rootView) {
        RecyclerView cameraFilterRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_camera_filter);
        CameraFilterAdapter cameraFilterAdapter = new CameraFilterAdapter(cameraFilterListener, cameraFilterList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cameraFilterRecyclerView.setLayoutManager(linearLayoutManager);
        cameraFilterRecyclerView.getItemAnimator().setChangeDuration(0);
        cameraFilterRecyclerView.setAdapter(cameraFilterAdapter);
        cameraFilterAdapter.notifyDataSetChanged();

        txtDoneSelectedFilter = (AvatarTextView) rootView.findViewById(R.id.txtDoneSelectedFilter);
        txtDoneSelectedFilter.setOnClickListener(this);
    }

    /**
     * Calling this after the view exists only replaces the field; the adapter keeps the list it
     * was built with.
     */
    public void setFilterList(ArrayList<CameraFilter> filterList) {
        cameraFilterList = filterList;
    }

    @Override
    public void onClick(View v) {
        // Only the done text is registered with this listener, but the id check keeps any other
        // view from triggering onDoneCLicked.
        if (v.getId() == R.id.txtDoneSelectedFilter) {
            cameraFilterListener.onDoneCLicked();
        }
    }
}
