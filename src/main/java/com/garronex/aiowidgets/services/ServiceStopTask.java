/*
 * Idle-stop timer body: calls stopIfIdle on the service while it is still reachable; clearRef,
 * used on destroy, makes later runs do nothing.
 */
package com.garronex.aiowidgets.services;

import java.lang.ref.WeakReference;

final class ServiceStopTask implements Runnable {
	public ServiceStopTask(ServiceBase service) {
		ref = new WeakReference<>(service);
	}

	private final WeakReference<ServiceBase> ref;

	public final void clearRef() { ref.clear(); }

	@Override
	public final void run() {
		final ServiceBase service = ref.get();
		if (service != null) {
			service.stopIfIdle();
		}
	}
}
