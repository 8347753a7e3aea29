/*
 * Turns result broadcasts into typed callbacks. onReceive reads the OUT_CATEGORY byte and routes
 * to one of three dispatchers. Each dispatcher checks OUT_TYPE against the types it accepts, then
 * unpacks the extras for an abstract callback that a subclass implements. Forecast results are
 * further split by OUT_STATUS into fresh data, cached data or a coded error. A category or type
 * outside the accepted sets throws UnsupportedOperationException from inside onReceive.
 */
package com.garronex.aiowidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garronex.aiowidgets.device.IntentParcelables;
import com.garronex.aiowidgets.location.weather.WeatherForecast;

public abstract class ServiceResultReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) return;
		// A missing OUT_CATEGORY reads as 0, which falls to the default branch and throws.
		final byte category = intent.getByteExtra("OUT_CATEGORY", (byte) 0);
		switch (category) {
			case 1:
				dispatchCodedResult(intent);
				break;
			case 2:
				dispatchForecastResult(intent);
				break;
			case 3:
				dispatchSimpleResult(intent);
				break;
			default:
				throw new UnsupportedOperationException("Operation category not supported");
		}
	}

	/**
	 * requestId arrives as Long.MIN_VALUE when the broadcast has no OUT_REQUEST_ID.
	 */
	protected abstract void onSimpleResult(long requestId, byte status, String errorString);

	protected abstract void onCodedResult(long requestId, byte status, String errorString, int code);

	/**
	 * cached is false for status 1 and true for status 13, as chosen in dispatchForecastStatus.
	 */
	protected abstract void onForecastResult(WeatherForecast forecast, boolean cached);

	private void dispatchForecastResult(Intent intent) {
		switch (intent.getByteExtra("OUT_TYPE", (byte) 0)) {
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				dispatchForecastStatus(intent);
				break;
			default:
				throw new UnsupportedOperationException("Operation type not supported");
		}
	}

	private void dispatchSimpleResult(Intent intent) {
		switch (intent.getByteExtra("OUT_TYPE", (byte) 0)) {
			case 3:
				onSimpleResult(
					intent.getLongExtra("OUT_REQUEST_ID",Long.MIN_VALUE),
					intent.getByteExtra("OUT_STATUS",(byte)0),
					intent.getStringExtra("OUT_ERROR"));
				break;
			default:
				throw new UnsupportedOperationException("Operation type not supported");
		}
	}

	private void dispatchCodedResult(Intent intent) {
		switch (intent.getByteExtra("OUT_TYPE", (byte) 0)) {
			case 4:
			case 5:
				onCodedResult(
					intent.getLongExtra("OUT_REQUEST_ID",Long.MIN_VALUE),
					intent.getByteExtra("OUT_STATUS",(byte)0),
					intent.getStringExtra("OUT_ERROR"),
					intent.getIntExtra("OUT_CODE",-1));
				break;
			default:
				throw new UnsupportedOperationException("Operation type not supported");
		}
	}

	private void dispatchForecastStatus(Intent intent) {
		final byte status = intent.getByteExtra("OUT_STATUS", (byte) 0);
		switch (status) {
			case 1:
				onForecastResult((WeatherForecast) IntentParcelables.getParcelableFromIntent(intent,"OUT_DATA",WeatherForecast.class),false);
				break;
			case 13:
				onForecastResult((WeatherForecast) IntentParcelables.getParcelableFromIntent(intent,"OUT_DATA",WeatherForecast.class),true);
				break;
			// Every other status reuses onCodedResult with the received status, so a subclass sees
			// forecast failures there, with OUT_CODE defaulting to -1 when absent.
			default: // Error status or unknown status
				onCodedResult(
					intent.getLongExtra("OUT_REQUEST_ID",Long.MIN_VALUE),
					status,
					intent.getStringExtra("OUT_ERROR"),
					intent.getIntExtra("OUT_CODE",-1));
				break;
		}
	}
}
