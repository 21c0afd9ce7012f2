/*
 * Shows account entries as list rows, each with a label, the account name, an icon and a check box
 * for the entry's selection state. It keeps the last list given to setData so callers can read the
 * selections back.
 */
package com.dravevia.bithdayapp.view.utils.acoounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevia.R;

import java.util.List;

/**
 * An adapter for data for a list of accounts.
 */
@SuppressLint("NewApi")
public class AccountListAdapter extends ArrayAdapter<AccountListEntry> {
    private final LayoutInflater mInflater;

    private List<AccountListEntry> data;

    public AccountListAdapter(Context context) {
        // No row layout is passed because getView inflates its own.
        super(context, -1);

        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Populate new items in the list.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused, so every field below is rebound each time to avoid showing
        // another entry's values.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.account_list_entry, parent, false);
        } else {
            view = convertView;
        }

        AccountListEntry item = getItem(position);

        ((TextView)view.findViewById(R.id.account_list_text)).setText(item.getLabel());
        ((TextView)view.findViewById(R.id.account_list_subtext)).setText(item.getAccount().name);

        ((ImageView)view.findViewById(R.id.account_list_icon)).setImageDrawable(item.getIcon());

        ((CheckBox)view.findViewById(R.id.account_list_cbox)).setChecked(item.isSelected());

        return view;
    }

    /**
     * Set the data, replacing any existing data.
     */
    public void setData(List<AccountListEntry> data) {
        clear();
        // A null list only empties the rows, and getData keeps returning the previously set list.
        if (data != null) {
            addAll(data);

            // The same list object is kept, so selection changes made on its entries are visible
            // through getData.
            this.data = data;
        }
    }

    public List<AccountListEntry> getData() {
        return data;
    }
}
