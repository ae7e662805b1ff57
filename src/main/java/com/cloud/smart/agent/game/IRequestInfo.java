/*
 * Defines a Binder IPC contract with two calls: registering an IResponseInfo observer, and sending
 * a string. Stub sits on the receiving side, and its onTransact turns incoming parcels back into
 * calls to the abstract methods. Proxy sits on the calling side and packs each call into a parcel
 * for the remote binder. Both sides must use the same descriptor token and the same transaction
 * codes, 1 and 2, or calls are rejected or sent to the wrong method.
 */
package com.cloud.smart.agent.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRequestInfo extends IInterface {

    public abstract class Stub extends Binder implements IRequestInfo {
        private static final String DESCRIPTOR = "com.cloud.smart.agent.game.IRequestInfo";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so callers in the same process skip the parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRequestInfo asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit returns the implementation itself, a remote binder gets wrapped in a
            // Proxy, and a null binder yields null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRequestInfo))) {
                return ((IRequestInfo) iin);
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
                    // Answers the framework's descriptor query with the same token that Proxy
                    // writes before every call.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRequestInfoListener: {
                    // Rejects parcels whose leading token, written by writeInterfaceToken in
                    // Proxy, does not match this interface.
                    data.enforceInterface(DESCRIPTOR);
                    IResponseInfo _arg0;
                    _arg0 = IResponseInfo.Stub.asInterface(data.readStrongBinder());
                    // No reply is written here because Proxy sends this call one-way with a null
                    // reply parcel.
                    this.onRequestInfoListener(_arg0);
                    return true;
                }
                case TRANSACTION_sendRequestInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.sendRequestInfo(_arg0);
                    // Pairs with readException in Proxy, which expects this status marker before
                    // it returns to the caller.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRequestInfo {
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

            @Override    //设置监听
            public void onRequestInfoListener(IResponseInfo observer)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder, and on the Stub side asInterface
                    // turns that back into null.
                    _data.writeStrongBinder((observer != null) ? (observer
                            .asBinder()) : (null));
                    // FLAG_ONEWAY makes transact return without waiting for the remote method, so
                    // errors thrown remotely never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onRequestInfoListener,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override   //发送数据
            public void sendRequestInfo(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_sendRequestInfo, _data,
                            _reply, 0);
                    // Rethrows on this side any exception that the remote side reported in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, so a failed transact does not
                    // leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These codes are what onTransact switches on, so changing one side without the other
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_onRequestInfoListener = 1;

        static final int TRANSACTION_sendRequestInfo = 2;
    }

    void onRequestInfoListener(IResponseInfo observer) throws RemoteException;

    void sendRequestInfo(String info) throws RemoteException;
}
