package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.layouts.Layout6x2Builder;
import com.garronex.aiowidgets.common.errors.CrashReporter;
import com.garronex.aiowidgets.common.updates.UpdateNotifier;
import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh6x2Policy;

public final class Wide6x2 extends BaseWeatherWidget
{
	public static final void updateWidgets(final Context context, final AppWidgetManager manager, final Parcelable forecastSet, final boolean forceUpdate, final boolean omitLocationBroadcast, final int[] widgetIds)
	{
		// Fixed before the loop so all widgets in the batch share one time.
		final long time = System.currentTimeMillis();
		for (final int id : widgetIds)
		{
			//We should be able to do some pre-checks without needing the extra processing
			final AppWidgetSettings preSettings = AppWidgetSettings.getSettings(context, id);
			// Only widgets with saved settings are considered.
			if (preSettings != null)
			{
				final boolean refreshDue = Refresh6x2Policy.isRefreshDue(preSettings, time);
				// Null unless the parcelable really is a WeatherForecast.
				final WeatherForecast forecast = forecastSet == null || !(forecastSet instanceof WeatherForecast) ? null : (WeatherForecast)forecastSet;
				final boolean refreshForced = Refresh6x2Policy.isRefreshRequired(preSettings);
				final boolean notifyAllowed = UpdateNotifier.shouldNotify(preSettings, forecast);
				// A true forceUpdate alone is enough to redraw.
				if (refreshForced || notifyAllowed || refreshDue || forceUpdate)
				{
					//Resave settings
					preSettings.save(context);
					final String city = preSettings.getLocationQuery();
					// Exceptions from resolve are outside the try and end the loop.
					final LocationFix lastLocation = LocationResolver.resolve(city);
					try
					{
						manager.updateAppWidget(id, Layout6x2Builder.build(context, preSettings, id, time));
					}
					catch (final Exception ex)
					{
						//Layout6x2Builder could still fail.  Report it and for now just move on
						ex.printStackTrace();
						// Catching here keeps one broken layout from blocking the other ids and
						// the broadcast.
						CrashReporter.report(context, ex);
					}

					//Skip the broadcast when asked to or when the location is not usable
					if (!omitLocationBroadcast && UpdateNotifier.isLocationValid(lastLocation))
					{
						// One broadcast per redrawn widget with a valid location, unless
						// omitLocationBroadcast is set.
						UpdateNotifier.sendBroadcast(context, lastLocation, "aiowidgets.WeatherReceiver.ACTION");
					}
				}
			}
		}
	}

	/**
	 * Gets whether this screen size is large, as set by the widgets_large resource.
	 * @param context Context whose resources hold the flag
	 * @return boolean indicating whether this screen is large
	 */
	@Override
	protected final boolean isLargeScreen(final Context context)
	{
		// Depends on the resource configuration, not on widget settings.
		return context.getResources().getBoolean(R.bool.widgets_large);
	}

	@Override
	protected final byte getWidgetType()
	{
		// Each class returns a different type value. This one is 9.
		return 9;
	}

	@Override
	protected final int getGridVersion()
	{
		return 2;
	}

	@Override
	protected final Class getProviderClass()
	{
		// Final class, so this is always Wide8x2's sibling Wide6x2.class.
		return this.getClass();
	}

	@Override
	protected final String getProviderName()
	{
		return "com.garronex.aiowidgets.widgets.WIDE6x2";
	}
	
	@Override
	protected final String[] getUpdateActions()
	{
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
