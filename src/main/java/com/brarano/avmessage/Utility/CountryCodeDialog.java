/*
 * Shows a dialog that lists countries with their dialling codes and narrows the list as the user
 * types. Two lists are kept: the full list from the constructor, which this class only reads, and
 * shownCountries, which the adapter displays and which filter rebuilds on every keystroke. A tap
 * reads the dial code from the filtered list at the tapped position, closes the dialog, and then
 * hands the code to the listener.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brarano.avmessage.Model.CountryCodeModal;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a country dialling code from a list that a search box narrows down by country name or
 * code. The chosen dial code goes to the listener and the dialog closes.
 */
public class CountryCodeDialog extends Dialog {

    public interface CountryCodeListener {
        void onCountryCodeSelected(String code);
    }

    private final Activity activity;
    private final ArrayList<CountryCodeModal> countries;
    /**
     * Cleared and refilled in place by filter, and the adapter is told of each change through
     * notifyDataSetChanged.
     */
    private final ArrayList<CountryCodeModal> shownCountries = new ArrayList<>();
    private final CountryCodeListener listener;
    private CountryCodeAdapter adapter;

    public CountryCodeDialog(Activity activity, ArrayList<CountryCodeModal> countries, CountryCodeListener listener) {
        super(activity);
        this.activity = activity;
        // A null list becomes an empty one, so onCreate and filter can loop over it without
        // checks.
        this.countries = countries != null ? countries : new ArrayList<CountryCodeModal>();
        this.listener = listener;
        // Window features must be requested before content is set, so this runs here, ahead of
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_code);

        shownCountries.addAll(countries);
        adapter = new CountryCodeAdapter(activity, shownCountries);
        ListView listView = (ListView) findViewById(R.id.listCountryCode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, not the full one, so it matches the row
                // the user sees.
                String dialCode = shownCountries.get(position).getCountryDialCode();
                dismiss();
                if (listener != null) {
                    listener.onCountryCodeSelected(dialCode);
                }
            }
        });

        EditText search = (EditText) findViewById(R.id.etxtCountrySearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filter(String query) {
        // Name and country code are compared case-insensitively. For example, the query " In "
        // becomes "in" and keeps a country whose name contains "in" or whose code starts with
        // "in". An empty query keeps every country. The dial code is matched as typed, with no
        // lower-casing.
        String text = query.trim().toLowerCase(Locale.getDefault());
        shownCountries.clear();
        for (CountryCodeModal country : countries) {
            if (text.isEmpty()
                    || country.getCountryName().toLowerCase(Locale.getDefault()).contains(text)
                    || country.getCountryDialCode().contains(text)
                    || country.getCountryCode().toLowerCase(Locale.getDefault()).startsWith(text)) {
                shownCountries.add(country);
            }
        }
        // Without this, the list would keep drawing the old rows.
        adapter.notifyDataSetChanged();
    }
}
