package com.calverex.sdk.matter.nsd;

import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The DNS-SD resolve service's interface, as a plain Binder: callers in the same process get the
 * service's own Stub back from asInterface.
 */
public interface INsdResolveService extends IInterface {
    void resolve(NsdServiceInfo info, IResolveListener listener) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements INsdResolveService {
        private static final String DESCRIPTOR = "com.calverex.sdk.matter.nsd.INsdResolveService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when it is not a local one. */
        public static INsdResolveService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INsdResolveService ? (INsdResolveService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
