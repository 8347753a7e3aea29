/*
 * Serializes location requests for a service: handleIntent queues intents the base class did not
 * handle when the passed type is 1, and each runs in turn on a lazily created HandlerThread
 * through IntentDispatchTask. processLocationRequest reads the request extras and either starts an
 * asynchronous location fix or blocks on a forward or reverse geocode, which runs on a separate
 * single-thread executor with a 30-second limit. Replies go out through sendResult,
 * sendErrorWithCode or forwardRequest, and forecast-related types also reset or evict widget
 * caches. finishCurrentTask advances the queue, or lets the service stop when it is empty; after a
 * started fix, handleLocationResult or deliverResult calls it.
 */
package com.garronex.aiowidgets.services;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import com.garronex.aiowidgets.location.timezone.AddressTimeZones;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.locale.LocationUtils;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.network.ConnectivityState;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class LocationRequestService extends ServiceBase {

    /**
     * Guards pendingIntents and currentTask; being static, it is shared by every instance of this
     * class.
     */
    private static final Object stateLock = new Object();
    private static final Object executorLock = new Object();

    /**
     * Intents waiting for the handler thread, read and changed only under stateLock.
     */
    private final Queue pendingIntents = new LinkedList();
    /**
     * Task posted for the intent being processed, or null when idle; isBusy reports busy while it
     * is set, which for a started fix lasts until the fix result arrives.
     */
    private IntentDispatchTask currentTask;
    private Handler handler;
    /**
     * Looper of the HandlerThread created on first dispatch; quitting it in stopAndClear ends that
     * thread.
     */
    private Looper looper;
    /**
     * Created on the first submit and shut down in onDestroy; read and written only under
     * executorLock.
     */
    private ExecutorService executor;

    /**
     * Types 6 and 7 reset the whole widget updater cache; it is package-visible so
     * ReverseGeocodeTask can call it after its last failed try.
     */
    static void resetForecastCache(byte requestType) {
        if (requestType == 6 || requestType == 7) {
            WidgetUpdater.resetCache();
        }
    }

    /**
     * Busy if the base class says so, otherwise while an intent is running or still queued.
     */
    @Override
    boolean isBusy() {
        boolean busy = true;

        if (!super.isBusy()) {
            synchronized (stateLock) {
                busy = this.currentTask != null || this.pendingIntents.size() > 0;
            }
        }

        return busy;
    }

    /**
     * Clears the queue and the handler thread before shutdownNow interrupts any geocode that is
     * still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopAndClear();
        this.shutdownExecutor();
    }

    /**
     * Returns true only when the intent was queued here.
     */
    @Override
    boolean handleIntent(Intent intent, byte requestType) {
        boolean result = !super.handleIntent(intent, requestType) && requestType == 1;

        if (result) {
            this.enqueueIntent(intent);
        }

        return result;
    }

    /**
     * Sends an error with the given result code, applies the cache updates for the type and frees
     * the dispatcher, which processLocationRequest left busy after starting a fix.
     */
    void deliverResult(String requestKey, byte requestType, long requestId, int resultCode, byte errorType, Parcelable extra) {
        this.sendErrorWithCode(requestKey, (byte) 1, requestType, requestId, errorType, resultCode);
        resetForecastCache(requestType);
        updateForecastCache(requestType, extra);
        this.finishCurrentTask();
    }

    /**
     * A null location sends a fixed error code plus cache updates; types 4 and 6 forward the
     * location onward, and all other types reverse-geocode it, blocking the calling thread for up
     * to 30 seconds. The current task is finished in every case.
     */
    void handleLocationResult(String requestKey, byte requestType, Location location, Parcelable extra, long requestId) {
        if (location == null) {
            this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 5);
            resetForecastCache(requestType);
            updateForecastCache(requestType, extra);
        }
        else {
            switch (requestType) {
                case 4:
                    this.forwardRequest((byte) 2, (byte) 9, extra, location, requestId, requestKey);
                    break;
                case 5:
                case 7:
                // Here the extra is passed as null, so a failed reverse geocode does no forecast
                // eviction for these types.
                default:
                    this.runReverseGeocode(requestKey, requestType, requestId, location, null);
                    break;
                case 6:
                    this.forwardRequest((byte) 2, (byte) 14, location, requestId, requestKey);
            }
        }

        this.finishCurrentTask();
    }

    /**
     * Runs on the handler thread. Types 1, 4 and 6 may start an asynchronous fix, which keeps the
     * task current until a later result; types 2, 5 and 7 block on a geocode. Any exception,
     * including the IllegalArgumentException for type 3 or an unknown type, is sent back as its
     * message and reported to analytics.
     */
    void processLocationRequest(Intent intent){
        if (intent == null) {
            this.finishCurrentTask();
            return;
        }

        var inDelay = intent.getBooleanExtra("IN_DELAY", false);
        var requestType = intent.getByteExtra("IN_TYPE", (byte) 0);
        var parcelInput = (Parcelable) intent.getParcelableExtra("IN_PARCEL");
        var optionsInput = (Parcelable) intent.getParcelableExtra("IN_OPTS");
        var addressArg = intent.getStringExtra("IN_STRING");
        var requestId = intent.getLongExtra("IN_REQUEST_ID", Long.MIN_VALUE);
        var requestKey = intent.getStringExtra("IN_FILTER");
        var delayedActionDone = false;

        try {
            if (inDelay) {
                // An interrupt during this pause ends up in the catch below and is reported like
                // any other error.
                Thread.sleep(600L);
            }

            switch (requestType) {
                case 1:
                    delayedActionDone = this.startLookupIfAvailable(requestKey, requestType, null, requestId);
                    break;
                case 2:
                    this.runGeocode(requestKey, requestType, requestId, addressArg);
                    break;
                case 3:
                default:
                    throw new IllegalArgumentException("Invalid request type.");
                case 4:
                    delayedActionDone = this.startLookupIfAvailable(requestKey, requestType, parcelInput, requestId);
                    break;
                case 5:
                    // Type 5 carries its Location in IN_OPTS and its extra in IN_PARCEL, while
                    // type 7 carries the Location in IN_PARCEL.
                    this.runReverseGeocode(requestKey, requestType, requestId, (Location) optionsInput, parcelInput);
                    break;
                case 6:
                    delayedActionDone = this.startLookupIfAvailable(requestKey, requestType, null, requestId);
                    break;
                case 7:
                    this.runReverseGeocode(requestKey, requestType, requestId, (Location) parcelInput, null);
            }

            // The return still runs the finally block, which skips finishing because
            // delayedActionDone is true.
            if (delayedActionDone) {
                return;
            }
        } catch (Exception e) {
            this.sendResult(requestKey, (byte) 1, requestType, requestId, e.getMessage());
            AnalyticsTracker.sendException(this.getApplicationContext(), e);
        } finally {
            // A started location request finishes the task once its result is delivered
            if (!delayedActionDone) {
                this.finishCurrentTask();
            }
        }

    }

    /**
     * Checks network connectivity, then Google Play services availability, then whether location
     * is enabled, in that order. The first failing check sends its own error code (a Play services
     * failure also carries the status), applies the cache updates and returns false; only when all
     * pass is LocationFixRequester started and true returned, so the caller keeps the task open.
     */
    private boolean startLookupIfAvailable(String requestKey, byte requestType, Parcelable extra, long requestId) {
        boolean hasFixRequest = true;
        Context appContext = this.getApplicationContext();

        if (!ConnectivityState.isNetworkConnected(appContext)) {
            this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 3);
            resetForecastCache(requestType);
            updateForecastCache(requestType, extra);
            hasFixRequest = false;
        }
        else {
            int playServicesStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);

            if (playServicesStatus != 0) {
                this.sendErrorWithCode(requestKey, (byte) 1, requestType, requestId, (byte) 15, playServicesStatus);
                resetForecastCache(requestType);
                updateForecastCache(requestType, extra);
                hasFixRequest = false;
            }
            else if (!LocationUtils.isLocationEnabled(appContext)) {
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 4);
                resetForecastCache(requestType);
                updateForecastCache(requestType, extra);
                hasFixRequest = false;
            }
            else {
                LocationFixRequester.start(this, requestKey, requestType, extra, requestId);
            }
        }

        return hasFixRequest;
    }

    /**
     * Maps a geocoder status to a reply: status 0 sends the list only for type 2 and a fixed code
     * otherwise, status 1 acts per type, and the remaining statuses send fixed codes. The geocode
     * tasks call it on the executor thread, not the handler thread.
     */
    void deliverLookupResults(String requestKey, byte requestType, long requestId, int lookupStatus, ArrayList addresses, Location location, Parcelable extra) {
        switch (lookupStatus) {
            case 0:
                if (requestType != 2) {
                    this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 7);
                }
                else {
                    this.sendResult(requestKey, (byte) 1, requestType, requestId, addresses);
                }
                break;
            case 1:
                switch (requestType) {
                    case 2:
                        // Type 2 sends the result of AddressTimeZones.setUrls for the whole list.
                        var timeZoneSplit = AddressTimeZones.setUrls(this.getApplicationContext(), addresses);
                        this.sendResult(requestKey, (byte) 1, requestType, requestId, timeZoneSplit);
                        break;
                    case 3:
                    case 4:
                    case 6:
                    default:
                        // Only the first address is used, with its time zone URL set; a null or
                        // empty list sends the same code as status 0 does for these types.
                        if (addresses != null && addresses.isEmpty() == false) {
                            var timeZoneAddress = AddressTimeZones.setTimeZoneUrl(this.getApplicationContext(), (Address)addresses.get(0));
                            this.sendResult(requestKey, (byte) 1, requestType, requestId, 0, timeZoneAddress);
                        }
                        else {
                            this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 7);
                        }
                        break;
                    case 5:
                        // The first address and the original Location are forwarded in a Bundle
                        // under the same keys processLocationRequest reads, together with the
                        // extra.
                        if (addresses != null && addresses.isEmpty() == false) {
                            var timeZoneAddress = (Address)addresses.get(0);
                            AddressTimeZones.setTimeZoneUrl(this.getApplicationContext(), timeZoneAddress);
                            var extras = new Bundle();
                            extras.putParcelable("IN_PARCEL", timeZoneAddress);
                            extras.putParcelable("IN_OPTS", location);
                            this.forwardRequest((byte) 2, (byte) 8, extra, extras, requestId, requestKey);
                        }
                        else {
                            this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 7);
                            updateForecastCache(requestType, extra);
                        }
                        break;
                    // With no address, type 7 only resets the widget cache and sends no reply.
                    case 7:
                        if (addresses != null && addresses.isEmpty() == false) {
                            var forecastLocation = (Address)addresses.get(0);
                            forecastLocation = AddressTimeZones.setTimeZoneUrl(this.getApplicationContext(), forecastLocation);
                            this.forwardRequest((byte) 2, (byte) 15, forecastLocation, location, requestId, requestKey);
                        }
                        else {
                            resetForecastCache(requestType);
                        }
                }
                break;
            case 2:
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 3);
                break;
            case 3:
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 6);
                break;
            case 4:
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 11);
                break;
            default:
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 2);
        }

    }

    /**
     * Submits a ReverseGeocodeTask, whose own delivery supplies the reply on success, and waits up
     * to 30 seconds. Timeout, cancellation or interruption cancels the task with interruption and
     * sends a fixed code; any other exception, such as an ExecutionException, sends its message.
     * Release clears the task's reference, so a task that checks it afterwards delivers nothing.
     */
    private void runReverseGeocode(String requestKey, byte requestType, long requestId, Location location, Parcelable extra) {
        var task = new ReverseGeocodeTask(this, requestKey, requestType, requestId, location, extra);
        var future = this.submitTask(task);

        try {
            future.get(30000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (!future.isDone()) {
                future.cancel(true);
            }

            if (!(e instanceof TimeoutException) && !(e instanceof CancellationException) && !(e instanceof InterruptedException)) {
                this.sendResult(requestKey, (byte) 1, requestType, requestId, e.getMessage());
            }
            else {
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 9);
            }

            resetForecastCache(requestType);
            updateForecastCache(requestType, extra);
        } finally {
            task.release();
        }

    }

    /**
     * Same timed wait as runReverseGeocode for a forward geocode, without forecast cache updates
     * on failure.
     */
    private void runGeocode(String requestKey, byte requestType, long requestId, String addressArg) {
        var task = new GeocodeTask(this, requestKey, requestType, requestId, addressArg);
        var future = this.submitTask(task);

        try {
            future.get(30000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (!future.isDone()) {
                future.cancel(true);
            }

            if (!(e instanceof TimeoutException) && !(e instanceof CancellationException) && !(e instanceof InterruptedException)) {
                this.sendResult(requestKey, (byte) 1, requestType, requestId, e.getMessage());
            }
            else {
                this.sendResult(requestKey, (byte) 1, requestType, requestId, (byte) 9);
            }
        } finally {
            task.release();
        }

    }

    /**
     * shutdownNow interrupts a running geocode task, whose interruption checks then end its loop;
     * a later submitTask builds a new executor.
     */
    private void shutdownExecutor() {
        synchronized (executorLock) {
            if (this.executor != null) {
                this.executor.shutdownNow();
                this.executor = null;
            }

        }
    }

    /**
     * A single lazily created thread means geocode tasks from successive requests run one after
     * another, never at once.
     */
    private Future submitTask(Runnable task) {
        synchronized (executorLock) {
            if (this.executor == null) {
                this.executor = Executors.newSingleThreadExecutor(new GeoThreadFactory());
            }

            return this.executor.submit(task);
        }
    }

    /**
     * Starts dispatch only when nothing is running; otherwise finishCurrentTask picks the intent
     * up later.
     */
    private void enqueueIntent(Intent intent) {
        synchronized (stateLock) {
            this.pendingIntents.offer(intent);
            if (this.currentTask == null) {
                this.startNextIntent();
            }

        }
    }

    /**
     * For types 4 and 5 with a WeatherForecast extra, evicts by the forecast's update time, or by
     * Long.MIN_VALUE when the forecast reports itself complete.
     */
    private static void updateForecastCache(byte requestType, Parcelable extra) {
        if ((requestType == 4 || requestType == 5) && extra != null && extra instanceof WeatherForecast) {
            var forecast = (WeatherForecast) extra;
            WidgetUpdater.evictLocation(forecast.isComplete() ? Long.MIN_VALUE : forecast.getUpdatedAt());
        }

    }

    /**
     * Both callers hold stateLock. Polls one intent, makes it the current task and posts it,
     * creating the HandlerThread and Handler on first use or after stopAndClear nulled them; on an
     * empty queue it returns false and leaves currentTask untouched.
     */
    private boolean startNextIntent() {
        var nextIntent = (Intent) this.pendingIntents.poll();
        if (nextIntent == null) {
            return false;
        } else {
            this.currentTask = new IntentDispatchTask(this, nextIntent);
            if (this.handler == null) {
                if (this.looper == null) {
                    var thread = new HandlerThread("AioServiceLocationLayer");
                    thread.start();
                    this.looper = thread.getLooper();
                }
                this.handler = new Handler(this.looper);
            }

            this.handler.post(this.currentTask);
            return true;
        }
    }

    /**
     * Releasing the task and starting the next one happen in one locked step, so no new intent can
     * slip in between; stopIfIdle runs outside the lock and only when the queue was empty.
     */
    private void finishCurrentTask() {
        var hasNextIntent = false;

        synchronized (stateLock) {
            if (this.currentTask != null) {
                this.currentTask.release();
                this.currentTask = null;
            }

            hasNextIntent = this.startNextIntent();
        }

        if (!hasNextIntent) {
            this.stopIfIdle();
        }
    }

    /**
     * Removes the current task's post if it has not run yet, empties the queue and quits the
     * looper, which ends the HandlerThread; a task already running keeps running until it returns.
     */
    private void stopAndClear() {
        synchronized (stateLock) {
            this.pendingIntents.clear();
            if (this.handler != null) {
                if (this.currentTask != null) {
                    this.handler.removeCallbacks(this.currentTask);
                }

                this.handler = null;
            }

            if (this.currentTask != null) {
                this.currentTask.release();
                this.currentTask = null;
            }

            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }

        }
    }
}
