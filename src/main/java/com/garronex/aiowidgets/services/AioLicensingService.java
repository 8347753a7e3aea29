/*
 * Runs one license check as a started service on its own HandlerThread. onCreate posts a
 * CheckRunnable; verifyLicense then binds to an external licensing service, and checkLicense sends
 * it a request with a ten-second timeout. The reply arrives through handleResponse, which hands it
 * to processResponse on the handler thread, where it is checked and passed to LicensePolicy as not
 * licensed, error or retry. Every outcome ends in stopSelf, and onDestroy cancels pending work,
 * unbinds and quits the looper.
 */
package com.garronex.aiowidgets.services;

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

import com.garronex.aiowidgets.core.licensing.util.LicenseUtils;

import java.security.PublicKey;
import java.util.regex.Pattern;

public final class AioLicensingService extends Service implements ServiceConnection {

	/**
	 * Built once per instance from an embedded encoded key; processResponse verifies response
	 * signatures against it.
	 */
	private final PublicKey publicKey = LicenseUtils.generatePublicKey("MIIBIjANBgkqhkiG9w0MACDFFMHGMX0UEIVGQmXLMRYVfsbhqONso4mLWTNoiW5NlrZgoltoHiHUm67X3xh3USPyYkJtwQDbcMtbVlTvVXL83C+o5669rO0lJhJgan2QI3KgetrXCXfdiucqKxMJ5Iv1o7wjW0sY8FUWhJZ0vHRZHVpthdLq4gC10GloEmL5EpUqKPhE2jjxwc3gB7JVteFVDdNinPCYHqJHZCR8t34VZ7De49bb8j33NjsCxs7My+uonv/e058mDHcwSpxSwDL9g9ql89RUs2sG6yVFN7luFoBm2eMNtlC7yduoKt6RUQ3+QNSESKgssW4jphOocQ2pRHB1jWGl2z1UMlDtbECpA2VeyB92xHcTKnHqS3lFPfAESYZU");
	/**
	 * A value from LicenseUtils.generateNonce, fixed for this instance, sent with each check and
	 * expected back as the second field of the response data.
	 */
	private final int appVersion = LicenseUtils.generateNonce();

	/**
	 * Each static lock guards one group of state: lockPending the check runnable, lockBinder the
	 * remote interface and callback, lockResult the result runnable, lockTimeout the timeout
	 * runnable and timedOut flag.
	 */
	private static final Object lockPending = new Object();
	private static final Object lockBinder = new Object();
	private static final Object lockResult = new Object();
	private static final Object lockTimeout = new Object();

	private Handler handler;
	private Looper looper;
	private LicenseService licenseService;
	private CheckRunnable checkRunnable;
	private ResultRunnable resultRunnable;
	private ConnectionCallback connectionCallback;
	private TimeoutRunnable timeoutRunnable;
	/**
	 * Set by onCheckTimedOut and cleared by scheduleTimeout; handleResponse reads it to drop
	 * replies that arrive after the timeout already reported.
	 */
	private boolean timedOut;

	public static final LicensePolicy getInstance(final Context context) {
		return (LicensePolicy.getInstance(context));
	}

	private static String getKeyString() {
		return (LicenseUtils.decodeString("YU2S9atCL4m71SpabcmDRHmRaAW5V7s9ZDH1NS00dDW8RSpYbRyd5JhcaQW99E3Aa1WDRGndZ5X2REzy"));
	}

	/**
	 * No client binds to this service; it only acts as a client of the licensing service through
	 * its ServiceConnection methods.
	 */
	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}

	/* package access */ final void handleResponse(final int responseCode, final String responseData, final String signature) {
		// If the timeout already fired, a result was reported, so the late reply is dropped;
		// otherwise the connection is released before the result is processed on the handler
		// thread.
		if (cancelTimeout()) {
			stopSelf();
		} else {
			unbindService2();
			scheduleResultRunnable(responseCode, responseData, signature);
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		final HandlerThread handlerThread = new HandlerThread("AioLicensingService");
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new Handler(looper);
		scheduleCheck();
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
		setLicenseService(iBinder);
		checkLicense();
	}

	private void setLicenseService(final IBinder iBinder) {
		synchronized (lockBinder) {
			licenseService = LicenseServiceStub.asInterface(iBinder);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		cancelCheck();
		unbindService2();
		cancelResultRunnable();
		cancelTimeout();

		if (looper != null) {
			looper.quit();
			looper = null;
		}
		handler = null;
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		Log.w("AioLicensingService", "Licensing service unexpectedly disconnected.");
		stopSelf();
	}

	/* package access */ final void verifyLicense() {
		cancelCheck();

		final Context context = getApplicationContext();
		// For result 1 binding has started and nothing happens here; onServiceConnected later
		// stores the interface and calls checkLicense.
		switch (bindToService(context)) {
			case -2:
				// Compares a checksum from LicenseUtils against a fixed constant to choose between
				// reporting not licensed and reporting an error.
				if (LicenseUtils.computeChecksum(context) == 1617810537) {
					handleNotLicensed(context);
				} else {
					handleError(context);
				}
				stopSelf();
				break;

			case -1:
				handleNotLicensed(context);
				stopSelf();
				break;

			case 0:
				checkLicense();
				break;
		}
	}

	/* package access */ final void processResponse(final int responseCode, final String responseData, final String signature) {
		cancelResultRunnable();

		// Only for these three translated codes are the signature and response fields verified; a
		// failure reports an error and stops before the classification below.
		switch (LicenseUtils.translateResponseCode(responseCode)) {
			case 20480:
			case 49152:
			case 86016:
				if (!LicenseUtils.verifySignature(publicKey, responseData, signature) || !isResponseValid(responseData, responseCode)) {
					handleError(getApplicationContext());
					stopSelf();
					return;
				}
				break;
		}

		// Four classifications report an error, two request a retry and every other one is
		// reported as not licensed; stopSelf follows in each case.
		switch (LicenseUtils.classifyResponseCode(responseCode)) {
			case 158598:
			case 387684:
			case 607025034:
			case 611659620:
				handleError(getApplicationContext());
				break;

			case 70488:
			case 264330:
				handleRetry(getApplicationContext());
				break;

			default:
				handleNotLicensed(getApplicationContext());
		}

		stopSelf();
	}

	private void checkLicense() {
		try {
			// The timeout is armed before the remote call so a service that never answers still
			// ends the check after ten seconds.
			scheduleTimeout();
			synchronized (lockBinder) {
				if (connectionCallback != null) {
					// Any earlier callback is cancelled and replaced, so only the newest request
					// keeps a live callback.
					connectionCallback.cancel();
				}
				connectionCallback = new ConnectionCallback(this);
				licenseService.checkLicense(appVersion, getKeyString(), connectionCallback);
			}
		} catch (NullPointerException e) {
			// A null remote interface makes the call throw here, and that case is treated the same
			// as a failed remote call.
			handleNotLicensed(getApplicationContext());
			stopSelf();
		} catch (RemoteException e) {
			handleNotLicensed(getApplicationContext());
			stopSelf();
		}
	}

	/**
	 * Only the part before the first colon is checked, split on the literal pipe; at least six
	 * fields are needed. For example "0|42|K|a|b|c:x" with response code 0 and nonce 42 passes
	 * only if K equals the key string, and non-numeric first or second fields return false.
	 */
	private boolean isResponseValid(final String responseData, final int responseCode) {
		if (responseData != null) {
			final int colon = responseData.indexOf(':');
			String data = colon != -1 ? responseData.substring(0, colon) : responseData;
			final String[] params = TextUtils.split(data, Pattern.quote("|"));
			if (params.length >= 6) {
				try {
					return (responseCode == Integer.parseInt(params[0]) && appVersion == Integer.parseInt(params[1]) && getKeyString().equals(params[2]));
				} catch (NumberFormatException ignored) {
				}
			}
		}
		return false;
	}

	/* package access */ final void onCheckTimedOut() {
		// The flag is set under lock so a reply that arrives afterwards sees it in cancelTimeout
		// and is dropped instead of being reported twice.
		synchronized (lockTimeout) {
			timedOut = true;
		}
		handleNotLicensed(getApplicationContext());
		stopSelf();
	}

	/**
	 * Resolves the action to one concrete component so binding uses an explicit intent; null when
	 * nothing resolves, which bindToService reports as -2.
	 */
	private static Intent createServiceIntent(final Context context) {
		Intent result = new Intent(LicenseUtils.decodeString("Y82z9yi2GzjJC7y8G5XBI3fWigRZNObqjhdzQ9e6G6R5a5n0PKu59QvYifJFQMhyt6vQNuyMc9fOxxj7BJMqe7mHM580W9cBb84Ml0fVC78CL4uMn4yBC0wOWm7RVA=="));
		final PackageManager packageManager = context.getPackageManager();
		final ResolveInfo resolveInfo = packageManager.resolveService(result, PackageManager.GET_SERVICES);

		ServiceInfo serviceInfo = null;
		if (resolveInfo != null) {
			serviceInfo = resolveInfo.serviceInfo;
		}

		if (serviceInfo != null) {
			final ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
			return (result.setComponent(componentName));
		} else {
			return null;
		}
	}

	private static void handleNotLicensed(final Context context) {
		LicensePolicy.handleNotLicensed(context);
	}

	private static void handleError(final Context context) {
		LicensePolicy.handleError(context);
	}

	private static void handleRetry(final Context context) {
		LicensePolicy.handleRetry(context);
	}

	private void scheduleCheck() {
		final Handler pendingHandler = this.handler;
		if (pendingHandler != null) {
			synchronized (lockPending) {
				// An existing runnable is reused, so repeated calls post the same instance again
				// rather than creating more.
				if (checkRunnable == null) {
					checkRunnable = new CheckRunnable(this);
				}
				pendingHandler.post(checkRunnable);
			}
		}
	}

	private void cancelCheck() {
		final Handler pendingHandler = this.handler;
		if (pendingHandler != null) {
			synchronized (lockPending) {
				if (checkRunnable != null) {
					pendingHandler.removeCallbacks(checkRunnable);
					// The runnable is both removed from the queue and cancelled, covering the case
					// where it is already running.
					checkRunnable.cancel();
					checkRunnable = null;
				}
			}
		}
	}

	private void scheduleResultRunnable(final int responseCode, final String responseData, final String signature) {
		final Handler pendingHandler = this.handler;
		if (pendingHandler != null) {
			synchronized (lockResult) {
				// A pending result is replaced, so only the latest reply is processed.
				if (resultRunnable != null) {
					pendingHandler.removeCallbacks(resultRunnable);
					resultRunnable.cancel();
					resultRunnable = null;
				}
				resultRunnable = new ResultRunnable(this, responseCode, responseData, signature);
				pendingHandler.post(resultRunnable);
			}
		}
	}

	private void cancelResultRunnable() {
		final Handler pendingHandler = this.handler;
		if (pendingHandler != null) {
			synchronized (lockResult) {
				if (resultRunnable != null) {
					pendingHandler.removeCallbacks(resultRunnable);
					resultRunnable.cancel();
					resultRunnable = null;
				}
			}
		}
	}

	private void scheduleTimeout() {
		synchronized (lockTimeout) {
			if (timeoutRunnable != null) {
				handler.removeCallbacks(timeoutRunnable);
				timeoutRunnable.cancel();
			}
			timedOut = false;
			timeoutRunnable = new TimeoutRunnable(this);
			handler.postDelayed(timeoutRunnable, 10000L);
		}
	}

	/**
	 * Returns whether the check had already timed out, after removing any pending timeout; once
	 * onDestroy has cleared the handler it only reads the flag.
	 */
	private boolean cancelTimeout() {
		final Handler pendingHandler = this.handler;
		final boolean timeout;
		if (pendingHandler != null) {
			synchronized (lockTimeout) {
				if (timeoutRunnable != null) {
					pendingHandler.removeCallbacks(timeoutRunnable);
					timeoutRunnable.cancel();
					timeoutRunnable = null;
				}
				timeout = timedOut;
			}
		} else {
			timeout = timedOut;
		}
		return (timeout);
	}

	/**
	 * Returns 0 if already bound, 1 if binding was started, -1 if binding failed
	 * and -2 if no licensing service could be resolved.
	 */
	private int bindToService(final Context context) {
		synchronized (lockBinder) {
			// Stays 1 when bindService succeeds, meaning the connection is pending.
			int result = 1;
			if (licenseService != null) {
				result = 0;
			} else {
				final Intent serviceIntent = createServiceIntent(context);
				if (serviceIntent == null) {
					result = -2;
				} else if (!context.bindService(serviceIntent, this, BIND_AUTO_CREATE)) {
					result = -1;
				}
			}
			return result;
		}
	}

	private void unbindService2() {
		synchronized (lockBinder) {
			if (licenseService != null) {
				try {
					// Unbinding a connection that is not registered throws
					// IllegalArgumentException, which is ignored; the finally block clears the
					// interface either way so a later bind starts fresh.
					getApplicationContext().unbindService(this);
				} catch (IllegalArgumentException ignored) {
				} finally {
					licenseService = null;
				}
			}
			// The callback is cancelled even when no interface is held, so a pending request is
			// detached on every call.
			if (connectionCallback != null) {
				connectionCallback.cancel();
				connectionCallback = null;
			}
		}
	}
}
