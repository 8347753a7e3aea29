/*
 * Posted timeout that calls onTimeout on a LocationFixRequester it holds weakly; clearRef lets the
 * requester disarm it so a later run does nothing.
 */
package com.garronex.aiowidgets.services;

import java.lang.ref.WeakReference;

final class FetcherTimeoutTask implements Runnable {
	public FetcherTimeoutTask(LocationFixRequester fetcher) {
		taskRef = new WeakReference<>(fetcher);
	}

	private final WeakReference<LocationFixRequester> taskRef;

	@Override
	public final void run() {
		final LocationFixRequester fetcher = taskRef.get();
		if (fetcher != null) fetcher.onTimeout();
	}

	public final void clearRef() {
		taskRef.clear();
	}
}
