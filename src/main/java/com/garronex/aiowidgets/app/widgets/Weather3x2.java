/*
 * Redraws the 3x2 weather widget instances whose ids the caller passes, and supplies the fixed
 * values that BaseWeatherWidget asks for through overrides. updateWidgets loads each widget's
 * settings and goes on only when a refresh is forced, due, allowed by UpdateNotifier for the given
 * forecast, or requested by the caller. In that case it saves the settings, rebuilds the view with
 * Layout3x2Builder, pushes it to AppWidgetManager and may send a location broadcast. The other
 * overrides return constants: a type code, grid version, runtime class, provider name and update
 * actions.
 */
package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.ui.layouts.Layout3x2Builder;
import com.garronex.aiowidgets.common.errors.CrashReporter;
import com.garronex.aiowidgets.common.updates.UpdateNotifier;
import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh3x2Policy;

public final class Weather3x2 extends BaseWeatherWidget
{
	public static final void updateWidgets(final Context context, final AppWidgetManager manager, final Parcelable forecastSet, final boolean forceUpdate, final boolean omitLocationBroadcast, final int[] widgetIds)
	{
		// The time is read once, before the loop, so every widget in one call is checked and built
		// against the same instant.
		final long time = System.currentTimeMillis();
		for (final int id : widgetIds)
		{
			//We should be able to do some pre-checks without needing the extra processing
			final AppWidgetSettings preSettings = AppWidgetSettings.getSettings(context, id);
			// Ids with no stored settings are skipped: nothing is saved, drawn or broadcast for
			// them.
			if (preSettings != null)
			{
				final boolean refreshDue = Refresh3x2Policy.isRefreshDue(preSettings, time);
				// Anything that is not a WeatherForecast, including null, becomes null, so
				// shouldNotify only ever sees a real forecast or null.
				final WeatherForecast forecast = forecastSet == null || !(forecastSet instanceof WeatherForecast) ? null : (WeatherForecast)forecastSet;
				final boolean refreshForced = Refresh3x2Policy.isRefreshRequired(preSettings);
				final boolean notifyAllowed = UpdateNotifier.shouldNotify(preSettings, forecast);
				// Any one of the four reasons is enough, so passing forceUpdate as true redraws
				// every id that has settings.
				if (refreshForced || notifyAllowed || refreshDue || forceUpdate)
				{
					//Resave settings
					preSettings.save(context);
					final String city = preSettings.getLocationQuery();
					// The location only feeds the broadcast below, but it is resolved before the
					// layout is built.
					final LocationFix lastLocation = LocationResolver.resolve(city);
					try
					{
						// A failure while building or pushing the view is caught, so the broadcast
						// step and the remaining ids still run.
						manager.updateAppWidget(id, Layout3x2Builder.build(context, preSettings, id, time));
					}
					catch (final Exception ex)
					{
						//Layout3x2Builder could still fail.  Report it and for now just move on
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
		// Type code for BaseWeatherWidget; the sibling widget classes return 7 to 10.
		return 6;
	}
	
	@Override
	protected final int getGridVersion()
	{
		return 2;
	}
	
	@Override
	protected final Class getProviderClass()
	{
		// The class is final, so this always yields Weather3x2.class.
		return this.getClass();
	}
	
	@Override
	protected final String getProviderName()
	{
		return "com.garronex.aiowidgets.widgets.WEATHER3x2";
	}
	
	@Override
	protected final String[] getUpdateActions()
	{
		// A fresh array is built on each call, so a caller that changes it does not affect later
		// calls.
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
