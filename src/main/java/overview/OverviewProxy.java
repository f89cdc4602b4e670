/*
 * A binder interface with two calls that share one parcel layout: the interface token, displayId
 * as an int, then packageName as a string. asInterface gives callers either the in-process Stub or
 * a Proxy that marshals the call. On the serving side, Stub.onTransact unmarshals the same layout
 * and dispatches by code. Both calls are two-way, so a Proxy call blocks until the remote side
 * replies.
 */
package overview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The launcher's quickstep binder, as the app calls it: show the overview (the app manager) on a
 * display, and tell the launcher that a display now shows this package. Transaction codes are 1
 * for showOverview and 2 for onDisplayChanged.
 */
public interface OverviewProxy extends IInterface {
    void showOverview(int displayId, String packageName) throws RemoteException;

    void onDisplayChanged(int displayId, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements OverviewProxy {
        private static final String DESCRIPTOR = "overview.OverviewProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy; null gives null.
         */
        public static OverviewProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A Stub in the same process returns itself here, so calls skip parceling entirely.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OverviewProxy) {
                return (OverviewProxy) local;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // These are read in the order that Proxy.call writes them. Changing the order on one
            // side without the other breaks both calls.
            int displayId = data.readInt();
            String packageName = data.readString();
            if (code == 1) {
                showOverview(displayId, packageName);
            } else {
                onDisplayChanged(displayId, packageName);
            }
            // Written after a normal return, so the caller's readException finds no error.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OverviewProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void showOverview(int displayId, String packageName) throws RemoteException {
                call(1, displayId, packageName);
            }

            public void onDisplayChanged(int displayId, String packageName) throws RemoteException {
                call(2, displayId, packageName);
            }

            /**
             * The parcels come from the pool behind Parcel.obtain, and the finally block recycles
             * both even when transact or readException throws.
             */
            private void call(int code, int displayId, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeString(packageName);
                    // Flags 0 make this a synchronous call that waits for the reply. transact
                    // throws RemoteException, for example DeadObjectException when the remote
                    // process has died.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, such as a
                    // SecurityException from a mismatched token.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
