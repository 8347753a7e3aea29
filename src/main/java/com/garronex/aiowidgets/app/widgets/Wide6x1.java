package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.layouts.Layout6x1Builder;
import com.garronex.aiowidgets.common.errors.CrashReporter;
import com.garronex.aiowidgets.common.updates.UpdateNotifier;
import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh6x1Policy;

public final class Wide6x1 extends BaseWeatherWidget
{
	/**
	 * Redraws every listed widget that has settings and is due, forced, or allowed to notify. A
	 * null widgetIds throws on the loop.
	 */
	public static final void updateWidgets(final Context context, final AppWidgetManager manager, final Parcelable forecastSet, final boolean forceUpdate, final boolean omitLocationBroadcast, final int[] widgetIds)
	{
		// One clock read for the whole batch keeps all widgets in step.
		final long time = System.currentTimeMillis();
		for (final int id : widgetIds)
		{
			//We should be able to do some pre-checks without needing the extra processing
			final AppWidgetSettings preSettings = AppWidgetSettings.getSettings(context, id);
			// Missing settings mean the id is skipped entirely.
			if (preSettings != null)
			{
				final boolean refreshDue = Refresh6x1Policy.isRefreshDue(preSettings, time);
				// Non-forecast parcelables are treated the same as no forecast.
				final WeatherForecast forecast = forecastSet == null || !(forecastSet instanceof WeatherForecast) ? null : (WeatherForecast)forecastSet;
				final boolean refreshForced = Refresh6x1Policy.isRefreshRequired(preSettings);
				final boolean notifyAllowed = UpdateNotifier.shouldNotify(preSettings, forecast);
				// If none of the four conditions holds, nothing is saved, drawn or broadcast for
				// this id.
				if (refreshForced || notifyAllowed || refreshDue || forceUpdate)
				{
					//Resave settings
					preSettings.save(context);
					final String city = preSettings.getLocationQuery();
					// Resolved before the try, so a failure here is not reported by the catch
					// below.
					final LocationFix lastLocation = LocationResolver.resolve(city);
					try
					{
						manager.updateAppWidget(id, Layout6x1Builder.build(context, preSettings, id, time));
					}
					catch (final Exception ex)
					{
						//Layout6x1Builder could still fail.  Report it and for now just move on
						ex.printStackTrace();
						// A layout failure is reported and the loop moves on. The broadcast below
						// is still attempted.
						CrashReporter.report(context, ex);
					}

					//Skip the broadcast when asked to or when the location is not usable
					if (!omitLocationBroadcast && UpdateNotifier.isLocationValid(lastLocation))
					{
						// Skipped when the caller opts out or the resolved location is not valid.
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
		// Read from resources, so the result follows the device configuration rather than a stored
		// setting.
		return context.getResources().getBoolean(R.bool.widgets_large);
	}

	@Override
	protected final byte getWidgetType()
	{
		// Distinct per widget class. This one is 8.
		return 8;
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
		return "com.garronex.aiowidgets.widgets.WIDE6x1";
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
