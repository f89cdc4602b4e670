/*
 * The receiving side of a binder callback. Stub.onTransact checks the caller's interface token,
 * rebuilds the InputEvent from the parcel and writes the result of onInputEvent back as an int.
 */
package inputlistener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ro.mapping.base.protocol.InputEvent;

/**
 * Callback binder that the input-mapping service calls with each event a listener registered for;
 * true means the listener consumed it. Transaction code 1.
 */
public interface OnInputEventListener extends IInterface {
    boolean onInputEvent(InputEvent inputEvent) throws RemoteException;

    abstract class Stub extends Binder implements OnInputEventListener {
        private static final String DESCRIPTOR = "inputlistener.OnInputEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than 1 and the interface query go to Binder's default handling, which
            // returns false for codes it does not know.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not this DESCRIPTOR, so both
            // sides must use the same string.
            data.enforceInterface(DESCRIPTOR);
            boolean consumed = onInputEvent(InputEvent.CREATOR.createFromParcel(data));
            reply.writeNoException();
            reply.writeInt(consumed ? 1 : 0);
            return true;
        }
    }
}
