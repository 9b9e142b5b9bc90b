/*
 * Adapter for the country code pickers: each row shows the name and dial code of the list entry at
 * the same position. Rows are inflated once and then recycled, with their two text views kept in a
 * holder on the row's tag, so scrolling only rebinds text.
 */
package com.brarano.avmessage.Signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarano.avmessage.Model.CountryCodeModal;
import com.brarano.avmessage.R;

import java.util.ArrayList;

/**
 * Rows of the country code pickers: the country name and its dial code. Row i is entry i of the
 * list the caller holds, so a picked position indexes that same list.
 */
public class CountryCodeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<CountryCodeModal> countryCodeList;

    public CountryCodeAdapter(Context context, ArrayList<CountryCodeModal> countryCodeList) {
        this.inflater = LayoutInflater.from(context);
        // List is kept, not copied, so changes made by the caller show on the next redraw.
        this.countryCodeList = countryCodeList;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty picker rather than failing.
        return countryCodeList == null ? 0 : countryCodeList.size();
    }

    @Override
    public CountryCodeModal getItem(int position) {
        return countryCodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, since entries have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the list view
            // attaches the row.
            convertView = inflater.inflate(R.layout.item_country_code, parent, false);
            holder = new ViewHolder();
            holder.txtCountryName = convertView.findViewById(R.id.txtCountryName);
            holder.txtCountryDialCode = convertView.findViewById(R.id.txtCountryDialCode);
            convertView.setTag(holder);
        } else {
            // Recycled rows always come from this adapter, so their tag is the holder set when
            // they were inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        CountryCodeModal countryCode = getItem(position);
        holder.txtCountryName.setText(countryCode.getCountryName());
        holder.txtCountryDialCode.setText(countryCode.getCountryDialCode());
        return convertView;
    }

    private static class ViewHolder {
        TextView txtCountryName;
        TextView txtCountryDialCode;
    }
}
