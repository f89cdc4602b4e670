/*
 * Defines a binder interface with four getters and the two ends that carry it across processes.
 * Stub is the service side: onTransact checks the interface token, maps codes 1 to 4 onto the
 * abstract getters and writes a no-exception header followed by the value. Proxy is the client
 * side: each getter sends a request holding only the token, waits for the reply, rethrows any
 * exception the service reported and reads one float or int. asInterface chooses between them, so
 * callers in the service's own process skip the parcel round trip.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device's battery and fan service. Transaction codes: 1 getLevel (the
 * fan's current speed as a fraction of its top speed, 0 to 1), 2 getPercentage (the current speed's
 * place between the lowest and the top speed, 0 to 100), 3 minSpeed, 4 maxSpeed.
 */
public interface IBatteryService extends IInterface {
    float getLevel() throws RemoteException;

    int getPercentage() throws RemoteException;

    int minSpeed() throws RemoteException;

    int maxSpeed() throws RemoteException;

    abstract class Stub extends Binder implements IBatteryService {
        /**
         * Both ends must use this same string: the proxy writes it as the token, enforceInterface
         * checks it, and queryLocalInterface finds the local object under it.
         */
        private static final String DESCRIPTOR = "app.aidl.IBatteryService";

        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface return this object directly
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, otherwise a proxy. */
        public static IBatteryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBatteryService) {
                return (IBatteryService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface, since this system query carries no token; the
            // reply is just the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token in data differs from DESCRIPTOR, before any
            // getter runs.
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                float level = getLevel();
                reply.writeNoException();
                reply.writeFloat(level);
            } else {
                // Code 1 is handled above and the range check leaves 2 to 4, so the last branch is
                // maxSpeed for code 4.
                int value = code == 2 ? getPercentage() : code == 3 ? minSpeed() : maxSpeed();
                reply.writeNoException();
                reply.writeInt(value);
            }
            return true;
        }

        private static class Proxy implements IBatteryService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends the call and returns the reply, exceptions from the service rethrown. */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // data is always recycled in finally; reply is recycled here only on failure,
                // otherwise the caller owns it and must recycle it, as callInt and getLevel do.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Reads the header written by writeNoException and throws if the service
                    // reported an exception instead.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public float getLevel() throws RemoteException {
                Parcel reply = call(1);
                try {
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getPercentage() throws RemoteException {
                return callInt(2);
            }

            @Override
            public int minSpeed() throws RemoteException {
                return callInt(3);
            }

            @Override
            public int maxSpeed() throws RemoteException {
                return callInt(4);
            }
        }
    }
}
