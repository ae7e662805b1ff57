/*
 * Binder plumbing for a one-method callback that carries a single string. A caller holding a raw
 * IBinder wraps it with Stub.asInterface and calls onResult. Across processes this goes through
 * Proxy, which parcels the interface token and the string and sends TRANSACTION_onResult.
 * Stub.onTransact then checks the token, reads the string back in the same order and calls the
 * local onResult. The receiving object must extend Stub so that its constructor registers it under
 * the descriptor.
 */
package com.cloud.smart.agent.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the observer that IRequestInfo registers: the other side hands its results
 * back through onResult.
 */
public interface IResponseInfo extends IInterface {

    public abstract class Stub extends Binder implements IResponseInfo {
        /**
         * The proxy writes this token and onTransact checks it, so both sides must use the same
         * text or enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.cloud.smart.agent.game.IResponseInfo";

        public Stub() {
            // Registering here is what lets queryLocalInterface in asInterface find this object
            // when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResponseInfo asInterface(IBinder obj) {
            // A null binder gives a null callback, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub is returned and called directly, with no parceling;
            // otherwise a Proxy wraps the remote binder.
            if (((iin != null) && (iin instanceof IResponseInfo))) {
                return ((IResponseInfo) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onResult(_arg0);
                    // An empty success header lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResponseInfo {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // This rethrows an exception reported by the other side; the reply carries no
                    // return value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both Proxy and onTransact use this code, so it has to match on both sides.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    void onResult(String result) throws RemoteException;
}
