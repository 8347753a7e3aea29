/*
 * Runs requests of intent type 2 against the weather store, one at a time on a looper thread of
 * its own, above the forecast queue of WeatherServiceLayer. handleIntent queues each intent,
 * postNextIntent wraps the head of the queue in a DataRequestTask and posts it, and
 * processDataRequest dispatches on IN_TYPE, sends the result tagged (byte) 2, then calls
 * startNextIntent. Requests that need fresh data are handed on through forwardRequest.
 * refreshOrDeliver decides between sending stored data alone and also asking for an updated copy.
 * The queue, current task, handler and looper are guarded by one lock.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.data.database.WeatherStoreImpl;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.device.BundleParcelables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

abstract class WeatherDataLayer extends WeatherServiceLayer {
    /**
     * The lock is static, so every instance shares it, even though the queue and task fields
     * belong to each instance.
     */
    private static final Object lock = new Object();

    /**
     * Holds intents waiting for the looper thread, in arrival order. Only one of them is posted at
     * a time.
     */
    private final Queue pendingIntents3 = new LinkedList();

    private Looper workerLooper;
    private Handler handler3;
    /**
     * Non-null from the moment a task is posted until its processDataRequest finishes. Callers
     * read that as "a request is in flight".
     */
    private DataRequestTask currentTask3;

    @Override
    boolean isBusy() {
        // The service counts as busy while a lower layer is busy, a task is posted or running, or
        // intents wait in the queue. currentTask3 is cleared only after processDataRequest ends.
        if (super.isBusy()) {
            return true;
        } else {
            synchronized (lock) {
                if (currentTask3 != null ||
                        pendingIntents3.size() > 0) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        finishCurrentTask();
    }

    @Override
    boolean handleIntent(Intent intent, byte type) {
        // Request.
        if (super.handleIntent(intent, type)) {
            return true;
        } else if (type == 2) {
            // Only type 2 is handled at this layer. Any other type returns false so the caller can
            // treat it as unhandled.
            enqueueIntent(intent);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Runs on the looper thread. A null intent carries no request and only advances the queue.
     */
    void processDataRequest(Intent intent) {
        if (intent == null) {
            startNextIntent();
        } else {
            final boolean inDelay = intent.getBooleanExtra("IN_DELAY", false);
            final byte inType = intent.getByteExtra("IN_TYPE", (byte) 0);
            final Parcelable parcel1 = intent.getParcelableExtra("IN_PARCEL");
            final Parcelable parcel2 = intent.getParcelableExtra("IN_OPTS");
            // Long.MIN_VALUE stands for "no id" throughout this class, as in the checks in
            // loadForecast and queryForecast.
            final long inReqId = intent.getLongExtra("IN_REQUEST_ID", Long.MIN_VALUE);
            final String inFilter = intent.getStringExtra("IN_FILTER");

            try {
                if (inDelay) {
                    // When the intent asks for a delay, the looper thread is blocked for 300 ms
                    // before any work starts.
                    Thread.sleep(300L);
                }

                // The type selects how the two parcels are cast. For example, type 9 reads
                // IN_PARCEL as a WeatherForecast and IN_OPTS as a Location, while type 14 reads
                // IN_PARCEL as a Location. A parcel of the wrong class fails the cast, and the
                // catch below reports it.
                switch (inType) {
                    case 1:
                        sendResult(inFilter, (byte) 2, inType, inReqId,
                                WeatherStoreImpl.loadActiveEntries(getApplicationContext(), true));
                        break;
                    case 2:
                        sendResult(inFilter, (byte) 2, inType, inReqId,
                                WeatherStoreImpl.loadActiveEntries(getApplicationContext(), false));
                        break;
                    case 3:
                        sendResult(inFilter, (byte) 2, inType, inReqId, 0,
                                WeatherStoreImpl.findAdapterEntry(getApplicationContext(), (Address) parcel1));
                        break;
                    case 4:
                        sendResult(inFilter, (byte) 2, inType, inReqId, 0,
                                WeatherStoreImpl.findAdapterEntry(getApplicationContext(), null));
                        break;
                    case 5:
                        updateEntries(inFilter, inType, (Bundle) parcel1, inReqId);
                        break;
                    case 6:
                        queryForecast(inFilter, inType, inReqId);
                        break;
                    case 7:
                        saveAndDeliver(inFilter, inType, (WeatherForecast) parcel1);
                        break;
                    case 8:
                        applyBundleLocation(inFilter, inType, (WeatherForecast) parcel1, (Bundle) parcel2);
                        break;
                    case 9:
                        applyLocation(inFilter, inType, (WeatherForecast) parcel1, (Location) parcel2, inReqId);
                        break;
                    case 10:
                        sendResult(inFilter, (byte) 2, inType, inReqId,
                                WeatherStoreImpl.loadEntriesWithFallback(getApplicationContext(), inReqId));
                        break;
                    case 11:
                        loadForecast(inFilter, inType, inReqId);
                        break;
                    case 12:
                        sendResult(inFilter, (byte) 2, inType, inReqId, 0,
                                WeatherStoreImpl.findLocationEntry(getApplicationContext(), null));
                        break;
                    case 13:
                        sendResult(inFilter, (byte) 2, inType, inReqId, 0,
                                WeatherStoreImpl.findLocationEntry(getApplicationContext(), (Address) parcel1));
                        break;
                    case 14:
                        lookupLocation(inFilter, (Location) parcel1, inReqId);
                        break;
                    case 15:
                        saveNewLocation((Address) parcel1, (Location) parcel2);
                        break;
                    default:
                        // An unknown type reaches the catch below, so the sender gets an error
                        // result rather than silence.
                        throw new IllegalArgumentException("Invalid request type.");
                }
            } catch (Exception e) {
                // The error goes back under the same filter, type and request id, with the
                // exception message as payload.
                sendResult(inFilter, (byte) 2, inType, inReqId, e.getMessage());

                // Report.
                AnalyticsTracker.sendException(getApplicationContext(), e);
            } finally {
                // Runs after success and failure alike, so one failing request never stalls the
                // requests queued behind it.
                startNextIntent();
            }
        }
    }

    /**
     * Persists the forecast, then sends it with status 1 keyed by its getValidUntil value. After
     * that it releases the wake lock held by the lower layer.
     */
    private void saveAndDeliver(String filterKey, byte requestType, WeatherForecast predictions) {
        // Save updated forecast.
        WeatherStoreImpl.updateForecast(getApplicationContext(), predictions);
        sendResult(filterKey, (byte) 2,
                requestType, predictions.getValidUntil(), 1, predictions);

        // Release the wake lock.
        shutdownExecutor();

        // Update cache if needed.
        WidgetUpdater.evictLocation(predictions.isComplete() ?
                Long.MIN_VALUE : predictions.getUpdatedAt());
    }

    /**
     * Has three outcomes. An id with no stored entry gives status 14. A stored entry that is not
     * complete and has an update time goes to refreshOrDeliver. Every other case forwards a new
     * complete forecast carrying the entry's getValidUntil and, when an entry exists, sends it
     * labelled with the extra byte 13.
     */
    private void loadForecast(String filterKey, byte requestType, long locationId) {
        WeatherForecast entryLoaded = WeatherStoreImpl.loadCachedForecast(getApplicationContext(), locationId);
        if (entryLoaded == null && locationId != Long.MIN_VALUE) {
            // Entry not found.
            sendResult(filterKey, (byte) 2,
                    requestType, locationId, (byte) 14);

            // Update cache if needed.
            WidgetUpdater.evictLocation(locationId);
        } else if (locationId != Long.MIN_VALUE &&
                !entryLoaded.isComplete() && entryLoaded.getUpdatedAt() != Long.MIN_VALUE) {
            refreshOrDeliver(filterKey, requestType, entryLoaded);
        } else {
            final long nextLocationId = entryLoaded != null ? entryLoaded.getValidUntil() : Long.MIN_VALUE;
            // With locationId Long.MIN_VALUE and no cached entry, nextLocationId stays
            // Long.MIN_VALUE. The forward still happens, but nothing is sent back.
            forwardRequest((byte) 1, (byte) 4,
                    new WeatherForecast().setValidUntil(nextLocationId)
                            .setComplete(true), nextLocationId, filterKey);

            // Label the entry as the current location and send it.
            if (entryLoaded != null) {
                entryLoaded.setProvider(getString(R.string.text_weaz_current_loc));
                sendResult(filterKey, (byte) 2,
                        requestType, nextLocationId, 1, entryLoaded,
                        (byte) 13);
            }
        }
    }

    /**
     * A key of Long.MIN_VALUE skips the store lookup entirely and answers with status 14.
     */
    private void queryForecast(String filterKey, byte requestType, long updateKey) {
        final WeatherForecast itemFound = updateKey == Long.MIN_VALUE ? null :
                WeatherStoreImpl.loadForecast(getApplicationContext(), updateKey);

        if (itemFound == null) {
            // Can't really do anything.
            sendResult(filterKey, (byte) 2,
                    requestType, updateKey, (byte) 14);
        } else if (!itemFound.isComplete() && itemFound.getUpdatedAt() != Long.MIN_VALUE) {
            refreshOrDeliver(filterKey, requestType, itemFound);
        } else {
            // The forward gets copyOrPlaceholder rather than itemFound, so relabelling itemFound
            // just below does not touch what was forwarded.
            forwardRequest((byte) 1, (byte) 4,
                    itemFound.copyOrPlaceholder(), updateKey, filterKey);

            // Label the entry as the current location.
            itemFound.setProvider(getString(R.string.text_weaz_current_loc));
            sendResult(filterKey, (byte) 2,
                    requestType, updateKey, 1, itemFound,
                    (byte) 13);
        }
    }

    /**
     * getStartsAt is compared with the wall clock. With getStartsAt at 1,000 ms and the time now
     * at 2,000 ms, the data counts as outdated. A refresh of a copy is forwarded, and the stored
     * data is still sent at once, tagged with byte 13. A getStartsAt later than now sends the data
     * plainly and evicts from the widget cache.
     */
    private void refreshOrDeliver(String filterKey, byte requestType, WeatherForecast itemFound) {
        if (itemFound.getStartsAt() <= System.currentTimeMillis()) {
            // Outdated data: fetch an updated copy.
            forwardRequest((byte) 3, (byte) 3,
                    itemFound.copy(), itemFound.getValidUntil(), filterKey);

            // Send the current data meanwhile.
            sendResult(filterKey, (byte) 2,
                    requestType, itemFound.getValidUntil(), 1, itemFound,
                    (byte) 13);
        } else {
            // Send this.
            sendResult(filterKey, (byte) 2,
                    requestType, itemFound.getValidUntil(), 1, itemFound);

            // Update cache if needed.
            WidgetUpdater.evictLocation(itemFound.isComplete() ?
                    Long.MIN_VALUE : itemFound.getUpdatedAt());
        }
    }

    /**
     * The bundle carries the full list under LIST and the ids to delete under DELETED. Both go to
     * the store in one call, and the reply is just status byte 1 with extra2 as its id.
     */
    private void updateEntries(String filterKey, byte requestType, Bundle extra, long extra2) {
        // Obtain the list of elements.
        ArrayList<AdapterEntry> list = BundleParcelables.getParcelableArrayListFromBundle(extra,
                "LIST", AdapterEntry.class);

        // Save the list and remove deleted elements.
        WeatherStoreImpl.updateActiveEntries(getApplicationContext(),
                extra.getLongArray("DELETED"), list);

        // Send signal.
        sendResult(filterKey, (byte) 2,
                requestType, extra2, (byte) 1);
    }

    private void applyBundleLocation(String filterKey, byte requestType, WeatherForecast entryLoaded, Bundle extra) {
        Address entryAddress = (Address) BundleParcelables.getParcelableFromBundle(extra,
                "IN_PARCEL", Address.class);
        Location entryLocation = (Location) BundleParcelables.getParcelableFromBundle(extra,
                "IN_OPTS", Location.class);

        // The address and location are saved onto the forecast only when the address has both a
        // latitude and a longitude and a location is present. Either way the forecast then goes on
        // to refreshOrDeliver.
        if (entryAddress != null && (entryAddress.hasLatitude() && entryAddress.hasLongitude()) &&
                entryLocation != null) {
            WeatherStoreImpl.saveAddressLocation(getApplicationContext(),
                    entryLoaded, entryAddress, entryLocation);
        }

        refreshOrDeliver(filterKey, requestType, entryLoaded);
    }

    private void applyLocation(String filterKey, byte requestType, WeatherForecast entryLoaded, Location entryLocation, long requestId) {
        // When the store has a forecast near these coordinates, it is treated like any stored
        // entry. Otherwise a fetch is forwarded, carrying the location and request id.
        if (WeatherStoreImpl.loadForecastNear(getApplicationContext(),
                entryLoaded, entryLocation.getLatitude(), entryLocation.getLongitude())) {
            refreshOrDeliver(filterKey, requestType, entryLoaded);
        } else {
            // Fetch the forecast for the location.
            forwardRequest((byte) 1, (byte) 5,
                    entryLoaded, entryLocation, requestId, filterKey);
        }
    }

    /**
     * A location that the store already matches is dispatched at once and the widget cache is
     * reset. An unknown one is forwarded for lookup, and the reply comes later from that path.
     */
    private void lookupLocation(String filterKey, Location entryLocation, long requestId) {
        LocationEntry entry = WeatherStoreImpl.findLocationEntryByGeofix(getApplicationContext(), entryLocation);
        if (entry != null) {
            // Known location.
            dispatchParcel(2, entry);
            WidgetUpdater.resetCache();
        } else {
            // Fetch entry.
            forwardRequest((byte) 1, (byte) 7,
                    entryLocation, requestId, filterKey);
        }
    }

    /**
     * Builds a new LocationEntry, fills it from the address and location in the store, then
     * dispatches it and resets the widget cache. No sendResult is made for this type.
     */
    private void saveNewLocation(Address entryAddress, Location entryLocation) {
        // New entry.
        LocationEntry entry = new LocationEntry();
        WeatherStoreImpl.saveAddressLocation(getApplicationContext(), entry, entryAddress, entryLocation);
        dispatchParcel(2, entry);
        WidgetUpdater.resetCache();
    }

    /**
     * Posts straight away only when nothing is in flight. Otherwise the running task's
     * startNextIntent picks this intent up when it finishes.
     */
    private void enqueueIntent(Intent intent) {
        synchronized (lock) {
            pendingIntents3.offer(intent);

            if (currentTask3 == null) {
                postNextIntent();
            }
        }
    }

    /**
     * Detaching and clearing the finished task before polling lets postNextIntent set the next
     * one. resetStopTimer runs outside the lock and only when the queue was empty.
     */
    private void startNextIntent() {
        boolean started;
        synchronized (lock) {
            if (currentTask3 != null) {
                currentTask3.clearOwner();
                currentTask3 = null;
            }

            started = postNextIntent();
        }

        // Reset if queue is empty.
        if (!started) {
            resetStopTimer();
        }
    }

    /**
     * Drops queued intents, unposts the pending task, detaches it and quits the looper. A request
     * already inside processDataRequest still runs to its end.
     */
    private void finishCurrentTask() {
        synchronized (lock) {
            pendingIntents3.clear();

            if (handler3 != null) {
                if (currentTask3 != null) {
                    handler3.removeCallbacks(currentTask3);
                }

                // Dropping the handler makes postNextIntent build a new one on a new thread if
                // intents arrive later.
                handler3 = null;
            }

            if (currentTask3 != null) {
                currentTask3.clearOwner();
                currentTask3 = null;
            }

            if (workerLooper != null) {
                // Quitting the looper ends its HandlerThread. The looper is nulled so a later post
                // starts a fresh thread.
                workerLooper.quit();
                workerLooper = null;
            }
        }
    }

    /**
     * Callers must hold lock. Returns false on an empty queue and leaves currentTask3 as it was.
     */
    private boolean postNextIntent() {
        Intent intent = (Intent) pendingIntents3.poll();
        if (intent == null) {
            return false;
        }

        // currentTask3 is set before posting, so isBusy and enqueueIntent already see a task in
        // flight.
        currentTask3 = new DataRequestTask(this, intent);
        if (handler3 == null) {
            if (workerLooper == null) {
                // The thread and handler are created on first use and then reused for every later
                // intent until finishCurrentTask clears them.
                HandlerThread handlerThread = new HandlerThread("AioServiceWeatherDataLayer");
                handlerThread.start();
                workerLooper = handlerThread.getLooper();
            }

            handler3 = new Handler(workerLooper);
        }

        handler3.post(currentTask3);
        return true;
    }
}
