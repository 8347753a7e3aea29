/*
 * Runnable that hands a prepared intent back to a service's handleIntent after a delay, holding
 * the service only weakly so a pending post does not keep it alive.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;

import java.lang.ref.WeakReference;

final class DelayedIntentTask implements Runnable {
	public DelayedIntentTask(ServiceBase caller, Intent intent) {
		ref = new WeakReference<>(caller);
		this.intent = intent;
	}

	private final WeakReference<ServiceBase> ref;
	private final Intent intent;

	@Override
	public final void run() {
		final ServiceBase base = ref.get();
		if (base != null) {
			base.handleIntent(intent);
			ref.clear();
		}
	}
}
