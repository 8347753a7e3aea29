/*
 * Builds the RemoteViews for a system information widget showing uptime, load, CPU frequency, RAM
 * use and battery level, and a preview bitmap of the same widget_system layout filled with fixed
 * sample values. Every title and value is drawn as text into a bitmap by renderTextBitmap and set
 * on an ImageView, using the typeface from FontLoader. Both entry points compute the text colors,
 * the text effect from prefs.getMode() and the typeface once, then pass them to one helper per
 * stat. buildSystemViews returns null when Resources is missing; renderSystemBitmap also returns
 * null when the inflater is missing.
 */
package com.garronex.aiowidgets.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

/**
 * Stateless helper; the text and background drawing helpers it calls come from WidgetRenderUtils.
 */
public final class SystemWidgets extends WidgetRenderUtils {

    /**
     * Expects values the caller has already measured: uptime in milliseconds, load as a
     * percentage, CPU frequency in kHz, RAM total and free in one matching unit, and battery as a
     * percentage or Integer.MIN_VALUE when unknown. Each setter below handles out-of-range input
     * for its own stat.
     */
    public static RemoteViews buildSystemViews(Context context,
                                               WidgetPrefs prefs,
                                               long uptime,
                                               float systemLoad,
                                               int cpuFreqKhz,
                                               long ramTotal,
                                               long ramFree,
                                               int batteryLevel) {

        Resources resources = context.getResources();

        if (resources == null) {
            return null;
        }

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_system);

        int textColor = resources.getColor(R.color.aio_widget_textcolor_white);
        int textShadowColor = resources.getColor(R.color.aio_foreground_shadow);
        // The third color passed to every renderTextBitmap call depends on prefs.getUnit(),
        // through getTextColorOnDark.
        int colorOnDark = getTextColorOnDark(resources, prefs.getUnit());
        short textEffect = prefs.getMode();
        Typeface typeface = FontLoader.getTypeface(context);

        setWidgetBackground(remoteViews, getBackgroundDrawable(prefs.getFormat()));

        setUptimeViews(context, remoteViews, uptime,
                textColor, textShadowColor, colorOnDark, textEffect, typeface);

        setLoadViews(context, remoteViews, systemLoad,
                textColor, textShadowColor, colorOnDark, textEffect, typeface);

        setCpuViews(context, remoteViews, cpuFreqKhz,
                textColor, textShadowColor, colorOnDark, textEffect, typeface);

        setRamViews(context, remoteViews, ramTotal, ramFree,
                textColor, textShadowColor, colorOnDark, textEffect, typeface);

        setBatteryViews(context, remoteViews, batteryLevel,
                textColor, textShadowColor, colorOnDark, textEffect, typeface);

        return remoteViews;

    }

    /**
     * Uses the same color, effect and typeface setup as buildSystemViews but works on real
     * inflated views. The draw*Labels helpers write sample values instead of live data. parentView
     * only supplies layout parameters, because attachToRoot is false.
     */
    public static Bitmap renderSystemBitmap(Context context,
                                            WidgetPrefs prefs,
                                            ViewGroup parentView) {

        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return null;
        }

        ViewGroup layout =
                (ViewGroup)inflater.inflate(R.layout.widget_system, parentView, false);

        int textColor = resources.getColor(R.color.aio_widget_textcolor_white);
        int textShadowColor = resources.getColor(R.color.aio_foreground_shadow);
        int colorOnDark = getTextColorOnDark(resources, prefs.getUnit());
        short textEffect = prefs.getMode();
        Typeface typeface = FontLoader.getTypeface(context);

        setWidgetBackgroundView(layout, getBackgroundDrawable(prefs.getFormat()));

        drawUptimeLabels(context, layout, textColor, textShadowColor,
                colorOnDark, textEffect, typeface);

        drawLoadLabels(context, layout, textColor, textShadowColor,
                colorOnDark, textEffect, typeface);

        drawCpuLabels(context, layout, textColor, textShadowColor,
                colorOnDark, textEffect, typeface);

        drawRamLabels(context, layout, textColor, textShadowColor,
                colorOnDark, textEffect, typeface);

        drawBatteryLabels(context, layout, textColor, textShadowColor,
                colorOnDark, textEffect, typeface);

        // Render view to bitmap
        Bitmap viewBitmap = captureViewBitmap(context, layout, 360.0f, 150.0f, true);

        // Runs after the bitmap has been captured at the 360 by 150 size above, a 2.4 to 1 ratio,
        // so detaching the children does not affect the result.
        layout.removeAllViews();

        return viewBitmap;

    }

    ///////////////////////////////////////////////////////////////////////////
    // Uptime
    //
    @SuppressLint("DefaultLocale")
    private static void setUptimeViews(Context context, RemoteViews remoteViews, long uptimeMs,
            int textColor, int textShadowColor, int colorOnDark, short textEffect, Typeface typeface) {

        // Splits milliseconds into days, hours and minutes by integer division. For 93,780,000 ms,
        // totalMinutes is 1563 and uptimeMinutes is 3; totalHours is (1563 - 3) / 60 = 26, so days
        // is 1 and uptimeHours is 2.
        long totalMinutes = uptimeMs / (long)60000, totalHours, days;
        long uptimeMinutes = totalMinutes % (long)60;
        totalHours = totalMinutes - uptimeMinutes;
        totalHours /= (long)60;
        days = totalHours / (long)24;
        long uptimeHours = totalHours % (long)24;

        remoteViews.setImageViewBitmap(R.id.widget_uptime_title,
                renderTextBitmap(context, context.getString(R.string.widget_system_uptime), textColor,
                        textShadowColor, colorOnDark, textEffect, typeface, 11.0f,
                        1.1f, true));

        // With at least one day, the value reads days.hours:minutes, so the example above prints
        // "1.02:03". Below a day the days field is dropped: 5,400,000 ms is 90 minutes and prints
        // "1:30". The %02d fields pad to two digits.
        if (days > 0) {
            remoteViews.setImageViewBitmap(R.id.widget_uptime,
                    renderTextBitmap(context, String.format("%d.%02d:%02d", days, uptimeHours,
                                    uptimeMinutes), textColor, textShadowColor, colorOnDark,
                            textEffect, typeface, 11.0f, 1.2f, false));
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_uptime,
                    renderTextBitmap(context, String.format("%d:%02d", uptimeHours,
                                    uptimeMinutes), textColor, textShadowColor, colorOnDark,
                            textEffect, typeface, 11.0f, 1.2f, false));
        }

        remoteViews.setViewVisibility(R.id.widget_uptime, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_uptime_title, View.VISIBLE);

    }

    ///////////////////////////////////////////////////////////////////////////
    // Load
    //
    @SuppressLint("DefaultLocale")
    private static void setLoadViews(Context context, RemoteViews remoteViews, float systemLoad,
            int textColor, int textShadowColor, int colorOnDark, short textEffect, Typeface typeface) {

        // If Resources is null, the method returns before adding any action, so the load views get
        // no bitmap and no visibility change.
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        remoteViews.setImageViewBitmap(R.id.widget_system_load_title,
                renderTextBitmap(context, resources.getString(R.string.widget_system_load),
                        textColor, textShadowColor, colorOnDark, textEffect, typeface,
                        11.0f, 1.1f, true));

        // 100 or more is capped to "100 %". From 0 up to 100 the value is rounded by %.0f, so 42.4
        // gives "42 %" and 99.6 gives "100 %". A negative value shows not_available in the dark
        // foreground color. NaN fails both comparisons and also reaches not_available.
        if (systemLoad >= 100) {
            remoteViews.setImageViewBitmap(R.id.widget_system_load,
                    renderTextBitmap(context, "100 %", textColor,
                            textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, true));
        } else if (systemLoad >= 0) {
            remoteViews.setImageViewBitmap(R.id.widget_system_load,
                    renderTextBitmap(context, String.format("%.0f", systemLoad) + " %",
                            textColor, textShadowColor, colorOnDark,
                            textEffect, typeface, 11.0f, 1.2f, true));
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_system_load,
                    renderTextBitmap(context, resources.getString(R.string.not_available),
                            resources.getColor(R.color.aio_foreground_widget_dark),
                            textShadowColor, colorOnDark,
                            textEffect, typeface, 11.0f, 1.2f, false));
        }

        remoteViews.setViewVisibility(R.id.widget_system_load, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_system_load_title, View.VISIBLE);

    }

    ///////////////////////////////////////////////////////////////////////////
    // CPU
    //
    @SuppressLint("DefaultLocale")
    private static void setCpuViews(Context context, RemoteViews remoteViews, int cpuFreqKhz,
            int textColor, int textShadowColor, int colorOnDark, short textEffect, Typeface typeface) {

        // At 1,000,000 kHz or more the value is shown in GHz with one decimal, so 1,500,000 gives
        // "1.5 Ghz". Below that it is whole MHz, and integer division truncates, so 999,999 gives
        // "999 Mhz". There is no not-available case, and 0 prints "0 Mhz".
        String freq;
        if (cpuFreqKhz >= 1000000) {
            freq = String.format("%.1f Ghz", (double)cpuFreqKhz / 1e6);
        } else {
            freq = String.format("%d Mhz", cpuFreqKhz / 1000);
        }

        remoteViews.setImageViewBitmap(R.id.widget_cpu_freq_title,
                renderTextBitmap(context, context.getString(R.string.widget_system_cpu), textColor,
                        textShadowColor, colorOnDark, textEffect, typeface, 11.0f,
                        1.1f, true));

        remoteViews.setImageViewBitmap(R.id.widget_cpu_freq,
                renderTextBitmap(context, freq, textColor, textShadowColor, colorOnDark,
                        textEffect, typeface, 11.0f, 1.2f, true));

        remoteViews.setViewVisibility(R.id.widget_cpu_freq, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_cpu_freq_title, View.VISIBLE);

    }

    ///////////////////////////////////////////////////////////////////////////
    // RAM
    //
    @SuppressLint("DefaultLocale")
    private static void setRamViews(Context context, RemoteViews remoteViews, long ramTotal,
            long ramFree, int textColor, int textShadowColor, int colorOnDark,
            short textEffect, Typeface typeface) {

        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        remoteViews.setImageViewBitmap(R.id.widget_ram_usage_title,
                renderTextBitmap(context, resources.getString(R.string.widget_system_ram),
                        textColor, textShadowColor, colorOnDark, textEffect, typeface,
                        11.0f, 1.1f, true));

        // Percent used is (total - free) * 100 / total. The cast to double comes before the
        // multiply, so the product cannot overflow a long. Total 4,000,000 and free 1,440,000 give
        // 2,560,000 * 100 / 4,000,000 = 64, printed as "64 %". A total of zero or less would
        // divide by zero, so it shows not_available in the dark foreground color instead.
        if (ramTotal > 0) {
            remoteViews.setImageViewBitmap(R.id.widget_ram_usage,
                    renderTextBitmap(context, String.format("%.0f",
                            (double)(ramTotal - ramFree) * 100 / ramTotal) + " %",
                            textColor, textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, true));
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_ram_usage,
                    renderTextBitmap(context, resources.getString(R.string.not_available),
                            resources.getColor(R.color.aio_foreground_widget_dark),
                            textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, false));
        }

        remoteViews.setViewVisibility(R.id.widget_ram_usage, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_ram_usage_title, View.VISIBLE);

    }

    ///////////////////////////////////////////////////////////////////////////
    // Battery
    //
    @SuppressLint("DefaultLocale")
    private static void setBatteryViews(Context context, RemoteViews remoteViews, int batteryPct,
            int textColor, int textShadowColor, int colorOnDark, short textEffect, Typeface typeface) {

        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        remoteViews.setImageViewBitmap(R.id.widget_battery_title,
                renderTextBitmap(context, resources.getString(R.string.widget_system_battery), textColor,
                        textShadowColor, colorOnDark, textEffect, typeface, 11.0f,
                        1.1f, true));

        // Level not available
        if (batteryPct == Integer.MIN_VALUE) {
            // This test must stay first, because Integer.MIN_VALUE is also <= 0 and would
            // otherwise be drawn as "0 %".
            remoteViews.setImageViewBitmap(R.id.widget_battery,
                    renderTextBitmap(context, resources.getString(R.string.not_available),
                            resources.getColor(R.color.aio_foreground_widget_dark),
                            textShadowColor, colorOnDark,
                            textEffect, typeface, 11.0f, 1.2f, false));
            // 100 %
        } else if (batteryPct >= 100) {
            remoteViews.setImageViewBitmap(R.id.widget_battery,
                    renderTextBitmap(context, "100 %", textColor,
                            textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, true));
            // 0 %
        } else if (batteryPct <= 0) {
            remoteViews.setImageViewBitmap(R.id.widget_battery,
                    renderTextBitmap(context, "0 %", textColor,
                            textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, true));
            // x %
        } else {
            // Only values from 1 to 99 reach here, so 57 becomes "57 %". Values such as 120 and -5
            // were already clamped to "100 %" and "0 %".
            remoteViews.setImageViewBitmap(R.id.widget_battery,
                    renderTextBitmap(context, Integer.toString(batteryPct) + " %",
                            textColor, textShadowColor, colorOnDark, textEffect, typeface,
                            11.0f, 1.2f, true));
        }

        remoteViews.setViewVisibility(R.id.widget_battery, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_battery_title, View.VISIBLE);

    }

    ///////////////////////////////////////////////////////////////////////////
    // Infos rendering
    //
    private static void drawUptimeLabels(Context context, ViewGroup layout, int textColor,
            int textShadowColor, int colorOnDark, short textDepth, Typeface typeface) {

        // The preview helpers write a fixed sample instead of a measured value, and they skip both
        // views unless the title and the value are both found in the layout. Their font size,
        // factor and flag arguments match those the matching set*Views method passes, so title and
        // value are drawn with the same arguments as on the live widget.
        ImageView title = (ImageView)layout.findViewById(R.id.widget_uptime_title);
        ImageView value = (ImageView)layout.findViewById(R.id.widget_uptime);

        if (title != null && value != null) {
            title.setImageBitmap(renderTextBitmap(context,
                    context.getString(R.string.widget_system_uptime), textColor, textShadowColor,
                    colorOnDark, textDepth, typeface, 11.0f, 1.1f, true));

            value.setImageBitmap(renderTextBitmap(context, "1.05.22", textColor,
                    textShadowColor, colorOnDark, textDepth, typeface,
                    11.0f, 1.2f, false));

            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
        }

    }

    private static void drawLoadLabels(Context context, ViewGroup layout, int textColor,
            int textShadowColor, int colorOnDark, short textDepth, Typeface typeface) {

        ImageView title = (ImageView)layout.findViewById(R.id.widget_system_load_title);
        ImageView value = (ImageView)layout.findViewById(R.id.widget_system_load);

        if (title != null && value != null) {
            title.setImageBitmap(renderTextBitmap(context,
                    context.getString(R.string.widget_system_load), textColor, textShadowColor,
                    colorOnDark, textDepth, typeface, 11.0f, 1.1f, true));

            // "8 %" is the form setLoadViews prints for a load of about 8.
            value.setImageBitmap(renderTextBitmap(context, "8 %", textColor,
                    textShadowColor, colorOnDark, textDepth, typeface,
                    11.0f, 1.2f, true));

            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
        }

    }

    private static void drawCpuLabels(Context context, ViewGroup layout, int textColor,
            int textShadowColor, int colorOnDark, short textDepth, Typeface typeface) {

        ImageView title = (ImageView)layout.findViewById(R.id.widget_cpu_freq_title);
        ImageView value = (ImageView)layout.findViewById(R.id.widget_cpu_freq);

        if (title != null && value != null) {
            title.setImageBitmap(renderTextBitmap(context,
                    context.getString(R.string.widget_system_cpu), textColor, textShadowColor,
                    colorOnDark, textDepth, typeface, 11.0f, 1.1f, true));

            // "1.2 Ghz" is what setCpuViews would print for 1,200,000 kHz.
            value.setImageBitmap(renderTextBitmap(context, "1.2 Ghz", textColor,
                    textShadowColor, colorOnDark, textDepth, typeface,
                    11.0f, 1.2f, true));

            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
        }

    }

    private static void drawRamLabels(Context context, ViewGroup layout, int textColor,
            int textShadowColor, int colorOnDark, short textDepth, Typeface typeface) {

        ImageView title = (ImageView)layout.findViewById(R.id.widget_ram_usage_title);
        ImageView value = (ImageView)layout.findViewById(R.id.widget_ram_usage);

        if (title != null && value != null) {
            title.setImageBitmap(renderTextBitmap(context,
                    context.getString(R.string.widget_system_ram), textColor, textShadowColor,
                    colorOnDark, textDepth, typeface, 11.0f, 1.1f, true));

            // "64 %" is what setRamViews prints for total 4,000,000 and free 1,440,000.
            value.setImageBitmap(renderTextBitmap(context, "64 %", textColor,
                    textShadowColor, colorOnDark, textDepth, typeface,
                    11.0f, 1.2f, true));

            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
        }

    }

    private static void drawBatteryLabels(Context context, ViewGroup layout, int textColor,
            int textShadowColor, int colorOnDark, short textDepth, Typeface typeface) {

        ImageView title = (ImageView)layout.findViewById(R.id.widget_battery_title);
        ImageView value = (ImageView)layout.findViewById(R.id.widget_battery);

        if (title != null && value != null) {
            title.setImageBitmap(renderTextBitmap(context,
                    context.getString(R.string.widget_system_battery), textColor, textShadowColor,
                    colorOnDark, textDepth, typeface, 11.0f, 1.1f, true));

            // "84 %" falls in the 1 to 99 branch of setBatteryViews, which prints the level
            // followed by " %".
            value.setImageBitmap(renderTextBitmap(context, "84 %", textColor,
                    textShadowColor, colorOnDark, textDepth, typeface,
                    11.0f, 1.2f, true));

            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
        }

    }

}
