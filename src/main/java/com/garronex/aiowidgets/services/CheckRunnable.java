/*
 * Runnable that holds its service only weakly and starts the licence verification when run.
 */
package com.garronex.aiowidgets.services;

import java.lang.ref.WeakReference;

/**
 * Runs the licence check of AioLicensingService on its looper. cancel clears the reference, so a
 * cancelled check does nothing.
 */
final class CheckRunnable implements Runnable {
	public CheckRunnable(AioLicensingService service) {
		ref = new WeakReference<>(service);
	}

	private final WeakReference<AioLicensingService> ref;

	public final void cancel() { ref.clear(); }

	@Override
	public final void run() {
		// Null after cancel or once the service is collected; the run then does nothing.
		final AioLicensingService service = ref.get();
		if (service != null) {
			service.verifyLicense();
		}
	}
}
