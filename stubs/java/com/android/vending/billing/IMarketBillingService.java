/* Stand-in for the AIDL interface of Google Play's in-app billing v2 service, written by hand (no aidl step in the build); in-process only: asInterface takes the local Stub. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * Unlike an aidl-generated stub, onTransact is not overridden, so Binder transactions never
	 * reach sendBillingRequest.
	 */
	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			return obj == null ? null : (IMarketBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
