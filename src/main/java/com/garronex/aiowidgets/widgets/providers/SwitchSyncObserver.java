/*
 * Turns sync-settings status changes into a SWITCHES broadcast. It holds the context weakly, so
 * the observer does not keep it alive. Other status types, or a collected context, send nothing.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;

import java.lang.ref.WeakReference;

final class SwitchSyncObserver implements SyncStatusObserver {
	
	private final WeakReference contextRef;
	
	
	public SwitchSyncObserver(Context ctx) {
		contextRef = new WeakReference(ctx);
	}

	@Override
	public final void onStatusChanged(int which) {
		if(which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) {
			final Context ctx = (Context) contextRef.get();
			if(ctx!=null) ctx.sendBroadcast(new Intent("com.garronex.aiowidgets.widgets.SWITCHES"));
		}
	}

}
