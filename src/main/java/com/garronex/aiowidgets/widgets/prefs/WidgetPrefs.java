/*
 * Declares the per-widget settings contract: config, location and title are strings, while font
 * size, text color, icon size, padding, update interval, mode, style, format and unit are short
 * values.
 */
package com.garronex.aiowidgets.widgets.prefs;

public interface WidgetPrefs {

    /**
     * Holds the "~"-separated string written by SwitchsPrefs.storeEncoded.
     */
    void setConfig(String string);

    String getConfig();

    void setLocation(String string);

    short getFontSize();

    short getTextColor();

    short getIconSize();

    short getPadding();

    short getUpdateInterval();

    short getMode();

    short getStyle();

    /**
     * Setters for the short values return a WidgetPrefs, so calls can be chained.
     */
    WidgetPrefs setFormat(short format);

    short getUnit();

    WidgetPrefs setUnit(short unit);

    short getFormat();

    WidgetPrefs setStyle(short style);

    String getLocation();

    WidgetPrefs setMode(short mode);

    String getTitle();

    WidgetPrefs setFontSize(short fontSize);

    WidgetPrefs setTextColor(short textColor);

    WidgetPrefs setIconSize(short iconSize);

    WidgetPrefs setPadding(short padding);

    WidgetPrefs setUpdateInterval(short updateInterval);
}
