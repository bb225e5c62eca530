/*
 * Binder interface for requesting a license check. The caller sends a nonce, a package name, a
 * request string and an ILicenseResultListener, and the result comes back later through that
 * listener rather than as a return value. Proxy packs the call into a one-way transaction, and
 * Stub unpacks it in the same field order and calls the abstract checkLicense. asInterface returns
 * the local object when caller and service share a process, otherwise a Proxy around the binder.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
	void checkLicense(long nonce, String packageName, String requestMap, ILicenseResultListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicensingService {
		private static final String DESCRIPTOR = "com.lorrivia.xgen.core.drm.licensing.ILicensingService";

		static final int TRANSACTION_checkLicense = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof ILicensingService))) {
				return (ILicensingService) iin;
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_checkLicense: {
				data.enforceInterface(DESCRIPTOR);

				long nonce = data.readLong();
				String packageName = data.readString();
				String requestMap = data.readString();
				// The listener travels as a binder and is wrapped again here, so the
				// implementation can call verifyLicense back across processes. A null binder
				// becomes a null listener.
				ILicenseResultListener listener = ILicenseResultListener.Stub
						.asInterface(data.readStrongBinder());
				
				checkLicense(nonce, packageName, requestMap, listener);
				return true;
			}
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILicensingService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return ILicensingService.Stub.DESCRIPTOR;
			}

			public void checkLicense(long nonce, String packageName, String requestMap,
					ILicenseResultListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(ILicensingService.Stub.DESCRIPTOR);
					data.writeLong(nonce);
					data.writeString(packageName);
					data.writeString(requestMap);
					// A null listener is sent as a null binder, which the Stub turns back into
					// null.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);

					// One-way call (flag 1): it returns before checkLicense runs in the remote
					// process, and exceptions thrown there are not reported back.
					mRemote.transact(TRANSACTION_checkLicense, data, null, 1);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
