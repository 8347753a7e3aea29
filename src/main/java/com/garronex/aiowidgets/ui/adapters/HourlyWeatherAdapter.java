/*
 * List adapter showing one row per hourly forecast entry, with an hour label, a day or night
 * background and icon, a condition text and one value chosen by the current mode. The constructor
 * converts the four boundary times into epoch milliseconds in the given zone once, and getView
 * compares each row's hour against them to decide night. Entries are appended with addWeather and
 * dropped with clear; setMode switches the shown value for every row and redraws. Rows are not
 * clickable, since every item reports itself disabled.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.ui.views.AioTextView;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.weather.format.WeatherIconMapper;
import com.garronex.aiowidgets.weather.format.WeatherValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HourlyWeatherAdapter extends BaseAdapter {

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    private final LayoutInflater inflater;
    /**
     * Raw list holding HourlyWeather entries in the order added; getWeather casts them back.
     */
    private final ArrayList weathers;
    private final TimeZone timeZone;
    private final int tempUnit;
    private final int windUnit;
    private final int precipUnit;
    /**
     * Boundary times in epoch milliseconds, or Long.MIN_VALUE when the matching input was missing;
     * the night test in getView relies on that marker to skip comparisons.
     */
    private final long nightEnd;
    private final long nightStart;
    private final long dayStart;
    private final long dayEnd;
    private final short iconStyle;
    /**
     * Index of the value shown in each row, in the same order as the DetailSpinnerAdapter entries:
     * 0 temperature, 1 feels-like, 2 cloudiness, 3 wind, 4 humidity, 5 precipitation. Starts at 0.
     */
    private int selectedMode;

    public HourlyWeatherAdapter(Context context, TimeZone timeZone, int tempUnit, int windUnit, int precipUnit, long nightEnd, long nightStart, long dayStart, long dayEnd, short iconStyle) {
        inflater = LayoutInflater.from(context);
        weathers = new ArrayList<>();

        this.timeZone = timeZone;
        this.tempUnit = tempUnit;
        this.windUnit = windUnit;
        this.precipUnit = precipUnit;

        this.nightEnd = nightEnd == Long.MIN_VALUE ? Long.MIN_VALUE : DateLongConverter.toCalendarMinute(nightEnd, timeZone).getTimeInMillis();
        this.nightStart = nightStart == Long.MIN_VALUE ? Long.MIN_VALUE : DateLongConverter.toCalendarMinute(nightStart, timeZone).getTimeInMillis();
        this.dayStart = dayStart == Long.MIN_VALUE ? Long.MIN_VALUE : DateLongConverter.toCalendarMinute(dayStart, timeZone).getTimeInMillis();
        this.dayEnd = dayEnd == Long.MIN_VALUE ? Long.MIN_VALUE : DateLongConverter.toCalendarMinute(dayEnd, timeZone).getTimeInMillis();

        this.iconStyle = iconStyle;
    }

    public final void addWeather(HourlyWeather weather) {
        weathers.add(weather);
    }

    public final void clear() {
        weathers.clear();
    }

    public final HourlyWeather getWeather(int position) {
        if (position >= 0 && position < weathers.size())
            return (HourlyWeather) weathers.get(position);
        return null;
    }

    /**
     * Redraws only on a real change, since notifyDataSetChanged rebinds every visible row.
     */
    public final void setMode(int mode) {
        if (selectedMode != mode) {
            selectedMode = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return weathers.size();
    }

    @Override
    public Object getItem(int i) {
        return getWeather(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        final HourlyWeather weather = getWeather(i);
        // An out-of-range position yields a blank HourlyWeather so the row still binds.
        final HourlyWeather data = weather != null ? weather : new HourlyWeather();

        ImageView iconView = null;
        TextView statusView = null;
        AioTextView hourView = null;
        AioTextView ampmView = null;
        AioTextView tempView = null;

        // Child views are cached as keyed tags on the row, so a recycled row skips findViewById; a
        // freshly inflated row has no tags and gets them below.
        if (view == null) {
            view = inflater.inflate(R.layout.list_weather_details_entry, viewGroup, false);
        } else {
            iconView = (ImageView) view.getTag(R.id.detail_icon);
            statusView = (TextView) view.getTag(R.id.detail_status);
            hourView = (AioTextView) view.getTag(R.id.detail_hour);
            ampmView = (AioTextView) view.getTag(R.id.detail_ampm);
            tempView = (AioTextView) view.getTag(R.id.details_temp);
        }

        if (iconView == null) {
            iconView = (ImageView) view.findViewById(R.id.detail_icon);
            view.setTag(R.id.detail_icon, iconView);
        }
        if (statusView == null) {
            statusView = (TextView) view.findViewById(R.id.detail_status);
            view.setTag(R.id.detail_status, statusView);
        }
        if (hourView == null) {
            hourView = (AioTextView) view.findViewById(R.id.detail_hour);
            view.setTag(R.id.detail_hour, hourView);
        }
        if (ampmView == null) {
            ampmView = (AioTextView) view.findViewById(R.id.detail_ampm);
            view.setTag(R.id.detail_ampm, ampmView);
        }
        if (tempView == null) {
            tempView = (AioTextView) view.findViewById(R.id.details_temp);
            view.setTag(R.id.details_temp, tempView);
        }

        // start is the row's hour as epoch milliseconds in the adapter's zone, startRound rounds
        // it down to a whole hour of epoch time, and end is one hour later; an hour starting at
        // 21:00 ends at 22:00.
        final long start = DateLongConverter.toCalendarHour(data.getTime(), timeZone).getTimeInMillis();
        final long startRound = start - start % DateUtils.HOUR_IN_MILLIS;
        final long end = start + DateUtils.HOUR_IN_MILLIS;

        // Decide whether this hour falls into the night
        boolean night;
        // Night when the hour ends before nightEnd; or, with no day bounds, starts after
        // nightStart; or, with both day bounds, starts after nightStart and ends before dayStart,
        // or starts after dayEnd. For nightEnd 06:00 and nightStart 20:00 with no day bounds, the
        // 04:00 hour ends at 05:00 and is night, the 05:00 hour ends exactly at 06:00 and is day,
        // and the 21:00 hour is night. A missing nightEnd or nightStart always gives day.
        if (nightEnd == Long.MIN_VALUE || nightStart == Long.MIN_VALUE) {
            night = false;
        } else if (end < nightEnd) {
            night = true;
        } else if (dayStart == Long.MIN_VALUE && dayEnd == Long.MIN_VALUE && startRound > nightStart) {
            night = true;
        } else if (dayStart != Long.MIN_VALUE && dayEnd != Long.MIN_VALUE && (startRound > nightStart && end < dayStart || startRound > dayEnd)) {
            night = true;
        } else {
            night = false;
        }

        view.setBackgroundResource(night ? R.drawable.bg_mad_night : R.drawable.bg_mad_day);

        // The configured icon style is used only for night rows; day rows always use style 0.
        iconView.setImageResource(WeatherIconMapper.getIconRes(
                data.getConditionCode(),
                night ? iconStyle : (short) 0,
                true));
        statusView.setText(WeatherIconMapper.getStatusStringRes(
                data.getConditionCode(),
                night));

        // Each mode sets both the formatted value and its matching small icon, so the two always
        // change together; unknown modes fall back to temperature.
        switch (selectedMode) {
            case 1:
                tempView.setText(WeatherValueFormatter.formatFeelsLike(
                        tempView.getResources(),
                        data.getTemp(),
                        data.getWindSpeed(),
                        data.getHumidity(),
                        tempUnit));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_weather_small, 0, 0, 0);
                break;
            case 2:
                tempView.setText(WeatherValueFormatter.formatPercent(tempView.getResources(), data.getCloudiness()));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloudiness_small, 0, 0, 0);
                break;
            case 3:
                tempView.setText(WeatherValueFormatter.formatWindSpeed(tempView.getResources(), data.getWindSpeed(), windUnit));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wind_small, 0, 0, 0);
                break;
            case 4:
                tempView.setText(WeatherValueFormatter.formatPercent(tempView.getResources(), data.getHumidity()));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_small, 0, 0, 0);
                break;
            case 5:
                tempView.setText(WeatherValueFormatter.formatPrecipitation(tempView.getResources(), data.getPrecipitation(), precipUnit));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_precipitation_small, 0, 0, 0);
                break;
            case 0:
            default:
                tempView.setText(WeatherValueFormatter.formatTemp(tempView.getResources(), data.getTemp(), tempUnit));
                tempView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_weather_plain_small, 0, 0, 0);
                break;
        }

        final Date date = new Date(start);
        final Locale locale = LocaleUtils.getDefaultLocale();
        SimpleDateFormat format;
        // In 24-hour mode the hour prints as 0 to 23 with a literal h suffix; otherwise as 1 to 12
        // with the locale's am or pm marker, lowercased with US rules, so 21:00 shows as 9 and pm
        // in an English locale. Both formats use the adapter's zone so the label agrees with the
        // night test.
        if (DateFormat.is24HourFormat(hourView.getContext())) {
            format = new SimpleDateFormat("H", locale);
            format.setTimeZone(timeZone);
            hourView.setText(format.format(date));
            ampmView.setText("h");
        } else {
            format = new SimpleDateFormat("h", locale);
            format.setTimeZone(timeZone);
            hourView.setText(format.format(date));
            format = new SimpleDateFormat("a", locale);
            format.setTimeZone(timeZone);
            ampmView.setText(format.format(date).toLowerCase(Locale.US));
        }

        return view;
    }
}
