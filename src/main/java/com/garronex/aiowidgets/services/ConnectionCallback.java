/*
 * Receives the licensing reply as an incoming binder transaction, unpacks it and forwards it to
 * the service while it is still referenced.
 */
package com.garronex.aiowidgets.services;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

/**
 * Binder the licensing service calls back with its reply (AIDL style, written by hand): one
 * transaction carrying the response code, the signed data and the signature, passed on to
 * AioLicensingService.handleResponse. cancel clears the reference, so a cancelled callback drops
 * the reply.
 */
final class ConnectionCallback extends Binder {
	static final String DESCRIPTOR = "com.garronex.aiowidgets.services.ConnectionCallback";

	public ConnectionCallback(AioLicensingService service) {
		ref = new WeakReference<>(service);
		// A null owner means queryLocalInterface returns nothing, so same-process callers also go
		// through onTransact.
		attachInterface(null, DESCRIPTOR);
	}

	private final WeakReference<AioLicensingService> ref;

	public final void cancel() { ref.clear(); }

	@Override
	protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Other codes, such as the interface query, get the default Binder handling.
		if (code != FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		// Read order must match the sender: one int, then two strings.
		final int responseCode = data.readInt();
		final String responseData = data.readString();
		final String signature = data.readString();
		final AioLicensingService service = ref.get();
		if (service != null) {
			service.handleResponse(responseCode, responseData, signature);
		}
		// True even when the service is gone, so the reply still counts as handled.
		return true;
	}
}
