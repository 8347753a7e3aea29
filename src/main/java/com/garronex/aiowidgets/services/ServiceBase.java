/*
 * Base for the app's started services. Every start intent goes through handleIntent, which cancels
 * the pending idle stop and passes the IN_CATEGORY byte to a subclass hook. Subclasses reply
 * through the sendResult family, which posts local broadcasts carrying OUT_CATEGORY, OUT_TYPE,
 * OUT_REQUEST_ID and OUT_STATUS to the requester's action. They may also announce data through
 * dispatchParcel. resetStopTimer posts ServiceStopTask after 15 seconds; it calls stopIfIdle,
 * which stops the service unless isBusy reports work.
 */
package com.garronex.aiowidgets.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.locale.LocationUtils;
import com.garronex.aiowidgets.location.weather.WeatherForecast;

import java.util.ArrayList;

abstract class ServiceBase extends Service {
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// With START_STICKY the system may restart the service with a null intent, which
		// handleIntent ignores.
		return Service.START_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Lazily creates the main-looper handler and one reusable stop task; removing before reposting
	 * keeps at most one stop pending, so each call restarts the full 15000 ms wait.
	 */
	final void resetStopTimer() {
		synchronized (lock) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}

			if (stopTask != null) {
				handler.removeCallbacks(stopTask);
			} else {
				stopTask = new ServiceStopTask(this);
			}

			handler.postDelayed(stopTask, 15000L);
		}
	}

	/**
	 * Default hook handles nothing; subclasses override it and receive the category read from
	 * IN_CATEGORY, 0 when absent.
	 */
	boolean handleIntent(Intent intent, byte category) {
		return false;
	}

	final void forwardRequest(byte category, byte type, Parcelable parcel, long requestId, String action) {
		forwardRequest(category, type, parcel, null, requestId, action);
	}

	final void forwardRequest(byte category, byte type, Parcelable parcel, Parcelable opts, long requestId, String action) {
		// The request is rebuilt as an intent with IN_ extras and fed back into handleIntent 150
		// ms later on the main thread, with IN_DELAY false; DelayedIntentTask drops it if the
		// service is gone.
		new Handler(Looper.getMainLooper()).postDelayed(new DelayedIntentTask(this, new Intent().putExtra("IN_CATEGORY", category).putExtra("IN_TYPE", type).putExtra("IN_PARCEL", parcel).putExtra("IN_OPTS", opts).putExtra("IN_REQUEST_ID", requestId).putExtra("IN_FILTER", action).putExtra("IN_DELAY", false)), 150L);
	}

	/**
	 * Success with a list sends status 1, adding OUT_DATA only when the list is non-empty; a null
	 * or empty action sends nothing.
	 */
	final void sendResult(String action, byte category, byte type, long requestId, ArrayList list) {
		if (action != null && !action.isEmpty()) {
			if (list != null && !list.isEmpty()) {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID", requestId).putExtra("OUT_STATUS", (byte) 1).putParcelableArrayListExtra("OUT_DATA", list));
			} else {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID",requestId).putExtra("OUT_STATUS",(byte) 1));
			}
		}
	}

	final void sendResult(String action, byte category, byte type, long requestId, int code, Parcelable parcel) {
		sendResult(action, category, type, requestId, code, parcel, (byte) 1);
	}

	final void sendResult(String action, byte category, byte type, long requestId, int code, Parcelable parcel, byte status) {
		if (action != null && !action.isEmpty()) {
			if (parcel == null) {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID", requestId).putExtra("OUT_STATUS",status));
			} else {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID",requestId).putExtra("OUT_STATUS",status).putExtra("OUT_DATA",parcel));
			}
		}
		// dispatchParcel runs even when action is null or empty, so data is still announced
		// without a requester; code selects the broadcast, for example 1 for a WeatherForecast.
		if (parcel != null) {
			dispatchParcel(code, parcel);
		}
	}

	/**
	 * Errors use status 2; OUT_ERROR is added only for a non-empty message.
	 */
	final void sendResult(String action, byte category, byte type, long requestId, String error) {
		if (action != null && !action.isEmpty()) {
			if (error != null && !error.isEmpty()) {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID", requestId).putExtra("OUT_STATUS", (byte) 2).putExtra("OUT_ERROR", error));
			} else {
				sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID",requestId).putExtra("OUT_STATUS",(byte) 2));
			}
		}
	}

	final void sendErrorWithCode(String action, byte category, byte type, long requestId, byte status, int code) {
		if (action != null && !action.isEmpty()) {
			sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID", requestId).putExtra("OUT_STATUS", status).putExtra("OUT_CODE", code));
		}
	}

	final void sendResult(String action, byte category, byte type, long requestId, byte status) {
		if (action != null && !action.isEmpty()) {
			sendLocalBroadcast(new Intent(action).putExtra("OUT_CATEGORY", category).putExtra("OUT_TYPE", type).putExtra("OUT_REQUEST_ID", requestId).putExtra("OUT_STATUS", status));
		}
	}

	/**
	 * Uses sendBroadcast, not the local manager. Case 1 sends WEATHER_UPDATED and, when the
	 * forecast converts to a non-null LocationEntry, also LOCATION_UPDATED. Case 2 sends only
	 * LOCATION_UPDATED. Other codes or mismatched data types send nothing.
	 */
	final void dispatchParcel(int category, Parcelable data) {
		if (data != null) {
			switch (category) {
				case 1:
					if (data instanceof WeatherForecast) {
						sendBroadcast(new Intent("com.garronex.aiowidgets.WEATHER_UPDATED").putExtra("OUT_DATA", data));
						final LocationEntry entry = LocationUtils.toLocationEntry((WeatherForecast) data);
						if (entry != null) {
							sendBroadcast(new Intent("com.garronex.aiowidgets.LOCATION_UPDATED").putExtra("OUT_DATA", entry));
						}
					}
					break;
				case 2:
					if (data instanceof LocationEntry) {
						sendBroadcast(new Intent("com.garronex.aiowidgets.LOCATION_UPDATED").putExtra("OUT_DATA", data));
					}
					break;
				default:
					break;
			}
		}
	}

	void handleIntent(Intent intent) {
		if (intent != null) {
			cancelStopTimer();
			handleIntent(intent, intent.getByteExtra("IN_CATEGORY", (byte) 0));
		}
	}

	private void cancelStopTimer() {
		synchronized (lock) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			if (stopTask != null) {
				handler.removeCallbacks(stopTask);
			}
		}
	}

	/**
	 * Default is never busy, so stopIfIdle stops the service unless a subclass overrides this.
	 */
	boolean isBusy() {
		return false;
	}

	private void releaseResources() {
		synchronized (lock) {
			if (handler != null) {
				if (stopTask != null)
					handler.removeCallbacks(stopTask);
				handler = null;
			}
			if (stopTask != null) {
				stopTask.clearRef();
				stopTask = null;
			}
		}
	}

	/**
	 * The pending stop is removed first so it cannot fire again; isBusy is checked after the lock
	 * is released.
	 */
	void stopIfIdle() {
		synchronized (lock) {
			if (stopTask != null && handler != null) {
				handler.removeCallbacks(stopTask);
			}
		}

		if (!isBusy()) {
			stopSelf();
		}
	}

	private Handler handler;
	private ServiceStopTask stopTask;
	/**
	 * Static, so one lock serializes timer changes across all ServiceBase instances.
	 */
	private final static Object lock = new Object();

	private void sendLocalBroadcast(Intent intent) {
		if (intent != null)
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}
}
