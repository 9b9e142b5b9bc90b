/*
 * Dialog fragment that collects a music name, language, mood and post type, plus keyword chips
 * when it is not hosted by MusicLibraryListActivity, and hands them back to its caller.
 * onCreateView loads the mood and language lists and optional prefill values from the arguments
 * before initViews builds the widgets from them. Typing in the keyword box sends tag lookups
 * tagged 507; onReceiveResult removes duplicate tags and feeds them to the box as suggestions, and
 * a trailing comma or a picked suggestion turns into a chip. The host seen in onAttach sets
 * isInvokedFromMusicLibrary, which decides whether OK reports through IMusicManageListener or
 * sends an Intent to the target fragment. Chips are not kept in a list; each lookup walks the view
 * tree with findViewsWithType.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.MusicMoodAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.Model.MusicLanguage;
import com.brarano.avmessage.Model.MusicMood;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.MusicLibrary.MusicLibraryListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicToLibraryDialogFragment extends DialogFragment implements View.OnClickListener, ServiceResultReceiver.Receiver, MusicMoodAdapter.IMusicMoodListener {
    /**
     * Passed as the resultCode argument of the target fragment's onActivityResult, next to the
     * target request code, not as a request code of its own.
     */
    private static final int ADD_MUSIC_REQ_CODE = 1010;
    /**
     * Assigned only when attached to MusicLibraryListActivity and cleared again in onDetach.
     */
    private IMusicManageListener iMusicManageListener;
    private SearchableSpinner langSpinner;
    private String musicLanguageName;
    private String[] musicLanguageArray;
    private String musicLanguageCode;
    /**
     * Set true when the spinner reports a selection and false when it reports none.
     */
    private boolean isLanguageSelected;
    private AvatarEditTextView musicNameTxt;
    private LinearLayout layoutKeyWords;
    private ArrayList<MusicMood> musicMoodsList = new ArrayList<>();
    private ArrayList<MusicLanguage> musicLanguageList;
    private SwitchCompat postTypeSwitch;
    private RecyclerView musicMoodRecyclerView;
    private MusicMoodAdapter musicMoodAdapter;
    private AvatarTextView okBtnTxtView;
    private AvatarTextView txtCancelMusicBtn;
    /**
     * selectedLanguage holds the spinner's display name, which onClick maps back to an id and
     * code; a null musicName or strPostType means the arguments gave no prefill.
     */
    private String selectedLanguage,musicName = null,strPostType = null;
    private LinearLayout layoutMusicMood;
    private List<String> tagList;
    private String[] musicTagsArray;
    /**
     * Text of the keyword box just before its latest edit, written by beforeTextChanged and put
     * back when a suggestion is picked.
     */
    private String keywordStrBeforeChanged;
    PopupWindow popupWindow;
    /**
     * Starts true, so a host that is neither of the two activities checked in onAttach is treated
     * like the music library, with no listener assigned.
     */
    boolean isInvokedFromMusicLibrary = true;
    AutoCompleteTextView addKeyWordEditTxt;
    ChipGroup chipGroup;
    View view;
    /**
     * Empty means no mood chosen; it is passed to MusicMoodAdapter as the starting choice and
     * replaced by onMusicMoodSelected.
     */
    String musicMoodTypeId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_music,container);
        if(getDialog()!=null&&getDialog().getWindow()!=null){
            // The transparent window background lets the layout's own shape show, and
            // requestFeature has to run before the dialog's content is set, which is why both
            // happen during view creation.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Callers must put both parcelable lists in the arguments; without the language list the
        // size call below throws.
        musicMoodsList = getArguments().getParcelableArrayList("music_mood_list");
        musicLanguageList = getArguments().getParcelableArrayList("music_language_list");
        musicLanguageArray = new String[musicLanguageList.size()];
        // Each optional key is read only when present, so absent keys leave the null or
        // empty-string defaults from the field declarations.
        if(getArguments().getString("music_name")!=null)
            musicName = getArguments().getString("music_name");
        if(getArguments().getString("type")!=null)
           strPostType = getArguments().getString("type");
        if (getArguments().getString("language_code") != null)
            musicLanguageCode = getArguments().getString("language_code");
        if(getArguments().getString("mood_type_id") != null)
            musicMoodTypeId = getArguments().getString("mood_type_id");
        // The name array runs parallel to musicLanguageList: entry i is the name of language i,
        // and it becomes the spinner's list.
        for(int i = 0; i< musicLanguageList.size(); i++){
            musicLanguageArray[i] = musicLanguageList.get(i).getLanguageName();
        }
        // initViews reads every field filled above, so it has to run last.
        initViews(view);
        return view;
    }

    // IMusicManageListener is to interaction between fragment
    // and the activity which is used to update the user displayed music values
    // in the activity after the edit functionality executed successfully
    public interface IMusicManageListener{
        void onMusicUpdated(String languageId, String strPostType, String musicName, String languageCode, String musicMoodTypeId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A MusicLibraryListActivity host must implement IMusicManageListener or attaching fails
        // with a RuntimeException.
        if(context instanceof  MusicLibraryListActivity) {
            isInvokedFromMusicLibrary = true;
            if(context instanceof IMusicManageListener)
                iMusicManageListener = (IMusicManageListener) context;
            else
                throw new RuntimeException(context.toString() + " must implement IMusicEditListener");
        }else if(context instanceof AvatarThemeActivity){
            isInvokedFromMusicLibrary = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is only assigned in the music library case, so only that case clears it.
        if(isInvokedFromMusicLibrary) {
            iMusicManageListener = null;
        }
    }

    /**
     * Initializes the User displayed views
     *
     * @param view Fragment's view
     */
    private void initViews(View view) {
        musicNameTxt = (AvatarEditTextView) view.findViewById(R.id.musicNameTxt);
        musicMoodRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewMood);
        // The adapter receives this fragment as its listener and reports taps through
        // onMusicMoodSelected.
        musicMoodAdapter = new MusicMoodAdapter(getActivity(),musicMoodsList,this,musicMoodTypeId);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        musicMoodRecyclerView.setLayoutManager(manager);
        musicMoodRecyclerView.setAdapter(musicMoodAdapter);
        musicMoodAdapter.notifyDataSetChanged();
        layoutKeyWords = (LinearLayout) view.findViewById(R.id.layoutKeywords);
        layoutMusicMood = (LinearLayout) view.findViewById(R.id.layoutMusicMood);
        postTypeSwitch = (SwitchCompat) view.findViewById(R.id.switchPostType);

        if (musicName != null)
            musicNameTxt.setText(musicName);

        if (strPostType != null) {
            // Only the exact string "1" checks the switch; any other prefilled value leaves it
            // unchecked.
            boolean isChecked = strPostType.equals("1");
            postTypeSwitch.setChecked(isChecked);
        }

        isLanguageSelected = false;
        langSpinner = (SearchableSpinner) view.findViewById(R.id.music_language_spinner);
        langSpinner.setTitle("Select Music Language");
        okBtnTxtView = (AvatarTextView) view.findViewById(R.id.txtOkMusicBtn);
        txtCancelMusicBtn = (AvatarTextView) view.findViewById(R.id.txtCancelMusicBtn);
        txtCancelMusicBtn.setOnClickListener(this);
        okBtnTxtView.setOnClickListener(this);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,musicLanguageArray);
        langSpinner.setAdapter(adapter);

        // A prefilled language code goes code to name to adapter position, e.g. a code matching
        // the third language selects position 2.
        if (musicLanguageCode != null) {
            musicLanguageName = getMusicLanguageName();
            int spinnerPosition = adapter.getPosition(musicLanguageName);
            langSpinner.setSelection(spinnerPosition);
        }

        // The listener is added after the preselection; Android spinners normally also report
        // their current item once laid out, so selectedLanguage usually holds the preselected or
        // first entry even if the user never opens the spinner.
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                Log.v("item", (String) adapterView.getItemAtPosition(pos));
                isLanguageSelected = true;
                selectedLanguage = (String) adapterView.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                isLanguageSelected = false;
            }
        });
        // chipGroup and addKeyWordEditTxt are assigned only in this branch, so the chip and
        // suggestion methods depend on the fragment not coming from the music library.
        if(!isInvokedFromMusicLibrary) {
            chipGroup = (ChipGroup) view.findViewById(R.id.chipGroupKeyword);
            addKeyWordEditTxt = (AutoCompleteTextView) view.findViewById(R.id.etxtAddKeyword);
            // Limits the suggestion drop-down to 500 pixels.
            addKeyWordEditTxt.setDropDownHeight(500);
            onAutoTxtKeyWordTypeListener(addKeyWordEditTxt);
        }else {
            layoutKeyWords.setVisibility(View.GONE);
        }
    }

    /**
     * called every time the listener observes a typing change on a view
     * create an edit text listener to add 'addKeyWordEditTxt' to tag list view
     *
     * @param addKeyWordEditTxt An  editTextView
     */
    private void onAutoTxtKeyWordTypeListener(AutoCompleteTextView addKeyWordEditTxt) {
        addKeyWordEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                // This snapshot is what addKewordsToList restores after a suggestion is picked.
                keywordStrBeforeChanged = s.toString();

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tagName  = s.toString();
                // Each change that leaves three or more characters sends a new lookup request, and
                // the replies fill in the suggestions.
                if(s.length()>=3)
                    getTagPost(tagName);
                // enter if the tagname has at least 4 characters and ends with a comma, then add the
                // respective keyword to view Added keywords
                if(s.length()>=4&&s.toString().endsWith(",")){
                    // Clearing the box fires this watcher again with empty text, which falls below
                    // both length checks and does nothing.
                    addKeyWordEditTxt.setText("");
                    tagName = s.toString().substring(0, s.length() - 1);
                    addTagsToChipGroup(tagName);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Applies the same three-character lookup and comma-to-chip rules to an AvatarEditTextView,
     * without keeping a snapshot of the previous text.
     */
    private void onKeyWordTypeListener(AvatarEditTextView addKeyWordEditTxt) {
        addKeyWordEditTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tagName  = s.toString();

                if(s.length()>=3)
                    getTagPost(tagName);

                // enter if the tagname has at least 4 characters and ends with a comma, then add the
                // respective keyword to view Added keywords
                if(s.length()>=4&&s.toString().endsWith(",")){
                    addKeyWordEditTxt.setText("");
                    tagName = s.toString().substring(0, s.length() - 1);
                    addTagsToChipGroup(tagName);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // add keywords to chip group
    private void addTagsToChipGroup(String tagName) {
        // Look for all chip within this fragment/context
        List<Chip> buttonList = AddMusicToLibraryDialogFragment.findViewsWithType(view, Chip.class);
        // check if there are similar keywords, if YES, return and do not add the keyword.
        for(Chip button:buttonList){
            if(tagName.equals(button.getText().toString()))
                return;
        }
        // Create a new chip with a layout file 'chip_keyword_item'
        Chip chip = (Chip) getActivity().getLayoutInflater().inflate(R.layout.chip_keyword_item, chipGroup,false);
        chip.setCloseIconVisible(true);
        chip.setText(tagName);
        chipGroup.addView(chip);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view passed here is the chip itself, so it removes itself from the group.
                chipGroup.removeView(view);
            }
        });

    }

    // get tags from server API
    private void getTagPost(String tagName) {
        // The reply comes back to onReceiveResult tagged 507, which is how it is told apart from
        // other requests.
        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceStore.getUserID());
            jsonObject.put("tagname", tagName);
            jsonObject.put("limit", "0,50");
            jsonObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends whatever fields were added before any JSONException.
        requestWebservice(jsonObject,507, Webservices.GET_HASHTAG_VIDEOS);
    }

    /**
     * Gives every Chip under the given view a close action that removes it from the given group.
     */
    private void removeKeyWord(final ChipGroup group,View view) {
        List<Chip> views = AddMusicToLibraryDialogFragment.findViewsWithType(view, Chip.class);
        for(Chip chip:views){
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    group.removeView(view);
                }
            });

        }
    }

    /**
     * @return returns music language name according to the respective music language code
     */
    private String getMusicLanguageName() {
        // Scans the whole list and keeps the last language whose code matches; with no match the
        // result is null.
        String selectedLangName = null;
        for(int i = 0;i<musicLanguageList.size();i++){
            if(musicLanguageCode.equals(musicLanguageList.get(i).getLanguageCode()))
                selectedLangName = musicLanguageList.get(i).getLanguageName();
        }
        return selectedLangName;
    }

    // Get selected keywords separated by commas to send to the server API
    private String getSelectedKeyWords() {
        // Look for all chip within this fragment/context
        List<Chip> buttonList = AddMusicToLibraryDialogFragment.findViewsWithType(view, Chip.class);
        // Joins chip texts with commas, e.g. chips "rock" and "pop" give "rock,pop"; with no chips
        // the result is an empty string.
        StringBuilder tagsStringBuilder = new StringBuilder();
        boolean isTagsEmpty=true;
        for(Chip chip:buttonList){
            tagsStringBuilder.append(chip.getText());
            tagsStringBuilder.append(",");
            isTagsEmpty = false;
        }
        // Strips the comma left after the last chip.
        if(!isTagsEmpty)
            return tagsStringBuilder.toString().substring(0,tagsStringBuilder.length()-1);
        else
            return "";
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle resultData) {
        // Only result code 1 is handled; its bundle carries the JSON text under "result" and the
        // tracker under "requestId".
        JSONObject jsonObject = null;
        String status, response;
        switch (requestCode){
            case 1:
                response = resultData.getString("result");
                try {
                    jsonObject = new JSONObject(response);
                    status  = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed counts as status "0", so the 507 branch skips
                    // it while jsonObject stays null.
                    status = "0";
                }

                ApplicationUtilities.monitor("ADD MUSIC " + response);
                // requestId must be a numeric string; Integer.valueOf throws on a missing or
                // non-numeric value.
                switch (Integer.valueOf(resultData.getString("requestId"))){
                    case 2:
                        if(resultData != null){
                            // For tracker 2 the message in EXTRA_TEXT is shown as a toast, and
                            // only while the fragment still has an activity.
                            final String msg = resultData.getString(Intent.EXTRA_TEXT);
                            if(getActivity()!=null)
                                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 507:
                        if(status.equals("1")){
                            Log.d("ADD MUSIC ", response);

                            tagList = Parser.parseTagList(jsonObject);
                            if(tagList.size()>0){
                                // Passing through a HashSet removes duplicates but drops the
                                // server's order, e.g. ["rock","pop","rock"] gives two entries in
                                // unspecified order.
                                Set<String> tagSet = new HashSet<>(tagList);
                                List<String> listwithoutDuplicates = new ArrayList<>(tagSet);
                                musicTagsArray = new String[listwithoutDuplicates.size()];
                                listwithoutDuplicates.toArray(musicTagsArray);
                                addKewordsToList();
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }



    private void addKewordsToList() {
        // A lookup reply can arrive after the dialog is detached, and the adapter needs an
        // activity context.
        if(getActivity() == null)
            return;
        // Each reply builds a new adapter, so the suggestions always come from the latest lookup
        // only.
        ArrayAdapter<String> adapter =  new ArrayAdapter<>(getActivity(),R.layout.select_dialog_item_keyword, musicTagsArray);
        addKeyWordEditTxt.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addKeyWordEditTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int index, long arg3) {
                final String selectedTag = ((TextView)arg1).getText().toString();
                // Puts back the text from before the latest edit, so the chosen suggestion goes
                // into a chip instead of staying in the box; setting the text also triggers the
                // watcher and a fresh lookup when it has three or more characters.
                addKeyWordEditTxt.setText(keywordStrBeforeChanged);
                // Moves the cursor to the end of the restored text.
                addKeyWordEditTxt.setSelection(addKeyWordEditTxt.getText().length());
                addTagsToChipGroup(selectedTag);
            }
        });
    }

    /**
     * Toggles rows of the keyword popup list, using each row's tag as its state: "0" means not
     * chosen, "1" chosen.
     */
    public class TagsDropdownOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        String TAG = "DogsDropdownOnItemClickListener.java";

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Context context = view.getContext();

            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            // A 10 ms fade-in gives quick visual feedback on the tapped row.
            fadeInAnimation.setDuration(10);
            view.startAnimation(fadeInAnimation);

            TextView clickedView = (TextView) view;

            // An unchosen row turns light blue and adds a chip; a chosen row turns gray and has
            // its chip removed, so repeated taps add and remove the same keyword.
            String selectedDog = clickedView.getText().toString();

            //get the bookmark tag of cell
            if(view.getTag().equals("0")){
                view.setTag("1");
                clickedView.setTextColor(getActivity().getResources().
                        getColor(R.color.light_blue));
                addTagsToChipGroup(selectedDog);
            }else {
                view.setTag("0");
                clickedView.setTextColor(getActivity().getResources().
                        getColor(R.color.devil_gray_color));
                removeTagsFromChipGroup(selectedDog);

            }

        }

    }

    /**
     * Shows the current musicTagsArray in a popup list, so a 507 reply must have filled that array
     * first.
     */
    private void showTagPopUpWindow() {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.keyword_popup_layout, null,false);
        popupWindow = new PopupWindow();
        ListView listView = (ListView) popupView.findViewById(R.id.keywordList);
        listView.setAdapter(tagsAdapter(musicTagsArray));
        listView.setOnItemClickListener(new TagsDropdownOnItemClickListener());

        // Being focusable and touchable outside lets a tap beside the popup close it.
        popupWindow.setFocusable(true);
        // Takes the keyword layout's measured width, so it only has a useful size once the layout
        // has been laid out.
        popupWindow.setWidth(layoutKeyWords.getWidth());
        popupWindow.setHeight(500);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.white)));
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);

        // Drops the popup below the language spinner, raised by 5 pixels.
        popupWindow.showAsDropDown(langSpinner,0, -5);

    }

    // custom text view adapter
    private  ArrayAdapter<String> tagsAdapter(String[] items) {
        // getView makes a new TextView for every row, and each one starts with tag "0", the
        // unchosen state TagsDropdownOnItemClickListener reads.
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView
                String item = getItem(position);
                TextView textView = new TextView(getActivity());
                TextviewTypefaceUtils typefaceUtils = new TextviewTypefaceUtils(getActivity().getApplicationContext());
                typefaceUtils.setExoLightFont(textView);
                textView.setText(item);
                textView.setTextColor(getActivity().getResources().getColor(R.color.devil_gray_color));
                textView.setTag("0");
                textView.setTextSize(16);
                textView.setPadding(10,10,10,10);
                textView.setTextColor(Color.GRAY);
                return textView;

            }
        };
    }

    // this method helps to send the RESTful request to the webservice
    private void requestWebservice(JSONObject jsonobject, int tracker, String apiName) {
        // A receiver is created per request; its Handler binds to the calling thread's looper, so
        // replies reach onReceiveResult on that thread.
        ServiceResultReceiver serviceResultReceiver = new ServiceResultReceiver(new Handler());
        serviceResultReceiver.setReceiver(this);
        // Without an activity no request is sent and no reply will arrive.
        if(getActivity()!=null)
            ApiRequest.getsInstance().callApi(jsonobject, apiName, tracker, serviceResultReceiver);
    }
    // remove keywords from chip group
    private void removeTagsFromChipGroup(String selectedDog) {
        // index counts chips in tree-walk order, which equals their child index in chipGroup only
        // while chipGroup holds all of the fragment's chips and nothing else.
        List<Chip> buttonList = AddMusicToLibraryDialogFragment.findViewsWithType(view, Chip.class);
        int index = 0;
        for(Chip button:buttonList){
            if(selectedDog.equals(button.getChipText().toString())){
                chipGroup.removeViewAt(index);
            }
            index++;
        }
    }
    /**
     * Finds all views of specified type in the provided view hierarchy.
     *
     * @param root     The view to start scan.
     * @param viewType The desired view type.
     * @return ArrayList of the views.
     */
    public static <T extends View> List<T> findViewsWithType(View root, Class<T> viewType) {
        // The walk is depth-first, adding a parent before its children and children in index
        // order, so the list follows on-screen chip order.
        ArrayList<T> views = new ArrayList<>();
        findViewsWithType(root, viewType, views);
        return views;
    }

    /**
     * Recursively adds found views of specified type to views collection.
     *
     * @param view     Root of the current subtree being traversed.
     * @param viewType The desired view type.
     * @param views    Collection of views found. New findings will be added to it.
     */
    private static <T extends View> void findViewsWithType(View view, Class<T> viewType,
                                                           List<T> views) {
        // The root itself is added when it matches the requested type.
        if (viewType.isInstance(view)) {
            views.add(viewType.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                findViewsWithType(vg.getChildAt(i), viewType, views);
            }
        }
    }


    @Override
    public void onMusicMoodSelected(String musicMoodTypeId) {
        // Called by MusicMoodAdapter; the latest tap replaces any prefilled or earlier mood id.
        this.musicMoodTypeId = musicMoodTypeId;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.txtOkMusicBtn){
            musicName = musicNameTxt.getText().toString().trim();
            // An empty or whitespace-only name shows a toast and keeps the dialog open.
            if(TextUtils.isEmpty(musicName)){
                Toast.makeText(getActivity(),"Music Name cannot be empty",Toast.LENGTH_SHORT).show();
                return;
            }

            String languageId = null;
            // When selectedLanguage is null or matches no name, languageId stays null and
            // musicLanguageCode keeps its prefilled value.
            for(int i = 0;i<musicLanguageList.size();i++){
                if(selectedLanguage != null && selectedLanguage.equals(musicLanguageList.get(i).getLanguageName())) {
                    languageId = musicLanguageList.get(i).getLanguageId();
                    musicLanguageCode = musicLanguageList.get(i).getLanguageCode();
                }
            }

            // Either branch gives "1" when the switch is checked and "0" otherwise.
            if(strPostType == null) {
                strPostType = "1";
                if(!postTypeSwitch.isChecked()) {
                    strPostType = "0";
                }
            }else {
                strPostType = postTypeSwitch.isChecked() ? "1" : "0";
            }

            // Neither path dismisses the dialog here; closing it is left to whatever receives the
            // result.
            if (isInvokedFromMusicLibrary) {
                if (iMusicManageListener != null)
                    iMusicManageListener.onMusicUpdated(languageId, strPostType, musicName,musicLanguageCode, musicMoodTypeId);
            }
            else {
                // Only this path sends keyword tags, since chips exist only when the fragment is
                // not from the music library.
                Intent intent = new Intent();
                intent.putExtra("language_id", languageId);
                intent.putExtra("type", strPostType);
                intent.putExtra("music_name", musicName);
                intent.putExtra("music_mood_type_id", musicMoodTypeId);
                intent.putExtra("tags", getSelectedKeyWords());
                // The code that shows this dialog must have set a target fragment; otherwise
                // getTargetFragment returns null and this call throws.
                getTargetFragment().onActivityResult(getTargetRequestCode(), ADD_MUSIC_REQ_CODE,intent);
            }

        }else if(view.getId() == R.id.txtCancelMusicBtn){
            // Cancel closes the dialog without telling the activity or the target fragment.
            dismiss();
        }
    }
}
