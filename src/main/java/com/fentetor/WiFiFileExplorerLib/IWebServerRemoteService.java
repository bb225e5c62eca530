/*
 * Defines a one-method Binder interface that asks whether the web server is serving, together with
 * the Stub and Proxy that carry that call between processes. A client turns an IBinder into the
 * interface with asInterface. A Proxy writes the descriptor token, sends TRANSACTION_isServing and
 * reads back an int. On the service side, the Stub checks the token in onTransact, calls its own
 * isServing and writes 1 or 0. Both sides must use the same DESCRIPTOR string and transaction
 * code.
 */
package com.fentetor.WiFiFileExplorerLib;

public interface IWebServerRemoteService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IWebServerRemoteService
    {
        /**
         * Must match exactly on client and service; enforceInterface rejects a call whose token
         * differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.fentetor.WiFiFileExplorer.IWebServerRemoteService";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IWebServerRemoteService interface,
         * generating a proxy if needed.
         */
        public static com.fentetor.WiFiFileExplorerLib.IWebServerRemoteService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Within the same process the binder is the Stub itself, so it is returned directly
			// and calls skip parcel marshalling.
			if (((iin!=null)&&(iin instanceof IWebServerRemoteService))) return ((IWebServerRemoteService)iin);
            return new IWebServerRemoteService.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder()
        {
            return this;
        }
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isServing:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isServing();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false; the Proxy treats any
                // non-zero value as true.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IWebServerRemoteService
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public boolean isServing() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isServing, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Offset from FIRST_CALL_TRANSACTION because lower codes are reserved for the system.
         */
        static final int TRANSACTION_isServing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public boolean isServing() throws android.os.RemoteException;
}
