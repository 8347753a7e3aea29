/*
 * Declares the one call made on the bound licensing service, delivered as a binder interface.
 */
package com.garronex.aiowidgets.services;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the licensing service AioLicensingService binds to (AIDL style, written by
 * hand; only the member the service calls). The reply comes back through the callback.
 */
interface LicenseService extends IInterface {
	/**
	 * Through the proxy the call returns at once; the answer arrives later through callback.
	 */
	void checkLicense(int nonce, String key, ConnectionCallback callback) throws RemoteException;
}
