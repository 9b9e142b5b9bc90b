package com.brarano.avmessage.Constant;

import android.content.Context;
import android.util.Log;

import com.brarano.avmessage.Model.CountryCodeModal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The countries and their dialling codes, read from the asset country_codes.json (entries of
 * name, ISO code and dial code such as "+91"), sorted by name.
 */
public class CountryCode {

    private static final String TAG = "CountryCode";
    private static final String ASSET_NAME = "country_codes.json";

    private final Context context;
    private final HashMap<String, String> hashmapCountryCode = new HashMap<>();

    public CountryCode(Context context) {
        this.context = context;
    }

    /**
     * Reads the list; it also fills the ISO code to dial code map. Empty when the asset cannot be
     * read.
     */
    public ArrayList<CountryCodeModal> parseCountryCodeJSON() {
        ArrayList<CountryCodeModal> countries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(readAsset());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CountryCodeModal country = new CountryCodeModal();
                country.setCountryName(item.getString("name"));
                country.setCountryCode(item.getString("code"));
                country.setCountryDialCode(item.getString("dial_code"));
                countries.add(country);
                hashmapCountryCode.put(country.getCountryCode(), country.getCountryDialCode());
            }
        } catch (JSONException | IOException e) {
            Log.e(TAG, "parseCountryCodeJSON: " + e.getMessage());
        }
        return countries;
    }

    /**
     * ISO code ("IN") to dial code ("+91"), once parseCountryCodeJSON has run.
     */
    public HashMap<String, String> getHashmapCountryCode() {
        return hashmapCountryCode;
    }

    private String readAsset() throws IOException {
        InputStream input = context.getAssets().open(ASSET_NAME);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
