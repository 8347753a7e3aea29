/*
 * Lists every icon in ActiveLocationsTable.locationIcons with the matching name from the
 * list_weaz_locs_icons string array, one row per index. The two arrays are paired by position, so
 * the constructor rejects them when their lengths differ. getItem wraps a row in an IconEntry
 * whose type is the row index, and getItemId returns the icon's resource id.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.tables.ActiveLocationsTable;

public final class LocationIconAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] names;

    @Override
    public Object getItem(int position) {
        return getIconEntry(position);
    }

    @Override
    public final int getCount() {
        return ActiveLocationsTable.locationIcons.length;
    }

    /**
     * Gives null outside the array or past Short.MAX_VALUE, because the index is stored as a
     * short. Example: position 3 gives the icon at index 3 with type 3.
     */
    public final IconEntry getIconEntry(int position) {
        IconEntry entry;
        if (position < 0
                || position >= ActiveLocationsTable.locationIcons.length
                || position > Short.MAX_VALUE) {
            entry = null;
        } else {
            entry = new IconEntry(ActiveLocationsTable.locationIcons[position], (short) position);
        }

        return entry;
    }

    @Override
    public long getItemId(int position) {
        // The resource id itself serves as the item id; there is no range check here, so the
        // position must be within the array.
        return ActiveLocationsTable.locationIcons[position];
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

    public LocationIconAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // Need to ensure these two resources have the same length.
        names = context.getResources().getStringArray(R.array.list_weaz_locs_icons);
        // Checked once here so that getView can index both arrays with the same position.
        if (names.length != ActiveLocationsTable.locationIcons.length) {
            throw new IndexOutOfBoundsException("The size of names array and the size of icons " +
                    "array must be identical.");
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView title = null;
        ImageView icon = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_icon_list_entry, parent, false);
        } else {
            title = (TextView) convertView.getTag(R.id.list_title);
            icon = (ImageView) convertView.getTag(R.id.list_icon);
        }

        if (title == null) {
            title = (TextView) convertView.findViewById(R.id.list_title);
            convertView.setTag(R.id.list_title, title);
        }

        if (icon == null) {
            icon = (ImageView) convertView.findViewById(R.id.list_icon);
            convertView.setTag(R.id.list_icon, icon);
        }

        // Both arrays are indexed by the same position; the list only asks for positions below
        // getCount, their shared length.
        icon.setImageResource(ActiveLocationsTable.locationIcons[position]);
        title.setText(names[position]);

        return convertView;
    }
}
