package com.garronex.aiowidgets.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.utils.text.StringCleaner;
import com.garronex.aiowidgets.utils.DateHelper;
import com.garronex.aiowidgets.utils.WeatherFormatter;
import com.garronex.aiowidgets.location.weather.DailyWeather;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Displays a forecast for a day, with a different background when checked.
 * */

public final class WeatherSelectorItem extends RelativeLayout
{
    /**
     * Each reference stays null if the inflated layout lacks its id, and every setter checks for
     * null before use.
     */
    private AioImageView iconView = null;
    private AioTextView minView = null, maxView = null;
    private AioTextView dateView = null;

    /**
     * Starts false, so init applies the unchecked background.
     */
    private boolean checked;


    /**
     * Defines this layout's background depending on the current #checked field.
     * */

    private void updateBackground()
    {
        if(checked)
        {
            setBackgroundResource(R.drawable.pg_weaz_select_background_checked);
        }

        else
        {
            setBackgroundResource(R.drawable.pg_weaz_select_background);
        }
    }


    /**
     * Sets this item's date in the given time zone, or the "no date" text if the time is not positive.
     * */

    private void setDate(final long epochTime, final String zoneId)
    {
        if(dateView != null)
        {
            // did we get it ?
            if(epochTime > 0)
            {
                final Locale locale = Locale.getDefault();

                // define a date format for our current locale, read resource for more information about its actual format
                final SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.info_weaz_fcast_tit_day_format), locale == null ? Locale.US : locale);

                // fall back to the default time zone
                final TimeZone timeZone = (zoneId == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneId);

                // Formatter and calendar share one zone, so the shown day is the forecast
                // location's: an instant at 23:00 UTC shows the next day in a UTC+2 zone. An
                // unknown id gives GMT from TimeZone.getTimeZone; only null uses the device zone.
                sdf.setTimeZone(timeZone);

                // now set it as the text output
                dateView.setText(StringCleaner.clean(sdf.format(DateHelper.toCalendar(epochTime, timeZone).getTime())));
            }

            else
            {
                // Any time of 0 or less, including the 0 passed for a null day, shows the "no
                // date" text.
                dateView.setText(R.string.info_weaz_fcast_no_date);
            }
        }
    }


    /**
     * Inflates the layout and keeps references to its views.
     * */

    private void init(Context context)
    {
        // Inflating with this as root adds the children directly, and it must precede the lookups
        // below.
        LayoutInflater.from(context).inflate(R.layout.view_weather_selector_item, this);

        // update background based on its current checked status
        updateBackground();

        View v = findViewById(R.id.weather_selector_item_icon);

        if (v != null)
        {
            // The cast throws if the layout puts another view type under this id.
            iconView = (AioImageView) v;
        }

        v = findViewById(R.id.weather_selector_item_date);

        if (v != null)
        {
            dateView = (AioTextView) v;
        }

        v = findViewById(R.id.weather_selector_item_min);

        if (v != null)
        {
            minView = (AioTextView) v;
        }

        v = findViewById(R.id.weather_selector_item_max);

        if (v != null)
        {
            maxView = (AioTextView) v;
        }
    }


    /**
     * Sets a temperature text in the given units, or the "no temperature" text for -32768.
     * */

    private static void setTemperature(final AioTextView view, short temperature, int units)
    {
        if(view != null)
        {
            // -32768 means no temperature
            if(temperature != -32768)
            {
                // -32768 is Short.MIN_VALUE, used as the missing marker, so it is never formatted
                // as a real temperature.
                view.setText(WeatherFormatter.formatTemperature(view.getResources(), temperature, units));
            }

            else
            {
                view.setText(R.string.info_weaz_fcast_no_temp);
            }
        }
    }


    /**
     * Sets the icon resource for this item.
     * */

    private void setIcon(short condition)
    {
        if(iconView != null)
        {
            iconView.setImage(WeatherFormatter.getIconResource(condition, (short) 0, true));
        }
    }


    /**
     * Sets the minimal temperature value for the associated DailyWeather object.
     *
     * */

    private void setMinTemp(short min, int units)
    {
        setTemperature(minView, min, units);
    }


    /**
     * Sets the maximal temperature value for the associated DailyWeather object.
     *
     * */

    private void setMaxTemp(short max, int units)
    {
        setTemperature(maxView, max, units);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorItem(Context context)
    {
        super(context);

        init(context);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }


    /**
     * {@inheritDoc}
     * */

    public WeatherSelectorItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }


    /**
     * Binds this item's views to a DailyWeather, using the given time zone for the date and the given units for the temperatures.
     * */

    public final void bind(final DailyWeather day, final String zoneId, int mode)
    {
        // restore the children if a detach removed them
        if(getChildCount() == 0)
        {
            init(getContext());
        }
        // a null day shows empty values
        if(day == null)
        {
            // no date
            setDate(0, null);

            setIcon((short) 0);

            // -32768 represents no temperature
            setMinTemp((short) -32768, mode);

            // -32768 represents no temperature
            setMaxTemp((short) -32768, mode);
        }

        else
        {
            // The zone id affects only the date; mode is passed as the units for both
            // temperatures.
            setDate(day.getTime(), zoneId);

            setIcon(day.getCondition());

            setMinTemp(day.getMinTemperature(), mode);

            setMaxTemp(day.getMaxTemperature(), mode);
        }
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // restore the children if a detach removed them
        if(getChildCount() == 0)
        {
            init(getContext());
        }
    }


    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // drop the view references
        dateView = null;

        iconView = null;

        minView = null;

        maxView = null;

        // The background is redrawn here, so it matches the cleared state and a later
        // setChecked(true) applies the checked background again.
        checked = false;

        updateBackground();

        // init runs again on attach or bind, which restores the child views and their references.
        removeAllViews();
    }


    /**
     * Displays this item as selected if given true by changing its background.
     * */

    public final void setChecked(boolean checked)
    {
        // only update when the state changes
        if(this.checked != checked)
        {
            this.checked = checked;

            // update appearance according to the new state
            updateBackground();
        }
    }
}
