/*
 * Turns the IBinder received on binding into a LicenseService: a same-process object is returned
 * directly, anything else is wrapped in a proxy that writes the call into a parcel.
 */
package com.garronex.aiowidgets.services;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The asInterface part of an AIDL stub for LicenseService, written by hand: a local LicenseService
 * is used as is, a remote binder gets a proxy that sends checkLicense as one one-way transaction.
 */
final class LicenseServiceStub {
	static final String DESCRIPTOR = "com.garronex.aiowidgets.services.LicenseService";

	private LicenseServiceStub() {
	}

	public static LicenseService asInterface(IBinder binder) {
		if (binder == null) {
			// No binder, no service.
			return null;
		}
		final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof LicenseService) {
			return (LicenseService) local;
		}
		return new Proxy(binder);
	}

	private static final class Proxy implements LicenseService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void checkLicense(int nonce, String key, ConnectionCallback callback) throws RemoteException {
			final Parcel data = Parcel.obtain();
			try {
				// The token must come first so the receiving side can check the interface before
				// reading the arguments.
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(nonce);
				data.writeString(key);
				data.writeStrongBinder(callback);
				// One-way with no reply parcel: transact returns without waiting, and results
				// arrive only through the callback binder.
				remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
			} finally {
				// Recycled even when transact throws.
				data.recycle();
			}
		}
	}
}
