/*
 * Binder interface for three remote calls: a ready query, an active query and a reset.
 * TccServicesStub is the receiving side and maps transaction codes 1, 2 and 3 to isReady, isActive
 * and reset. Its private TccServicesProxy is the calling side: it writes the interface token,
 * sends the same code and reads back the reply. asInterface chooses between the local object and a
 * proxy, and a static defaultImpl can take over calls that the remote side does not handle.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITccServices extends IInterface {
    boolean isReady() throws RemoteException;

    boolean isActive() throws RemoteException;

    void reset() throws RemoteException;

    /**
     * Subclasses implement the three methods; the constructor registers this object under
     * DESCRIPTOR so that same-process lookups find it.
     */
    public static abstract class TccServicesStub extends Binder implements ITccServices {
        private static final String DESCRIPTOR = "com.ro.dualscreen.assistant.ITccServices";

        public TccServicesStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder belongs to this process and implements the
         * interface; otherwise it wraps the binder in a proxy. A null binder gives null.
         */
        public static ITccServices asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local == null || !(local instanceof ITccServices)) {
                return new TccServicesProxy(binder);
            }
            return (ITccServices) local;
        }

        public static ITccServices getDefaultImpl() {
            return TccServicesProxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled code first checks the caller's interface token, then writes an
         * exception-free header, with booleans sent as 1 or 0. INTERFACE_TRANSACTION answers with
         * the descriptor, and unknown codes go to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isActive = isActive();
                    reply.writeNoException();
                    reply.writeInt(isActive ? 1 : 0);
                    return true;
                } else if (code == 3) {
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                boolean isReady = isReady();
                reply.writeNoException();
                reply.writeInt(isReady ? 1 : 0);
                return true;
            }
        }

        private static class TccServicesProxy implements ITccServices {
            /**
             * Fallback used only when transact reports that the remote side did not handle the
             * call.
             */
            public static ITccServices defaultImpl;
            private IBinder remote;

            TccServicesProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isReady() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TccServicesStub.DESCRIPTOR);
                    // Code 1 must match the stub's isReady branch; a false transact with a
                    // fallback present bypasses the reply.
                    if (!this.remote.transact(1, data, reply, 0) && TccServicesStub.getDefaultImpl() != null) {
                        return TccServicesStub.getDefaultImpl().isReady();
                    }
                    // Rethrows any exception the remote side wrote before the result is read; any
                    // nonzero int reads as true.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isActive() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TccServicesStub.DESCRIPTOR);
                    // Code 2 must match the stub's isActive branch.
                    if (!this.remote.transact(2, data, reply, 0) && TccServicesStub.getDefaultImpl() != null) {
                        return TccServicesStub.getDefaultImpl().isActive();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TccServicesStub.DESCRIPTOR);
                    // Code 3 matches the stub's reset branch; the reply carries only the exception
                    // header.
                    if (this.remote.transact(3, data, reply, 0) || TccServicesStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        TccServicesStub.getDefaultImpl().reset();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
