/*
 * Queues type-4 intents that the superclass declined and processes them one at a time, in arrival
 * order, on a HandlerThread started on first use. enqueueIntent adds to pendingIntents and, when
 * nothing is in flight, postNextIntent wraps the head intent in an IntentTask and posts it. The
 * task calls processIntent on that thread, which routes the intent to one widget provider by its
 * IN_TYPE byte. Its finally block then calls startNextIntent, which posts the next intent or, when
 * the queue is empty, calls resetStopTimer. All queue, task, handler and looper state is read and
 * written under LOCK, and onDestroy drops it all and quits the looper.
 */
package com.garronex.aiowidgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.widgets.providers.Clock;
import com.garronex.aiowidgets.widgets.providers.Home;
import com.garronex.aiowidgets.widgets.providers.Home4x1;
import com.garronex.aiowidgets.widgets.providers.Home4x2;
import com.garronex.aiowidgets.widgets.providers.Switchs;
import com.garronex.aiowidgets.widgets.providers.SystemMonitor;
import com.garronex.aiowidgets.widgets.providers.Weather2x1;
import com.garronex.aiowidgets.widgets.providers.Weather3x2;
import com.garronex.aiowidgets.widgets.providers.Weather4x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x1;
import com.garronex.aiowidgets.widgets.providers.Wide6x2;
import com.garronex.aiowidgets.widgets.providers.Wide8x2;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Service layer that queues widget update requests and handles them one by one
 * on a background thread
 */
abstract class WidgetUpdateService extends WeatherDataLayer {

    /**
     * Static, so one monitor is shared by every instance of this class.
     */
    private static final Object LOCK = new Object();
    /**
     * FIFO of intents waiting behind currentTask.
     */
    private final Queue pendingIntents = new LinkedList();
    private Looper looper;
    private Handler handler;
    /**
     * Non-null from the moment a task is posted until its processIntent reaches the finally block,
     * so at most one intent is in flight at a time.
     */
    private IntentTask currentTask;

    /**
     * Busy when the superclass reports busy, or when an intent is running or still queued.
     */
    @Override
    protected final boolean isBusy() {
        if (super.isBusy()) {
            return true;
        }
        synchronized (LOCK) {
            return currentTask != null || pendingIntents.size() > 0;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, dropping queued intents and detaching the in-flight task so
        // none of them reaches the destroyed service.
        finishCurrentTask();
    }

    @Override
    protected final boolean handleIntent(final Intent intent, final byte type) {
        if (!super.handleIntent(intent, type)) {
            // Only type 4 intents that the superclass did not handle are queued here, and the true
            // return reports them as taken.
            if (type == 4) {
                enqueueIntent(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the handler thread through IntentTask.run. The finally block keeps the queue moving
     * after a normal end, an early return or an exception.
     */
    final void processIntent(final Intent intent) {
        // A null intent carries no work but still advances the queue.
        if (intent == null) {
            startNextIntent();
            return;
        }

        try {
            final int[] requestId = intent.getIntArrayExtra("IN_REQUEST_ID");

            // Returning here still runs the finally block, so an intent without request ids is
            // dropped and the queue still advances.
            if (requestId == null || requestId.length <= 0) {
                return;
            }

            final Context context = getApplicationContext();
            final byte type = intent.getByteExtra("IN_TYPE", (byte) 0);
            final Parcelable parcel = intent.getParcelableExtra("IN_PARCEL");
            final boolean force = intent.getBooleanExtra("IN_FORCE", false);
            final boolean light = intent.getBooleanExtra("IN_LIGHT", false);

            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            WidgetUpdater.updateWidgetType(context, type);

            // Types 1 to 12 each select one provider; type 11 ignores parcel, force and light, and
            // type 12 passes only force and the request ids.
            switch (type) {
                case 1:
                    Clock.updateWidgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 2:
                    Home.updateWidgets(context, widgetManager, parcel, force,  light, requestId);
                    break;
                case 3:
                    Home4x1.updateWidgets(context, widgetManager, parcel, force,  light, requestId);
                    break;
                case 4:
                    Home4x2.updateWidgets(context, widgetManager, parcel, force,  light, requestId);
                    break;
                case 5:
                    Weather2x1.updateWeather2x1Widgets(context, widgetManager, parcel, force,  light, requestId);
                    break;
                case 6:
                    Weather3x2.updateWeather3x2Widgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 7:
                    Weather4x1.updateWeather4x1Widgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 8:
                    Wide6x1.updateWide6x1Widgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 9:
                    Wide6x2.updateWide6x2Widgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 10:
                    Wide8x2.updateWidgets(context, widgetManager, parcel, force, light, requestId);
                    break;
                case 11:
                    Switchs.updateSwitchWidgets(context, widgetManager, true, requestId);
                    break;
                case 12:
                    SystemMonitor.updateSystemMonitorWidgets(context, widgetManager, force, requestId);
                    break;
                // Any other value, including the default 0 when IN_TYPE is absent, throws and is
                // reported by the catch below.
                default:
                    throw new IllegalArgumentException("Invalid request type.");
            }
        } catch (Exception ex) {
            // Exceptions are reported and not rethrown, so one bad intent cannot stall the rest of
            // the queue.
            AnalyticsTracker.sendException(getApplicationContext(), ex);
        } finally {
            startNextIntent();
        }
    }

    /**
     * Posts the new intent only when nothing is in flight; otherwise startNextIntent picks it up
     * after the current one finishes.
     */
    private void enqueueIntent(final Intent intent) {
        synchronized (LOCK) {
            pendingIntents.offer(intent);
            if (currentTask == null) {
                postNextIntent();
            }
        }
    }

    /**
     * Detaches the finished task, then tries to post the next queued intent. resetStopTimer is
     * called only when the queue was empty, and outside the lock.
     */
    private void startNextIntent() {
        boolean stop;
        synchronized (LOCK) {
            if (currentTask != null) {
                currentTask.release();
                currentTask = null;
            }
            stop = !postNextIntent();
        }
        if (stop) {
            resetStopTimer();
        }
    }

    /**
     * Removes the posted task if it has not started, and clears its reference so a run already
     * under way cannot call back into the service. With handler and looper nulled, a later
     * postNextIntent starts a fresh thread.
     */
    private void finishCurrentTask() {
        synchronized (LOCK) {
            pendingIntents.clear();
            if (handler != null) {
                if (currentTask != null) {
                    handler.removeCallbacks(currentTask);
                }
                handler = null;
            }
            if (currentTask != null) {
                currentTask.release();
                currentTask = null;
            }
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }
    }

    /**
     * Callers hold LOCK. It returns false and posts nothing when the queue is empty; otherwise it
     * makes the head intent the current task, posts it and returns true.
     */
    private boolean postNextIntent() {
        final Intent pending = (Intent) pendingIntents.poll();
        if (pending == null) {
            return false;
        }

        currentTask = new IntentTask(this, pending);
        // The thread and handler are created on first use and reused for later intents until
        // finishCurrentTask quits the looper.
        if (handler == null) {
            if (looper == null) {
                final HandlerThread thread = new HandlerThread("AioServiceWidgetsLayer");
                thread.start();
                // HandlerThread.getLooper blocks until the started thread has prepared its looper,
                // so the handler below always has one.
                looper = thread.getLooper();
            }
            handler = new Handler(looper);
        }
        handler.post(currentTask);
        return true;
    }
}
