/*
 * Immutable record that pairs a widget id with a display name, the widget's settings class and a
 * value read from AppWidgetSettings.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.content.Context;

import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;

/**
 * A single entry for widget settings.
 */
final class WidgetPrefEntry {

   public final int    mWidgetId;
   public final String mNameStr;
   /**
    * Filled from AppWidgetSettings.getTimestamp when the entry is built, so it is a snapshot that
    * does not follow later changes.
    */
   public final long   mSettingsFlags;

   public WidgetPrefEntry(final Context context, final int widgetId,
                          final String nameStr, final Class widgetSettingsImpl) {
      mWidgetId = widgetId;
      mNameStr = nameStr;
      mSettingsFlags = AppWidgetSettings.getTimestamp(context, widgetId);
      mWidgetPrefsImplClass = widgetSettingsImpl;
   }

   public final Class mWidgetPrefsImplClass;

}
