/*
 * Runnable that tells the service its licence request got no answer, holding the service only
 * weakly.
 */
package com.garronex.aiowidgets.services;

import java.lang.ref.WeakReference;

/**
 * Fires when the licensing service has not replied in time (AioLicensingService posts it 10 s after
 * the request). cancel clears the reference, so a cancelled timeout does nothing.
 */
final class TimeoutRunnable implements Runnable {
	public TimeoutRunnable(AioLicensingService service) {
		ref = new WeakReference<>(service);
	}

	private final WeakReference<AioLicensingService> ref;

	public final void cancel() { ref.clear(); }

	@Override
	public final void run() {
		// After cancel, or once the service is collected, this does nothing.
		final AioLicensingService service = ref.get();
		if (service != null) {
			service.onCheckTimedOut();
		}
	}
}
