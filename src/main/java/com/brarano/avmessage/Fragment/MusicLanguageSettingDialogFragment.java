/*
 * Shows a single-choice list of MusicLanguage names in a dialog and forwards the tapped entry to
 * the hosting activity. onAttach requires the activity to implement IMusicLanguageSettingListener,
 * and onDetach forgets it. onCreateView reads both arguments, builds the list of names in the same
 * order as musicLanguageList and checks the current language. A tap does not close the dialog
 * here; only the cancel text calls dismiss.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarano.avmessage.Model.MusicLanguage;
import com.brarano.avmessage.R;

import java.util.ArrayList;

/**
 * Dialog listing the music languages (argument "music_language_list") with the current one
 * (argument "language_name") checked. Tapping a language reports it to the host through
 * IMusicLanguageSettingListener; the host dismisses the dialog.
 */
public class MusicLanguageSettingDialogFragment extends DialogFragment {

    private IMusicLanguageSettingListener musicLanguageSettingListener;
    private ArrayList<MusicLanguage> musicLanguageList = new ArrayList<>();

    public interface IMusicLanguageSettingListener {
        void onMusicLanguageSelected(String langId, String langCode, String langName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException.
        if (context instanceof IMusicLanguageSettingListener) {
            musicLanguageSettingListener = (IMusicLanguageSettingListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IMusicLanguageSettingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach sends nothing; the null check in the click
        // listener relies on this.
        musicLanguageSettingListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_language_setting, container, false);
        // getDialog is null when the fragment is shown embedded instead of as a dialog, so the
        // window styling is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before the dialog's content is set, which happens
            // after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        String currentLanguageName = null;
        if (getArguments() != null) {
            ArrayList<MusicLanguage> languages = getArguments().getParcelableArrayList("music_language_list");
            if (languages != null) {
                // A missing list keeps the empty default, which shows an empty list.
                musicLanguageList = languages;
            }
            // May be null; then no row is checked.
            currentLanguageName = getArguments().getString("language_name");
        }

        ArrayList<String> languageNames = new ArrayList<>();
        // -1 means no match. If a name repeats, the last match wins: the same name at 1 and 4
        // checks row 4.
        int checkedPosition = -1;
        for (int i = 0; i < musicLanguageList.size(); i++) {
            String name = musicLanguageList.get(i).getLanguageName();
            languageNames.add(name);
            if (name != null && name.equals(currentLanguageName)) {
                checkedPosition = i;
            }
        }

        ListView languageListView = (ListView) view.findViewById(R.id.musicLanguageList);
        languageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Names are in the same order as musicLanguageList, so a list position indexes it
        // directly.
        languageListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_music_language, languageNames));
        if (checkedPosition >= 0) {
            languageListView.setItemChecked(checkedPosition, true);
        }
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position is the same index in musicLanguageList, because both lists were
                // built in one loop.
                MusicLanguage musicLanguage = musicLanguageList.get(position);
                if (musicLanguageSettingListener != null) {
                    musicLanguageSettingListener.onMusicLanguageSelected(musicLanguage.getLanguageId(),
                            musicLanguage.getLanguageCode(), musicLanguage.getLanguageName());
                }
            }
        });

        view.findViewById(R.id.txtMusicLanguageCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text is the only place where this fragment closes itself.
                dismiss();
            }
        });
        return view;
    }
}
