/*
 * Adapts preference headers to a two-type list: category headers render as the framework category
 * row and stay disabled, the others as two-line rows whose summary line hides when empty.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Preference headers list: a header with neither fragment nor intent is a category row (type 0),
 * any other header a clickable row (type 1) with its title and summary.
 */
public final class HeaderListAdapter extends ArrayAdapter<PreferenceActivity.Header> {

    private final LayoutInflater inflater;

    public HeaderListAdapter(Context context, List headers) {
        // Resource 0 because getView inflates its own layouts.
        super(context, 0, headers);
        inflater = LayoutInflater.from(context);
    }

    public static int getHeaderType(PreferenceActivity.Header header) {
        return (header.fragment == null && header.intent == null) ? 0 : 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return getHeaderType(getItem(position));
    }

    @Override
    public final int getViewTypeCount() {
        // Must count the distinct values getHeaderType returns, 0 and 1, or the list recycles
        // views of the wrong layout.
        return 2;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Category rows are disabled, so not every item is enabled.
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final PreferenceActivity.Header header = getItem(position);
        final int type = getHeaderType(header);
        View view = convertView;
        // A convertView comes back only for its own type, so it already has the layout chosen
        // here.
        if (view == null) {
            view = inflater.inflate(type == 0 ? android.R.layout.preference_category
                    : android.R.layout.simple_list_item_2, parent, false);
        }

        // The root of the category layout is cast to TextView and gets the title directly; other
        // rows fill text1 and text2.
        if (type == 0) {
            ((TextView) view).setText(header.getTitle(getContext().getResources()));
        } else {
            ((TextView) view.findViewById(android.R.id.text1)).setText(header.getTitle(getContext().getResources()));
            final CharSequence summary = header.getSummary(getContext().getResources());
            final TextView summaryView = (TextView) view.findViewById(android.R.id.text2);
            summaryView.setText(summary);
            // An empty or null summary hides the second line so the title stands alone.
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}
