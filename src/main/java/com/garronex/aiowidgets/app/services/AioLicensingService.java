/*
 * Runs one license check on a private background thread and reports the result through
 * LicenseNotifier. onCreate starts a HandlerThread and posts a RetryTask; connectLicenseService
 * binds to the resolved licensing service, and onServiceConnected sends the salt and secret
 * through checkLicense while a timeout is armed. handleResponse drops a response that arrives
 * after the timeout, otherwise unbinds and posts a CheckTask, and processResponse verifies and
 * classifies it. Each reported outcome is followed by stopSelf, and onDestroy cancels pending
 * tasks, unbinds and quits the looper.
 */
package com.garronex.aiowidgets.app.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.garronex.aiowidgets.util.license.LicenseUtils;

import java.security.PublicKey;
import java.util.regex.Pattern;

public final class AioLicensingService extends Service implements ServiceConnection {
    private static final String TAG = "AioLicensingService";

    /**
     * Delay in milliseconds given to postDelayed for the TimeoutTask, so a check has 10 seconds to
     * answer.
     */
    private static final int TIMEOUT_PERIOD = 10000;

    // Handler on the background thread that runs the license check.
    private Handler handler;
    /**
     * Null while unbound; bindLicenseService treats non-null as already bound. Read and written
     * under binderLock.
     */
    private LicensingInterface licensingInterface;

    // Looper of that background thread.
    private Looper looper;

    private final PublicKey publicKey = LicenseUtils.decodePublicKey("MIIBIjANBgkqhkiG9w0MACDFFMHGMX0UEIVGQmXLMRYVfsbhqONso4mLWTNoiW5NlrZgoltoHiHUm67X3xh3USPyYkJtwQDbcMtbVlTvVXL83C+o5669rO0lJhJgan2QI3KgetrXCXfdiucqKxMJ5Iv1o7wjW0sY8FUWhJZ0vHRZHVpthdLq4gC10GloEmL5EpUqKPhE2jjxwc3gB7JVteFVDdNinPCYHqJHZCR8t34VZ7De49bb8j33NjsCxs7My+uonv/e058mDHcwSpxSwDL9g9ql89RUs2sG6yVFN7luFoBm2eMNtlC7yduoKt6RUQ3+QNSESKgssW4jphOocQ2pRHB1jWGl2z1UMlDtbECpA2VeyB92xHcTKnHqS3lFPfAESYZU");

    // Sent with the license request and checked again in the response.
    private final int appSalt = LicenseUtils.getSalt();

    /**
     * Replaced on each request under binderLock, with the previous one cancelled first.
     */
    private LicenseCallback licenseCallback;

    // Runnable that processes a license response.
    private CheckTask checkTask;

    // Runnable that connects to the licensing service.
    private RetryTask retryTask;

    // Runnable that marks a license check as timed out.
    private TimeoutTask timeoutTask;

    /**
     * Cleared by scheduleTimeout and set by handleTimeout, both under timeoutLock; cancelTimeout
     * returns it.
     */
    private boolean timedOut;

    /**
     * These locks are static and shared by every instance: retryLock guards retryTask, binderLock
     * the binder and callback, checkLock checkTask, timeoutLock timeoutTask and timedOut.
     */
    private static final Object retryLock = new Object();
    private static final Object binderLock = new Object();
    private static final Object checkLock = new Object();
    private static final Object timeoutLock = new Object();


    /**
     * Resolves the decoded action to one concrete service and returns an explicit intent for it,
     * or null when nothing resolves, which bindLicenseService turns into -2.
     */
    private static final Intent createLicenseIntent(final Context context) {
        final Intent intent = new Intent(LicenseUtils.decodeString("Y82z9yi2GzjJC7y8G5XBI3fWigRZNObqjhdzQ9e6G6R5a5n0PKu59QvYifJFQMhyt6vQNuyMc9fOxxj7BJMqe7mHM580W9cBb84Ml0fVC78CL4uMn4yBC0wOWm7RVA=="));
        final PackageManager pm = context.getPackageManager();
        final ResolveInfo result = pm.resolveService(intent, PackageManager.GET_SERVICES);
        final ServiceInfo serviceInfo = result != null ? result.serviceInfo : null;
        if (serviceInfo != null) return intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        else return null;
    }

    /**
     * Decoded on each call; the same value goes out with checkLicense and must come back as field
     * 2 of the response.
     */
    private static final String getSecret() {
        return LicenseUtils.decodeString("YU2S9atCL4m71SpabcmDRHmRaAW5V7s9ZDH1NS00dDW8RSpYbRyd5JhcaQW99E3Aa1WDRGndZ5X2REzy");
    }

    public static final LicenseNotifier getLicenseNotifier(final Context context) {
        return LicenseNotifier.getInstance(context);
    }

    private static final void notifyAccepted(final Context context) {
        LicenseNotifier.accepted(context);
    }

    private static final void notifyNotLicensed(final Context context) {
        LicenseNotifier.notLicensed(context);
    }

    private static final void notifyError(final Context context) {
        LicenseNotifier.error(context);
    }


    private final void setLicensingInterface(final IBinder service) {
        synchronized (binderLock) {
            licensingInterface = LicensingStub.asInterface(service);
        }
    }

    /**
     * An IllegalArgumentException from unbindService, thrown when the connection is not
     * registered, is ignored and the finally block still clears the field. The callback is
     * cancelled even when no interface was held.
     */
    private final void unbindLicenseService() {
        synchronized (binderLock) {
            if (licensingInterface != null) {
                try {
                    getApplicationContext().unbindService(this);
                } catch (final IllegalArgumentException e) {
                } finally {
                    licensingInterface = null;
                }
            }

            if (licenseCallback != null) {
                licenseCallback.cancel();
                licenseCallback = null;
            }
        }
    }


    /**
     * Uses the part of responseData before the first ':' (all of it if there is none), split on a
     * literal '|' because split takes a regex. For "0|77|S|a|b|c:x" the check passes only if
     * responseCode is 0, appSalt is 77 and getSecret() is "S"; fewer than six fields, a
     * non-numeric code or salt, or any mismatch gives false.
     */
    private final boolean isValidResponse(final String responseData, final int responseCode) {
        if (responseData == null) return false;
        final int index = responseData.indexOf(':');
        final String pfxResponse = index != -1 ? responseData.substring(0, index) : responseData;
        final String[] fields = TextUtils.split(pfxResponse, Pattern.quote("|"));

        if (fields.length < 6) return false;

        try {
            if (responseCode != Integer.parseInt(fields[0])) return false;
            if (appSalt != Integer.parseInt(fields[1])) return false;
            return getSecret().equals(fields[2]);
        } catch (NumberFormatException e) {
        }

        return false;
    }


    /**
     * Returns 0 if already bound, -2 if no licensing service resolves, -1 if bindService refuses,
     * and 1 once a bind is requested.
     */
    private final int bindLicenseService(final Context context) {
        synchronized (binderLock) {
            if (licensingInterface != null) return 0;
            final Intent serviceIntent = createLicenseIntent(context);
            if (serviceIntent == null) return -2;
            if (!context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) return -1;
            return 1;
        }
    }

    final void connectLicenseService() {
        // Clearing retryTask means a later scheduleRetry builds a new one.
        cancelRetry();

        final Context context = getApplicationContext();
        final int ret = bindLicenseService(context);
        switch (ret) {
            // already bound: check right away
            case 0:
            requestLicenseCheck();
            break;
            // no licensing service found
            case -2:
            // With nothing to bind, one specific getCheckCode result reports an error and any
            // other reports not licensed.
            final int errorCode = LicenseUtils.getCheckCode(context);
            if (errorCode == 1617810537) notifyError(context);
            else notifyNotLicensed(context);
            stopSelf();
            break;
            // binding failed
            case -1:
            notifyError(context);
            stopSelf();
            // binding requested: the check starts once connected
            case 1:
            break;

        }
    }

    private final void cancelCheck() {
        final Handler handler = this.handler;
        if (handler != null) {
            synchronized (checkLock) {
                if (checkTask != null) {
                    handler.removeCallbacks(checkTask);
                    checkTask.cancel();
                    checkTask = null;
                }
            }
        }
    }

    private final void cancelRetry() {
        final Handler handler = this.handler;
        if (handler != null) {
            synchronized (retryLock) {
                if (retryTask != null) {
                    handler.removeCallbacks(retryTask);
                    retryTask.cancel();
                    retryTask = null;
                }
            }
        }
    }

    /**
     * Returns the timeout flag even after onDestroy cleared the handler, so handleResponse can
     * tell a late response from a timely one.
     */
    private final boolean cancelTimeout() {
        final Handler handler = this.handler;
        if (handler != null) {
            synchronized (timeoutLock) {
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                return timedOut;
            }
        }
        return timedOut;
    }

    private final void requestLicenseCheck() {
        try {
            // The timeout is armed before the remote call, so a check that never answers still
            // ends in handleTimeout.
            scheduleTimeout();
            synchronized (binderLock) {
                if (licenseCallback != null) licenseCallback.cancel();
                licenseCallback = new LicenseCallback(this);
                licensingInterface.checkLicense(appSalt, getSecret(), licenseCallback);
            }
        } catch (final NullPointerException e) {
            notifyError(getApplicationContext());
            stopSelf();
        } catch (final RemoteException e) {
            notifyError(getApplicationContext());
            stopSelf();
        }
    }

    /**
     * Replaces any pending CheckTask with one for this response; once the handler is null the
     * response is dropped.
     */
    private final void scheduleCheck(final int responseCode, final String responseData, final String signature) {
        final Handler handler = this.handler;
        if (handler != null) {
            synchronized (checkLock) {
                if (checkTask != null) {
                    handler.removeCallbacks(checkTask);
                    checkTask.cancel();
                    checkTask = null;
                }
                checkTask = new CheckTask(this, responseCode, responseData, signature);
                handler.post(checkTask);
            }
        }
    }

    /**
     * Reuses the stored RetryTask if there is one and posts it with no delay.
     */
    private final void scheduleRetry() {
        final Handler handler = this.handler;
        if (handler != null) {
            synchronized (retryLock) {
                if (retryTask == null) {
                    retryTask = new RetryTask(this);
                }
                handler.post(retryTask);
            }
        }
    }

    /**
     * Codes in the first switch's three classes need a valid signature and a passing
     * isValidResponse, or the result is not licensed; other codes skip that step. The second
     * switch maps the code to accepted, not licensed or, for any unlisted class, error.
     */
    final void processResponse(final int responseCode, final String responseData, final String signature) {
        cancelCheck();
        // These responses must be signed and match the request
        switch (LicenseUtils.classifyLicenseCode(responseCode)) {
            case 20480:
            case 49152:
            case 86016:
            if (LicenseUtils.verify(publicKey, responseData, signature) && isValidResponse(responseData, responseCode)) break;
            notifyNotLicensed(getApplicationContext());
            stopSelf();
            return;
        }
        switch (LicenseUtils.classifyErrorCode(responseCode)) {
            case 70488:
            case 264330:
            notifyAccepted(getApplicationContext());
            break;
            case 158598:
            case 387684:
            case 607025034:
            case 611659620:
            notifyNotLicensed(getApplicationContext());
            break;
            default:
            notifyError(getApplicationContext());
            break;
        }
        stopSelf();
    }

    /**
     * Setting the flag under timeoutLock lets a later handleResponse see it through cancelTimeout
     * and stop without reporting again.
     */
    final void handleTimeout() {
        synchronized (timeoutLock) {
            timedOut = true;
        }
        notifyError(getApplicationContext());
        stopSelf();
    }

    final void handleResponse(final int responseCode, final String responseData, final String signature) {
        // A true result means handleTimeout already reported an error, so the response is ignored;
        // otherwise the binding is released before the response moves to the background thread.
        if (cancelTimeout()) stopSelf();
        else {
            unbindLicenseService();
            scheduleCheck(responseCode, responseData, signature);
        }
    }

    private final void scheduleTimeout() {
        synchronized (timeoutLock) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask.cancel();
            }
            timedOut = false;
            timeoutTask = new TimeoutTask(this);
            handler.postDelayed(timeoutTask, TIMEOUT_PERIOD);
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The handler must exist before scheduleRetry, which does nothing while it is null.
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
        scheduleRetry();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled and the binding released before the looper quits; nulling handler
        // makes later scheduleCheck, scheduleRetry and cancel calls no-ops.
        cancelRetry();
        unbindLicenseService();
        cancelCheck();
        cancelTimeout();
        if (looper != null) {
            looper.quit();
            looper = null;
        }
        handler = null;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        setLicensingInterface(service);
        requestLicenseCheck();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Losing the connection ends the service without reporting any result.
        Log.w(TAG, "Licensing service unexpectedly disconnected.");
        stopSelf();
    }
}
