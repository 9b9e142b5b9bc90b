/*
 * Shows the chat intro layout in a dialog with a transparent window background, closed by tapping
 * its close image.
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

import com.brarano.avmessage.R;

/**
 * Dialog showing the chat intro
 */

public class ChatIntroDialogFragment extends DialogFragment {
    ImageView closeImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_chat_intro_dialog, container);
        // getDialog is non-null only when the fragment is shown as a dialog; the transparent
        // window lets the layout's own background shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        closeImg = (ImageView) view.findViewById(R.id.imgCloseTutorial);

        closeImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog and removes this fragment.
                        dismiss();
                    }
                }
        );
    }


}
