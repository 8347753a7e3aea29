/*
 * Carries one reply, its code, data and signature, from the binder thread to the service's looper,
 * where it is processed if the service is still reachable.
 */
package com.garronex.aiowidgets.services;

import java.lang.ref.WeakReference;

/**
 * Hands one reply of the licensing service to AioLicensingService.processResponse on its looper.
 * cancel clears the reference, so a cancelled reply is dropped.
 */
final class ResultRunnable implements Runnable {
	public ResultRunnable(AioLicensingService service, int responseCode, String responseData, String signature) {
		ref = new WeakReference<>(service);
		this.responseCode = responseCode;
		this.responseData = responseData;
		// Stored at construction so the values reach processResponse unchanged, however late the
		// runnable runs.
		this.signature = signature;
	}

	private final WeakReference<AioLicensingService> ref;
	private final int responseCode;
	private final String responseData;
	private final String signature;

	public final void cancel() { ref.clear(); }

	@Override
	public final void run() {
		// Null after cancel or collection; the reply is then lost.
		final AioLicensingService service = ref.get();
		if (service != null) {
			service.processResponse(responseCode, responseData, signature);
		}
	}
}
