/*
 * Holds moon phases for a ListView: the owner fills it with addPhase or empties it with clear, and
 * the list then calls getCount and getView for one row per phase. Each row shows the phase icon
 * and name from MoonPhaseHelper and the phase time printed as a full day in the zone given at
 * construction. One SimpleDateFormat serves every row. All rows report themselves disabled, so
 * taps on them do nothing.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.location.weather.MoonPhase;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.weather.format.MoonPhaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Moon phase rows: phase icon, phase name and the day it starts, in the forecast's zone. Rows
 * are display-only.
 */
public final class MoonPhaseAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<MoonPhase> phases = new ArrayList<>();
    private final TimeZone timeZone;
    /**
     * Built once from a string resource pattern and the default locale, with its zone set to
     * timeZone so the printed day matches the zone used for the calendar conversion.
     */
    private final SimpleDateFormat format;

    public MoonPhaseAdapter(Activity activity, TimeZone timeZone) {
        inflater = LayoutInflater.from(activity);
        this.timeZone = timeZone;
        format = new SimpleDateFormat(activity.getString(R.string.info_weaz_fcast_tit_day_format_full), LocaleUtils.getDefaultLocale());
        format.setTimeZone(timeZone);
    }

    /**
     * The list redraws only after notifyDataSetChanged, which neither addPhase nor clear calls.
     */
    public final void addPhase(MoonPhase phase) {
        phases.add(phase);
    }

    public final void clear() {
        phases.clear();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    @Override
    public final int getCount() {
        return phases.size();
    }

    @Override
    public final Object getItem(int i) {
        return phases.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids change when phases are cleared and added again.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and every field is overwritten below, so nothing from its
        // previous phase remains.
        if (view == null) {
            view = inflater.inflate(R.layout.list_weather_addresses_entry, viewGroup, false);
        }
        final MoonPhase phase = phases.get(i);
        ((ImageView) view.findViewById(R.id.list_icon)).setImageResource(MoonPhaseHelper.getMoonPhaseIconRes(phase.getPhase(), false));
        ((TextView) view.findViewById(R.id.list_title)).setText(MoonPhaseHelper.getMoonPhaseNameRes(phase.getPhase()));
        ((TextView) view.findViewById(R.id.list_summary)).setText(StringUtils.capitalizeWords(
                format.format(DateLongConverter.toCalendarDate(phase.getTime(), timeZone).getTime())));
        return view;
    }
}
