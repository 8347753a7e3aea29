/*
 * Coordinates widget refreshes. It decides whether a stored location needs refreshing and sends
 * requests to AioService as intents tagged with byte category and type extras, throttling some of
 * them. It schedules per-widget-type broadcast alarms through AlarmScheduler and writes location
 * and forecast data into WidgetPrefs as JSON. alarmLock guards the refresh throttle time and the
 * per-request cache. pendingIntentLock guards the cache of broadcast PendingIntents, which
 * cancelPendingIntent clears so the next schedule builds a fresh one.
 */
package com.garronex.aiowidgets.widgetupdate;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.util.LongSparseArray;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.services.AioService;
import com.garronex.aiowidgets.device.AlarmScheduler;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.weather.format.MoonPhaseHelper;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;
import com.garronex.aiowidgets.widgets.providers.Clock;
import com.garronex.aiowidgets.widgets.providers.Home;
import com.garronex.aiowidgets.widgets.providers.Home4x1;
import com.garronex.aiowidgets.widgets.providers.Home4x2;
import com.garronex.aiowidgets.widgets.providers.SystemMonitor;
import com.garronex.aiowidgets.widgets.providers.Weather2x1;
import com.garronex.aiowidgets.widgets.providers.Weather3x2;
import com.garronex.aiowidgets.widgets.providers.Weather4x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x2;
import com.garronex.aiowidgets.widgets.providers.Wide8x2;

import java.util.HashMap;

public final class WidgetUpdater {

	private static final Object pendingIntentLock = new Object();
	/**
	 * Guards cacheTimes and lastRefreshMillis, which requestWidgetRefresh, requestLocationUpdate,
	 * evictLocation and resetCache read and write.
	 */
	private static final Object alarmLock = new Object();

	/**
	 * Maps a broadcast action string to the PendingIntent built for it, so each action's intent is
	 * created once until cancelled.
	 */
	private static final HashMap pendingIntents = new HashMap<>();
	/**
	 * Keyed by request id, it holds the time in milliseconds when the last location request for
	 * that id was sent; Long.MIN_VALUE is the key for the default request.
	 */
	private static final LongSparseArray cacheTimes = new LongSparseArray();
	/**
	 * Long.MIN_VALUE means no refresh yet; adding a positive window to it cannot overflow, so the
	 * first throttle check passes.
	 */
	private static long lastRefreshMillis = Long.MIN_VALUE;

	public static boolean needsUpdate(LocationInfo location) {
		long now = System.currentTimeMillis();
		// A null location needs an update, as does one whose interval, rounded up to the next
		// multiple of 900000, is at or before now. Otherwise the tighter 300000 rounding applies,
		// but only to enabled locations or those with a Long.MIN_VALUE timestamp.
		if (location == null || roundUp(location.getInterval(), 900000L) <= now) {
			return true;
		} else {
			return ((location.isEnabled() || location.getTimestamp() == Long.MIN_VALUE) &&
					roundUp(location.getInterval(), 300000L) <= now);
		}
	}

	public static boolean needsUpdate(String locationJson) {
		boolean updateNeeded = true; // Force refresh by default
		// A null string, or JSON that LocationJson cannot parse, leaves the default true; unlike
		// the LocationInfo overload, there is no 900000 check.
		if (locationJson != null) {
			LocationInfo locationInfo = LocationJson.fromJson(locationJson);
			if (locationInfo != null) {
				updateNeeded = ((locationInfo.isEnabled() || locationInfo.getTimestamp() == Long.MIN_VALUE) &&
						roundUp(locationInfo.getInterval(), 300000L) <= System.currentTimeMillis());
			}
		}
		return updateNeeded;
	}

	/**
	 * For non-negative time, returns the next multiple of interval strictly above time:
	 * roundUp(1000, 300) is 1300 - 100 = 1200, and roundUp(1200, 300) is 1500.
	 */
	private static long roundUp(long time, long interval) {
		time += interval;
		return time - time % interval;
	}

	public static void setClickIntent(RemoteViews rv, int id, PendingIntent pendingIntent) {
		// Null views, a non-positive view id or a null intent are ignored silently.
		if (rv == null || id <= 0 || pendingIntent == null) {
			return;
		}

		rv.setOnClickPendingIntent(id, pendingIntent);
	}

	public static void disableUnsupportedWidgets(Context context) {
		// Disable widgets that need a larger screen
		Resources res = context.getResources();
		// Wide6x1 and Wide6x2 are turned off when widgets_large is false, and Wide8x2 when
		// widgets_xlarge is false; nothing here re-enables a component.
		if (!res.getBoolean(R.bool.widgets_large)) {
			disableComponent(context, Wide6x1.class);
			disableComponent(context, Wide6x2.class);
		}
		if (!res.getBoolean(R.bool.widgets_xlarge)) {
			disableComponent(context, Wide8x2.class);
		}
	}

	private static void disableComponent(Context context, Class widgetClass) {
		ComponentName component = new ComponentName(context, widgetClass);
		PackageManager pm = context.getPackageManager();
		// Writes only when the state differs; DONT_KILL_APP keeps the running process alive during
		// the change.
		if (pm != null && pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

	public static void resetCache() {
		synchronized (alarmLock) {
			// Clearing the time lets the next requestWidgetRefresh through at once.
			lastRefreshMillis = Long.MIN_VALUE;
		}
	}

	public static void requestWidgetRefresh(Context context) {
		synchronized (alarmLock) {
			long now = System.currentTimeMillis();
			// Sends at most one refresh per 300000 ms window; calls inside that window are
			// dropped, not queued.
			if (lastRefreshMillis + 300000L <= now) {
				Intent i = new Intent(context, AioService.class);
				i.putExtra("IN_CATEGORY", (byte) 1);
				i.putExtra("IN_TYPE", (byte) 6);
				context.startService(i);
				lastRefreshMillis = now;
			}
		}
	}

	public static void evictLocation(long locationId) {
		synchronized (alarmLock) {
			cacheTimes.remove(locationId);
			// Long.MIN_VALUE is also the default request key in requestLocationUpdate, so evicting
			// it reopens the general refresh throttle as well.
			if (locationId == Long.MIN_VALUE) {
				lastRefreshMillis = Long.MIN_VALUE;
			}
		}
	}

	public static void requestLocationUpdate(Context context, ExtendedLocationInfo location, String provider) {
		long requestId;
		// A disabled location with a non-negative timestamp is throttled under its own timestamp;
		// every other case, null included, shares the Long.MIN_VALUE key.
		if (location != null && location.getTimestamp() >= 0 && !location.isEnabled()) {
			requestId = location.getTimestamp();
		} else {
			requestId = Long.MIN_VALUE;
		}

		synchronized (alarmLock) {
			long now = System.currentTimeMillis();

			Long ts = (Long) cacheTimes.get(requestId);
			// Sends only when this id has no record or its last send is at least 300000 ms old.
			if (ts == null || ts + 300000L <= now) {
				Intent i = new Intent(context, AioService.class);
				i.putExtra("IN_CATEGORY", (byte) 2);
				i.putExtra("IN_TYPE", (byte) 11);
				i.putExtra("IN_REQUEST_ID", requestId);
				i.putExtra("IN_FILTER", provider);
				context.startService(i);

				cacheTimes.put(requestId, Long.valueOf(now));

				// A default request counts as a general refresh, so requestWidgetRefresh is held
				// off for the same window.
				if (requestId == Long.MIN_VALUE) {
					lastRefreshMillis = now;
				}
			}
		}
	}

	public static void sendUpdate(Context context, byte type, Parcelable data, boolean success, boolean notify, int... widgetIds) {
		Intent i = new Intent(context, AioService.class);
		i.putExtra("IN_CATEGORY", (byte) 4);
		i.putExtra("IN_TYPE", type);
		i.putExtra("IN_PARCEL", data);
		i.putExtra("IN_FORCE", success);
		i.putExtra("IN_LIGHT", notify);
		// The widget id array goes under IN_REQUEST_ID, the key that requestLocationUpdate fills
		// with a long id; success goes under IN_FORCE and notify under IN_LIGHT.
		i.putExtra("IN_REQUEST_ID", widgetIds);
		context.startService(i);
	}

	private static PendingIntent getBroadcastIntent(Context context, String action, Class<?> target) {
		synchronized (pendingIntentLock) {
			// Builds the intent with request code 0 and an immutable flag, then caches it, so
			// repeated scheduling for one action reuses the same PendingIntent.
			PendingIntent pi = (PendingIntent) pendingIntents.get(action);
			if (pi == null) {
				Intent intent = new Intent(context, target).setAction(action);
				pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				pendingIntents.put(action, pi);
			}
			return pi;
		}
	}

	public static void cancelPendingIntent(Context context, String action) {
		if (action == null) {
			return;
		}
		synchronized (pendingIntentLock) {
			PendingIntent pi = (PendingIntent) pendingIntents.get(action);
			if (pi == null) {
				return;
			}
			// Removing the entry before cancelling means the next getBroadcastIntent for this
			// action builds a new PendingIntent.
			pendingIntents.remove(action);
			AlarmScheduler.cancelAlarm(context, pi);
		}
	}

	public static void updateWidgetType(Context context, byte widgetType) {
		// Types 1 to 4, 8 to 10 and 12 are scheduled for the next minute, types 5 to 7 for the
		// next quarter hour, and any other value does nothing.
		switch (widgetType) {
			case 1:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.CLOCK", Clock.class);
				break;

			case 2:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.HOME", Home.class);
				break;

			case 3:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.HOME4x1", Home4x1.class);
				break;

			case 4:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.HOME4x2", Home4x2.class);
				break;

			case 8:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.WIDE6x1", Wide6x1.class);
				break;

			case 9:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.WIDE6x2", Wide6x2.class);
				break;

			case 10:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.WIDE8x2", Wide8x2.class);
				break;

			case 5:
				dispatchBroadcast(context, (byte) 2, "com.garronex.aiowidgets.widgets.WEATHER2x1", Weather2x1.class);
				break;

			case 6:
				dispatchBroadcast(context, (byte) 2, "com.garronex.aiowidgets.widgets.WEATHER3x2", Weather3x2.class);
				break;

			case 7:
				dispatchBroadcast(context, (byte) 2, "com.garronex.aiowidgets.widgets.WEATHER4x1", Weather4x1.class);
				break;

			case 12:
				dispatchBroadcast(context, (byte) 1, "com.garronex.aiowidgets.widgets.SYSMON", SystemMonitor.class);
				break;

			default:
				break;
		}
	}

	private static void dispatchBroadcast(Context context, byte updateSchedule, String action, Class<?> target) {
		PendingIntent pi = WidgetUpdater.getBroadcastIntent(context, action, target);
		if (pi != null) {
			// Schedule 1 maps to the next minute, 2 to the next quarter hour and 3 to the next
			// hour; other values schedule nothing.
			switch (updateSchedule) {
				case 1:
					AlarmScheduler.scheduleNextMinute(context, pi);
					break;

				case 2:
					AlarmScheduler.scheduleNextQuarterHour(context, pi);
					break;

				case 3:
					AlarmScheduler.scheduleNextHour(context, pi);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Returns 0 when nothing was written, 1 when the entry was stored, and 2 when the name and
	 * the provider have both changed as well. A stored location that is not enabled and whose timestamp
	 * is not Long.MIN_VALUE is never overwritten.
	 */
	public static byte syncLocationEntry(WidgetPrefs prefs, LocationEntry entry) {
		if (prefs == null || entry == null) {
			return 0;
		}

		byte updated = 0;
		LocationInfo current = LocationJson.fromJson(prefs.getLocation());
		// In this branch the new entry is stored enabled, with the current time as its fix time.
		if (current == null || current.isEnabled() || current.getTimestamp() == Long.MIN_VALUE) {
			String name = entry.getName();
			String provider = entry.getCountry();
			String oldName = current == null ? null : current.getLabel();
			String oldProvider = current == null ? null : current.getProvider();

			ExtendedLocationInfo info = LocationJson.createExtended();
			info.setEnabled(true);
			info.setFixTime(System.currentTimeMillis());
			info.setTimestamp(entry.getTimestamp());
			info.setLabel(name);
			info.setProvider(provider);
			String serialized = LocationJson.toJson(info);

			prefs.setLocation(serialized);

			updated = 1;
			// && binds tighter than ||, so each test means either a change to a different non-null
			// value or a change from non-null to null; for example, oldName null and name "A"
			// counts as a change.
			if (name != null && !name.equals(oldName) || name == null && oldName != null) {
				if (provider != null && !provider.equals(oldProvider) || provider == null && oldProvider != null) {
					updated = 2;
				}
			}
		}

		return updated;
	}

	public static boolean syncWeatherForecast(WidgetPrefs prefs, WeatherForecast forecast) {
		boolean updated = false;
		if (prefs == null || forecast == null) {
			return false;
		}

		HourlyWeather[] list = forecast.getHourlyForecasts();

		// A null hourly array counts as zero entries, which blocks replacing an existing stored
		// location but not writing a first one.
		int count = list == null ? 0 : list.length;

		ExtendedLocationInfo current = LocationJson.fromJsonExtended(prefs.getLocation());
		// Replaces the stored location when none exists. It also replaces it when there are hourly
		// entries and either the stored location is enabled and the forecast complete, or the
		// stored timestamp equals the forecast's update time.
		if (current == null ||
				count > 0 && (current.isEnabled() && forecast.isComplete() ||
						current.getTimestamp() == forecast.getUpdatedAt())) {
			String timeZone = forecast.getTimeZone();
			long now = System.currentTimeMillis();

			ExtendedLocationInfo info = LocationJson.createExtended();
			info.setEnabled(forecast.isComplete());
			info.setInterval(forecast.getStartsAt());
			info.setTimestamp(forecast.getUpdatedAt());
			info.setLabel(forecast.getLocale());
			info.setProvider(timeZone);

			HourlyWeather weather = null;
			// Picks the first non-null hourly entry.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					if (list[i] != null) {
						weather = list[i];
						break;
					}
				}
			}
			// Hourly and daily values are stored only when that entry's condition code is
			// positive; otherwise the record keeps only the fields set above.
			if (weather != null && weather.getConditionCode() > 0) {
				info.setSampleRate(weather.getConditionCode());
				info.setGain(weather.getTemp());
				info.setPriority(weather.getWindSpeed());
				info.setPowerLevel(weather.getHumidity());
				info.setSamplePeriod(weather.getCloudiness());
				info.setSignalLevel(weather.getPrecipitation());

				DailyWeather[] daily = forecast.getDailyForecasts();
				// Daily values are written only when there are at least four days; a fifth day is
				// read only when present, and each null day is skipped on its own.
				if (daily != null && daily.length > 3) {
					DailyWeather forecasts = daily[0];
					if (forecasts != null) {
						info.setMaxRetries(forecasts.getMaxTemp());
						info.setTimeoutSeconds(forecasts.getMinTemp());
						info.setLatencyA(forecasts.getSunrise());
						info.setLatencyB(forecasts.getSunset());
					}
					forecasts = daily[1];
					if (forecasts != null) {
						info.setMaxSpeed(forecasts.getMaxTemp());
						info.setMinInterval(forecasts.getMinTemp());
						info.setMaxAge(forecasts.getDate());
						info.setMinDistance(forecasts.getConditionCode());
					}
					forecasts = daily[2];
					if (forecasts != null) {
						info.setGpsMode(forecasts.getMaxTemp());
						info.setNetworkMode(forecasts.getMinTemp());
						info.setExpiry(forecasts.getDate());
						info.setSpeedLimit(forecasts.getConditionCode());
					}
					forecasts = daily[3];
					if (forecasts != null) {
						info.setLevelB(forecasts.getMaxTemp());
						info.setLevelC(forecasts.getMinTemp());
						info.setWindowSize(forecasts.getDate());
						info.setThresholdA(forecasts.getConditionCode());
					}
					forecasts = daily.length > 4 ? daily[4] : null;
					if (forecasts != null) {
						info.setOffset(forecasts.getMaxTemp());
						info.setOffsetY(forecasts.getMinTemp());
						info.setDeadline(forecasts.getDate());
						info.setQuality(forecasts.getConditionCode());
					}
				}

				// The moon phase is evaluated at the current time in the forecast's zone, or in
				// the default zone when that id is empty.
				info.setOffsetZ(MoonPhaseHelper.getMoonPhaseAt(forecast.getMoonPhases(), now, TimeZones.parseZone(timeZone)));

				info.setActive(true);
			}

			// The fix time carries the forecast's drawer entry id, which a tap on the widget's
			// weather opens (EXTRA_ACTIVE); it is stored only when a positive sample rate was stored.
			if (info.getSampleRate() > 0) {
				info.setFixTime(forecast.getValidUntil());
			}
			String st = LocationJson.toJson(info);

			prefs.setLocation(st);

			updated = true;
		}
		return updated;
	}
}
