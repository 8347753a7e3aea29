/*
 * Spinner adapter listing six fixed detail choices, each a title string with a small leading icon;
 * each item is simply its own position, so the selected index can be used directly as a mode
 * number.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garronex.aiowidgets.R;

public final class DetailSpinnerAdapter extends BaseAdapter {

    /**
     * Parallel to ICON_RES_IDS: index i of both arrays describes item i, and both must hold as
     * many entries as getCount returns.
     */
    private static final int[] TITLE_RES_IDS = new int[]{
            R.string.info_weaz_fcast_title_temperature,
            R.string.info_weaz_fcast_title_feeltemp,
            R.string.info_weaz_fcast_title_cloudiness,
            R.string.info_weaz_fcast_title_wind,
            R.string.info_weaz_fcast_title_humidity,
            R.string.info_weaz_fcast_title_precipitation
    };
    private static final int[] ICON_RES_IDS = new int[]{
            R.drawable.ic_weather_plain_small,
            R.drawable.ic_weather_small,
            R.drawable.ic_cloudiness_small,
            R.drawable.ic_wind_small,
            R.drawable.ic_humidity_small,
            R.drawable.ic_precipitation_small
    };
    private final LayoutInflater inflater;

    public DetailSpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Returns the position boxed; the adapter has no separate item data.
     */
    public final Integer getItemAt(int position) {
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

    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {
        return bindView(position, view, parent);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        return bindView(position, view, parent);
    }

    /**
     * Shared by the closed spinner and its drop-down, so both show the same label. A recycled view
     * is reused only when it is a TextView; otherwise the row layout is inflated and its root cast
     * to TextView. Positions outside 0 to 5 keep whatever text and icon the view already had.
     */
    private View bindView(int position, View view, ViewGroup parent) {
        TextView label;
        if (view != null && view instanceof TextView) {
            label = (TextView) view;
        } else {
            label = (TextView) inflater.inflate(R.layout.list_weather_details_spinner, parent, false);
        }
        if (position >= 0) {
            if (position < 6)
                label.setText(TITLE_RES_IDS[position]);
            if (position < 6)
                label.setCompoundDrawablesWithIntrinsicBounds(ICON_RES_IDS[position], 0, 0, 0);
        }
        return label;
    }
}
