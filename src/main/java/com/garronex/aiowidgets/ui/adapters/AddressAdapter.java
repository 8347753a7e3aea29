/*
 * Shows a list of android.location.Address objects, one row per address, with a title and summary
 * built by AddressFormatter.describeAddress. The adapter owns its own ArrayList: setAddresses
 * copies the given list into it, and clear empties it and notifies observers. Each row view keeps
 * its two TextViews as view tags keyed by their ids, so a recycled row skips findViewById.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.AddressFormatter;
import com.garronex.aiowidgets.locale.LocationLabels;

import java.util.ArrayList;

public final class AddressAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Resources resources;

    private final ArrayList addresses;

    /**
     * Get the {@link android.location.Address} object at the given position.
     * @param position The position in the list.
     * @return The {@link android.location.Address} or null if it wasn't found.
     */
    public final Address getAddress(int position) {
        Address address;

        // Out-of-range positions give null instead of throwing, and getView then leaves the row's
        // texts as they are.
        if (position < 0 || position >= addresses.size()) {
            address = null;
        } else {
            address = (Address) addresses.get(position);
        }

        return address;
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public final int getCount() {
        return addresses.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the address, so a row's id changes when the list contents
        // change.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    /**
     * Replaces the contents in place, keeping the same list object. It does not call
     * notifyDataSetChanged, so callers must do so to refresh the view.
     */
    public final AddressAdapter setAddresses(ArrayList addresses) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
        return this;
    }

    /**
     * Create an AddressAdapter using the given context.
     * @param context The context to use.
     */
    public AddressAdapter(Context context) {
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        addresses = new ArrayList();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView title = null, summary = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_weather_addresses_entry, parent, false);
        } else {
            // A recycled view carries the TextViews tagged when it was first bound; if a tag is
            // missing, the lookups below find the view and store the tag.
            title = (TextView) convertView.getTag(R.id.list_title);
            summary = (TextView) convertView.getTag(R.id.list_summary);
        }

        if (title == null) {
            title = (TextView) convertView.findViewById(R.id.list_title);
            convertView.setTag(R.id.list_title, title);
        }

        if (summary == null) {
            summary = (TextView) convertView.findViewById(R.id.list_summary);
            convertView.setTag(R.id.list_summary, summary);
        }

        Address address = getAddress(position);
        if (address != null) {
            // describeAddress turns the address into a LocationLabels whose title and summary fill
            // this row.
            LocationLabels labels = AddressFormatter.describeAddress(resources, null, address);
            title.setText(labels.getTitle());
            summary.setText(labels.getSummary());
        }

        return convertView;
    }

    public final void clear() {
        addresses.clear();
        notifyDataSetChanged();
    }
}
