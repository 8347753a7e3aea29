package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.layouts.Layout8x2Builder;
import com.garronex.aiowidgets.common.errors.CrashReporter;
import com.garronex.aiowidgets.common.updates.UpdateNotifier;
import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh4x1Policy;
import com.garronex.aiowidgets.preference.widgets.Refresh8x2Policy;

public final class Wide8x2 extends BaseWeatherWidget
{
	/**
	 * Redraws each listed widget that has settings and a trigger to refresh. Empty ids do nothing,
	 * and null ids throw.
	 */
	public static final void updateWidgets(final Context context, final AppWidgetManager manager, final Parcelable forecastSet, final boolean forceUpdate, final boolean omitLocationBroadcast, final int[] widgetIds)
	{
		// One timestamp for all ids, used by both the refresh check and the layout.
		final long time = System.currentTimeMillis();
		for (final int id : widgetIds)
		{
			//We should be able to do some pre-checks without needing the extra processing
			final AppWidgetSettings preSettings = AppWidgetSettings.getSettings(context, id);
			// Without settings the id is skipped.
			if (preSettings != null)
			{
				final boolean refreshDue = Refresh4x1Policy.isRefreshDue(preSettings, time);
				// Becomes null when forecastSet is null or not a WeatherForecast.
				final WeatherForecast forecast = forecastSet == null || !(forecastSet instanceof WeatherForecast) ? null : (WeatherForecast)forecastSet;
				final boolean refreshForced = Refresh8x2Policy.isRefreshRequired(preSettings);
				final boolean notifyAllowed = UpdateNotifier.shouldNotify(preSettings, forecast);
				// Any single condition causes a save, redraw and possible broadcast.
				if (refreshForced || notifyAllowed || refreshDue || forceUpdate)
				{
					//Resave settings
					preSettings.save(context);
					final String city = preSettings.getLocationQuery();
					// Sits outside the try, so only layout building and the update are guarded.
					final LocationFix lastLocation = LocationResolver.resolve(city);
					try
					{
						manager.updateAppWidget(id, Layout8x2Builder.build(context, preSettings, id, time));
					}
					catch (final Exception ex)
					{
						//Layout8x2Builder could still fail.  Report it and for now just move on
						ex.printStackTrace();
						// Reporting instead of rethrowing lets the rest of the ids update, and the
						// broadcast below still runs.
						CrashReporter.report(context, ex);
					}

					//Skip the broadcast when asked to or when the location is not usable
					if (!omitLocationBroadcast && UpdateNotifier.isLocationValid(lastLocation))
					{
						// Skipped when omitLocationBroadcast is true or the location fails
						// validation.
						UpdateNotifier.sendBroadcast(context, lastLocation, "aiowidgets.WeatherReceiver.ACTION");
					}
				}
			}
		}
	}

	/**
	 * Gets whether this screen size is large enough, as set by the widgets_xlarge resource.
	 * @param context Context whose resources hold the flag
	 * @return boolean indicating whether this screen is extra large
	 */
	@Override
	protected final boolean isLargeScreen(final Context context)
	{
		// Uses widgets_xlarge, a different resource flag from the widgets_large read by the
		// 6-column widgets.
		return context.getResources().getBoolean(R.bool.widgets_xlarge);
	}

	@Override
	protected final byte getWidgetType()
	{
		// The highest of the type values 6 through 10 used by these widget classes.
		return 10;
	}

	@Override
	protected final int getGridVersion()
	{
		return 2;
	}

	@Override
	protected final Class getProviderClass()
	{
		// The class is final, so this is always Wide8x2.class.
		return this.getClass();
	}

	@Override
	protected final String getProviderName()
	{
		return "com.garronex.aiowidgets.widgets.WIDE8x2";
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
