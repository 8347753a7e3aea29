/*
 * Obtains one location reading through the fused location API and reports it to a
 * LocationRequestService. start arms a 30-second timeout and connects the client. onConnected
 * stores the last known location and requests a single update. Whichever of update, connection
 * failure, suspension or timeout comes first wins through tryClaim. That path cancels the timeout,
 * stops updates and disconnects, then reports once: either a location via handleLocationResult or
 * a status byte via deliverResult.
 */
package com.garronex.aiowidgets.services;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

final class LocationFixRequester implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	LocationListener {

	// Connection failed
	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		// Reports status 17 with result.getErrorCode() as the code. Unlike suspension and timeout, a stored
		// location is not used here.
		if (tryClaim()) {
			cancelTimeout();
			stopLocationUpdates();

			final LocationRequestService service = callerRef.get();
			if (service != null) {
				callerRef.clear();
				service.deliverResult(action,category,requestId,result.getErrorCode(),(byte) 17,parcel);
			}
		}
	}

	// Connected: remember the last known location and ask for a single fresh fix
	@Override
	public final void onConnected(Bundle bundle) {
		// getLastLocation can return null; the timeout and suspension paths then report a status
		// byte instead of this value.
		location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		// setNumUpdates(1) limits the request to one delivered location, which onLocationChanged
		// then reports.
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
				LocationRequest.create()
					.setPriority(102)
					.setNumUpdates(1)
					.setInterval(5000L)
					.setFastestInterval(500L),
			this);
	}

	// Connection suspended
	@Override
	public final void onConnectionSuspended(int cause) {
		if (tryClaim()) {
			cancelTimeout();
			stopLocationUpdates();

			final LocationRequestService service = callerRef.get();
			if (service != null) {
				callerRef.clear();
				if (location != null) {
					service.handleLocationResult(action, category, location, parcel, requestId);
				} else {
					// With no stored location, suspension reports status 16 with code -1.
					service.deliverResult(action, category, requestId, -1, (byte) 16, parcel);
				}
			}
		}
	}

	// Location changed
	@Override
	public final void onLocationChanged(Location newLocation) {
		if (tryClaim()) {
			cancelTimeout();
			stopLocationUpdates();

			final LocationRequestService service = callerRef.get();
			if (service != null) {
				callerRef.clear();
				service.handleLocationResult(action, category, newLocation, parcel, requestId);
			}
		}
	}

	private final GoogleApiClient apiClient;
	private final WeakReference<LocationRequestService> callerRef;
	private final String action;
	private final byte category;
	private final Parcelable parcel;
	private final long requestId;
	private Location location = null;
	/**
	 * Static, so one lock is shared by every requester instance while it guards only that
	 * instance's finished flag.
	 */
	private final static Object claimCompletion = new Object();
	private boolean finished = false;

	// Only the first completion path (result, failure, suspension or timeout) may report back.
	final boolean tryClaim() {
		synchronized (claimCompletion) {
			if (finished) return false;
			finished = true;
			return true;
		}
	}

	public static void start(LocationRequestService caller, String action, byte category, Parcelable parcelable, long requestId) {
		LocationFixRequester requester = new LocationFixRequester(caller, action, category, parcelable, requestId);
		requester.startRequest();
	}

	private LocationFixRequester(LocationRequestService caller, String action, byte category, Parcelable parcelable, long requestId) {
		callerRef = new WeakReference<>(caller);
		this.action = action;
		this.category = category;
		this.parcel = parcelable;
		this.requestId = requestId;
		// Registers this object for connection callbacks and failures; the location listener is
		// registered separately in onConnected.
		apiClient = new GoogleApiClient.Builder(caller).addApi(LocationServices.API)
			.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).build();
	}

	final void onTimeout() {
		if (tryClaim()) {
			cancelTimeout();
			stopLocationUpdates();

			final LocationRequestService service = callerRef.get();
			if (service != null) {
				callerRef.clear();
				if (location != null) {
					service.handleLocationResult(action, category, location, parcel, requestId);
				} else {
					service.deliverResult(action, category,requestId,
						-1, (byte) 10, parcel);
				}
			}
		}
	}

	private void startRequest() {
		// The timeout is armed before connecting, so it also covers a connection that never
		// completes.
		scheduleTimeout();
		apiClient.connect();
	}

	private void scheduleTimeout() {
		timeoutHandler.postDelayed(timeoutTask, 30000L);
	}

	private void cancelTimeout() {
		// Clearing the task's reference as well as removing its callback means a run that still
		// happens finds nothing to call.
		timeoutTask.clearRef();
		timeoutHandler.removeCallbacks(timeoutTask);
	}

	private void stopLocationUpdates() {
		if (apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
		apiClient.disconnect();
	}

	/**
	 * Handler() binds to the looper of the thread constructing the requester, which is where the
	 * 30000 ms timeout runs.
	 */
	private final Handler timeoutHandler = new Handler();
	private final FetcherTimeoutTask timeoutTask = new FetcherTimeoutTask(this);
}
