/*
 * Runs forecast requests of intent type 3 one at a time on a looper thread, which sits above
 * LocationRequestService. processRequest hands each request to executeWithTimeout. That method
 * submits a ForecastFetchTask to a single-thread executor, holds a partial wake lock, and blocks
 * the looper thread until the fetch ends or 220 seconds pass. The fetch reports back through
 * handleResult on the executor thread. Failures and timeouts are answered here with results tagged
 * (byte) 3. Three static locks keep the request queue, the executor and the wake lock apart.
 */
package com.garronex.aiowidgets.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.device.IntentParcelables;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class WeatherServiceLayer extends LocationRequestService {
    /**
     * Each of these static locks guards one group of fields: queueLock the queue, handler, looper
     * and current task; executorLock the executor; powerLock the wake lock. They are shared by
     * every instance.
     */
    private static final Object queueLock = new Object();
    private static final Object executorLock = new Object();
    private static final Object powerLock = new Object();

    private final Queue pendingIntents2 = new LinkedList();

    private Looper looper2;
    private Handler handler2;
    /**
     * Non-null while a request is posted or running. It is cleared only in finishCurrentRequest
     * and stopWorker.
     */
    private ServiceRequestTask currentTask2;
    private ExecutorService executor2;
    private PowerManager.WakeLock wakeLock;

    @Override
    boolean isBusy() {
        if (super.isBusy()) {
            return true;
        } else {
            synchronized (queueLock) {
                if (currentTask2 != null ||
                        pendingIntents2.size() > 0) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The queue and looper are torn down before the executor. shutdownNow then interrupts any
        // fetch still running.
        stopWorker();
        stopExecutor();
    }

    @Override
    boolean handleIntent(Intent intent, byte type) {
        // Request.
        if (super.handleIntent(intent, type)) {
            return true;
        } else if (type == 3) {
            // Only type 3 is queued here. Any other type returns false to the subclass, which can
            // try its own types.
            queueRequest(intent);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Releases the wake lock if held and drops the reference, so the next acquireWakeLock builds a
     * new lock. WeatherDataLayer calls it after saving a forecast.
     */
    final void shutdownExecutor() {
        synchronized (powerLock) {
            // Release wake lock.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }

                wakeLock = null;
            }
        }
    }

    /**
     * Runs on the looper thread and blocks it. The next queued request does not start until this
     * fetch has delivered, failed or timed out.
     */
    private void executeWithTimeout(String filterKey, byte requestType, WeatherForecast predictions) {
        ForecastFetchTask runObject = new ForecastFetchTask(this, filterKey, requestType, predictions);
        Future result = submitTask(runObject);

        try {
            if (acquireWakeLock()) {
                // The 220,000 ms wait is shorter than the 225,000 ms wake-lock timeout, so the
                // device stays awake for the whole wait with 5 seconds to spare. The fetch itself
                // can take three loads plus two one-second sleeps.
                result.get(220000L, TimeUnit.MILLISECONDS);
            } else {
                // No wake lock available.
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 9);
            }
        } catch (Exception e) {
            // cancel(true) interrupts the fetch thread. ForecastFetchTask then returns without
            // calling handleResult, so only this block answers.
            if (!result.isDone()) {
                // Interrupts the running task.
                result.cancel(true);
            }

            // A timeout, cancellation or interrupt maps to byte 9 and a weather event. Anything
            // else, such as an ExecutionException from a fetch that threw, sends its message and
            // reports the exception.
            if (e instanceof TimeoutException ||
                    e instanceof CancellationException || e instanceof InterruptedException) {
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 9);

                // Report.
                AnalyticsTracker.sendWeatherEvent(getApplicationContext(),
                        (byte) 9);
            } else {
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), e.getMessage());

                // Report.
                AnalyticsTracker.sendException(getApplicationContext(), e);
            }

            // Release the wake lock.
            shutdownExecutor();

            // Update cache if needed.
            WidgetUpdater.evictLocation(predictions.isComplete() ?
                    Long.MIN_VALUE : predictions.getUpdatedAt());
        } finally {
            // Detaching in finally stops a fetch still running after cancel from reaching back
            // into this service.
            runObject.clearOwner();
        }
    }

    /**
     * Called from ForecastFetchTask on the executor thread. Status 1 forwards the forecast keyed
     * by getValidUntil. Every other status sends a failure code and evicts: 2 becomes byte 3, 3 or
     * 5 become 12, 4 becomes 11, and any other value becomes 2. For example, status 5 sends byte
     * 12 and a weather event 12. Status 2 sends no weather event.
     */
    void handleResult(String filterKey, byte requestType, WeatherForecast predictions, int status) {
        switch (status) {
            case 1:
                forwardRequest((byte) 2, (byte) 7,
                        predictions, predictions.getValidUntil(), filterKey);

                // Report.
                AnalyticsTracker.sendWeatherEvent(getApplicationContext(), (byte) 1);

                break;
            case 2:
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 3);

                // Update cache if needed.
                WidgetUpdater.evictLocation(predictions.isComplete() ?
                        Long.MIN_VALUE : predictions.getUpdatedAt());

                break;
            case 3:
            case 5:
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 12);

                // Report.
                AnalyticsTracker.sendWeatherEvent(getApplicationContext(), (byte) 12);

                // Update cache if needed.
                WidgetUpdater.evictLocation(predictions.isComplete() ?
                        Long.MIN_VALUE : predictions.getUpdatedAt());

                break;
            case 4:
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 11);

                // Report.
                AnalyticsTracker.sendWeatherEvent(getApplicationContext(), (byte) 11);

                // Update cache if needed.
                WidgetUpdater.evictLocation(predictions.isComplete() ?
                        Long.MIN_VALUE : predictions.getUpdatedAt());

                break;
            default:
                sendResult(filterKey, (byte) 3,
                        requestType, predictions.getValidUntil(), (byte) 2);

                // Report.
                AnalyticsTracker.sendWeatherEvent(getApplicationContext(), (byte) 2);

                // Update cache if needed.
                WidgetUpdater.evictLocation(predictions.isComplete() ?
                        Long.MIN_VALUE : predictions.getUpdatedAt());

                break;
        }
    }

    /**
     * The executor is created lazily with one thread, so submitted fetches run one after another.
     */
    private Future submitTask(ForecastFetchTask runObject) {
        synchronized (executorLock) {
            if (executor2 == null) {
                executor2 = Executors.newSingleThreadExecutor(new WorkerThreadFactory());
            }

            return executor2.submit(runObject);
        }
    }

    /**
     * Keeps one lock object and calls acquire with a 225-second timeout each time. Returns false
     * only when no PowerManager is available; the fetch has already been submitted by then.
     */
    private boolean acquireWakeLock() {
        synchronized (powerLock) {
            if (wakeLock == null) {
                final PowerManager powerManager = (PowerManager) getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    return false;
                }

                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AioServiceWeatherServiceLayer");
            }

            wakeLock.acquire(225000L);
        }

        return true;
    }

    private void stopExecutor() {
        synchronized (executorLock) {
            if (executor2 != null) {
                executor2.shutdownNow();
                executor2 = null;
            }
        }
    }

    /**
     * Posts only when no request is in flight. Otherwise finishCurrentRequest starts this intent
     * later.
     */
    private void queueRequest(Intent intent) {
        synchronized (queueLock) {
            pendingIntents2.offer(intent);

            if (currentTask2 == null) {
                startNextRequest();
            }
        }
    }

    /**
     * Detaches and clears the finished task, then posts the next one under the same lock.
     * resetStopTimer runs outside the lock, and only when nothing was left to post.
     */
    private void finishCurrentRequest() {
        boolean rreset;
        synchronized (queueLock) {
            if (currentTask2 != null) {
                currentTask2.clearOwner();
                currentTask2 = null;
            }

            // Start the next request, if any.
            rreset = startNextRequest();
        }

        // Reset if queue is empty.
        if (!rreset) {
            resetStopTimer();
        }
    }

    /**
     * Callers must hold queueLock. The HandlerThread and handler are created on first use and
     * reused until stopWorker quits the looper.
     */
    private boolean startNextRequest() {
        Intent intent = (Intent) pendingIntents2.poll();
        if (intent == null) {
            return false;
        }

        // Run task.
        currentTask2 = new ServiceRequestTask(this, intent);
        if (handler2 == null) {
            if (looper2 == null) {
                HandlerThread handlerThread = new HandlerThread("AioServiceWeatherServiceLayer");
                handlerThread.start();
                looper2 = handlerThread.getLooper();
            }

            handler2 = new Handler(looper2);
        }

        handler2.post(currentTask2);
        return true;
    }

    /**
     * Runs on the looper thread. A null intent only advances the queue.
     */
    void processRequest(Intent intent) {
        if (intent == null) {
            finishCurrentRequest();
        } else {
            final byte inType = intent.getByteExtra("IN_TYPE", (byte) 0);
            final WeatherForecast predictions = (WeatherForecast) IntentParcelables.getParcelableFromIntent(intent, "IN_PARCEL", WeatherForecast.class);
            final String inFilter = intent.getStringExtra("IN_FILTER");
            final boolean inDelay = intent.getBooleanExtra("IN_DELAY", false);

            try {
                if (inDelay) {
                    Thread.sleep(300L);
                }

                switch (inType) {
                    case 3:
                        executeWithTimeout(inFilter, inType, predictions);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid request type.");
                }
            } catch (Exception e) {
                // An unknown type or a failed delay is answered with the exception message under
                // the forecast's getValidUntil, and the forecast is then evicted from the widget
                // cache.
                sendResult(inFilter, (byte) 3,
                        inType, predictions.getValidUntil(), e.getMessage());

                // Report.
                AnalyticsTracker.sendException(getApplicationContext(), e);

                // Update cache if needed.
                WidgetUpdater.evictLocation(predictions.isComplete() ?
                        Long.MIN_VALUE : predictions.getUpdatedAt());
            } finally {
                // Always advances the queue, whether the request succeeded or failed.
                finishCurrentRequest();
            }
        }
    }

    /**
     * Empties the queue, unposts a task that has not started yet, detaches the current task and
     * quits the looper. A request already inside processRequest still runs to its end.
     */
    private void stopWorker() {
        synchronized (queueLock) {
            pendingIntents2.clear();

            if (handler2 != null) {
                if (currentTask2 != null) {
                    // Remove any callbacks.
                    handler2.removeCallbacks(currentTask2);
                }

                handler2 = null;
            }

            if (currentTask2 != null) {
                currentTask2.clearOwner();
                currentTask2 = null;
            }

            if (looper2 != null) {
                looper2.quit();
                looper2 = null;
            }
        }
    }
}
