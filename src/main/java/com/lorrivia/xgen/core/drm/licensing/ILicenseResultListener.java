/*
 * Binder interface that delivers a licensing result to a listener: a response code plus signed
 * data, a signature and an actions string. Stub is the receiving side; it unpacks a transaction
 * and calls the subclass's verifyLicense. Proxy is the sending side and writes the same four
 * values in the same order. Stub.asInterface calls a local object in the same process directly and
 * otherwise wraps the binder in a Proxy.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
	void verifyLicense(int responseCode, String signedData, String signature, String actions) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicenseResultListener {
		private static final String DESCRIPTOR = "com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener";

		/**
		 * Equals IBinder.FIRST_CALL_TRANSACTION; Stub and Proxy must agree on this code.
		 */
		static final int TRANSACTION_verifyLicense = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicenseResultListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof ILicenseResultListener))) {
				return (ILicenseResultListener) iin;
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_verifyLicense: {
				// Rejects parcels whose interface token differs from DESCRIPTOR. The reads that
				// follow must match the order in which Proxy writes.
				data.enforceInterface(DESCRIPTOR);
				
				int responseCode = data.readInt();
				String signedData = data.readString();
				String signature = data.readString();
				String actions = data.readString();
				
				// No reply is written, which matches the one-way call the proxy makes.
				verifyLicense(responseCode, signedData, signature, actions);
				return true;
			}
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILicenseResultListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return ILicenseResultListener.Stub.DESCRIPTOR;
			}

			public void verifyLicense(int responseCode, String signedData,
					String signature, String actions) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(ILicenseResultListener.Stub.DESCRIPTOR);
					_data.writeInt(responseCode);
					_data.writeString(signedData);
					_data.writeString(signature);
					_data.writeString(actions);

					// Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting and no
					// reply parcel is needed.
					this.mRemote.transact(ILicenseResultListener.Stub.TRANSACTION_verifyLicense,
							_data, null, 1);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
