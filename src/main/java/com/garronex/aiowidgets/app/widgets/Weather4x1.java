/*
 * Does the same work as the 3x2 widget, but for 4x1 widget instances. It checks refresh timing
 * with Refresh4x1Policy and builds views with Layout4x1Builder. The overrides return this widget's
 * own type code and provider name.
 */
package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.ui.layouts.Layout4x1Builder;
import com.garronex.aiowidgets.common.errors.CrashReporter;
import com.garronex.aiowidgets.common.updates.UpdateNotifier;
import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh4x1Policy;

public final class Weather4x1 extends BaseWeatherWidget
{
	public static final void updateWidgets(final Context context, final AppWidgetManager manager, final Parcelable forecastSet, final boolean forceUpdate, final boolean omitLocationBroadcast, final int[] widgetIds)
	{
		// The single timestamp is shared by the due check and the layout build for every id, so
		// each one in the batch sees the same time.
		final long time = System.currentTimeMillis();
		for (final int id : widgetIds)
		{
			//We should be able to do some pre-checks without needing the extra processing
			final AppWidgetSettings preSettings = AppWidgetSettings.getSettings(context, id);
			// A null result means the id has no settings, and the loop moves on without touching
			// that widget.
			if (preSettings != null)
			{
				final boolean refreshDue = Refresh4x1Policy.isRefreshDue(preSettings, time);
				// shouldNotify is given null whenever the parcelable passed in is missing or of
				// another type.
				final WeatherForecast forecast = forecastSet == null || !(forecastSet instanceof WeatherForecast) ? null : (WeatherForecast)forecastSet;
				final boolean refreshForced = Refresh4x1Policy.isRefreshRequired(preSettings);
				final boolean notifyAllowed = UpdateNotifier.shouldNotify(preSettings, forecast);
				// The forecast only counts through shouldNotify. If none of the four flags is
				// true, the widget is left as it is and its settings are not saved.
				if (refreshForced || notifyAllowed || refreshDue || forceUpdate)
				{
					//Resave settings
					preSettings.save(context);
					final String city = preSettings.getLocationQuery();
					// lastLocation may be unusable; isLocationValid below decides whether it is
					// broadcast.
					final LocationFix lastLocation = LocationResolver.resolve(city);
					try
					{
						// The exception is reported and swallowed, so one bad widget does not stop
						// the others.
						manager.updateAppWidget(id, Layout4x1Builder.build(context, preSettings, id, time));
					}
					catch (final Exception ex)
					{
						//Layout4x1Builder could still fail.  Report it and for now just move on
						ex.printStackTrace();
						CrashReporter.report(context, ex);
					}

					//Skip the broadcast when asked to or when the location is not usable
					if (!omitLocationBroadcast && UpdateNotifier.isLocationValid(lastLocation))
					{
						UpdateNotifier.sendBroadcast(context, lastLocation, "aiowidgets.WeatherReceiver.ACTION");
					}
				}
			}
		}
	}
	
	@Override
	protected final byte getWidgetType()
	{
		// 7 is handed to BaseWeatherWidget as this widget's type code, next to 6 for the 3x2
		// widget.
		return 7;
	}
	
	@Override
	protected final int getGridVersion()
	{
		return 2;
	}
	
	@Override
	protected final Class getProviderClass()
	{
		return this.getClass();
	}
	
	@Override
	protected final String getProviderName()
	{
		return "com.garronex.aiowidgets.widgets.WEATHER4x1";
	}
	
	@Override
	protected final String[] getUpdateActions()
	{
		// The list is rebuilt on every call and is the same set of actions used by the other
		// widget classes.
		return new String[] {
				Intent.ACTION_USER_PRESENT,
				Intent.ACTION_TIMEZONE_CHANGED,
				Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_DATE_CHANGED,
				Intent.ACTION_LOCALE_CHANGED,
				"com.garronex.aiowidgets.UNITS_CHANGED",
				Intent.ACTION_MY_PACKAGE_REPLACED
		};
	}
}
