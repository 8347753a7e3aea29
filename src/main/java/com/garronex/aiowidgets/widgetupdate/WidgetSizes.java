/*
 * Tells whether an app widget is hosted on the lock screen by reading the host category from the
 * widget's options bundle.
 */
package com.garronex.aiowidgets.widgetupdate;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class WidgetSizes {

	public static boolean isWideCategory(AppWidgetManager widgetManager, int widgetId) {
		Bundle options = widgetManager.getAppWidgetOptions(widgetId);
		// A missing bundle returns false, and so does a missing category, which defaults to home
		// screen.
		return options != null
				&& options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
	}
}
