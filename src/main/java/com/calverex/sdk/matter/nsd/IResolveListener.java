package com.calverex.sdk.matter.nsd;

import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears a resolve from the DNS-SD resolve service, as a plain Binder.
 */
public interface IResolveListener extends IInterface {
    void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) throws RemoteException;

    void onServiceResolved(NsdServiceInfo serviceInfo) throws RemoteException;

    abstract class Stub extends Binder implements IResolveListener {
        private static final String DESCRIPTOR = "com.calverex.sdk.matter.nsd.IResolveListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResolveListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IResolveListener ? (IResolveListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
