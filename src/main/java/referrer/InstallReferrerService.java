/*
 * A Binder interface for asking a remote install referrer service for a Bundle. Stub.asInterface
 * returns the local object when the binder lives in the same process and otherwise wraps it in a
 * Proxy. The Proxy marshals the argument into a Parcel, sends transaction code 1, and unmarshals
 * the reply Bundle.
 */
package referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>Binder interface of the install referrer service.</p>
 */
public interface InstallReferrerService extends IInterface {

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerService {


        /**
         * Creates an InstallReferrerService interface object.
         *
         * @param binder Binder used to create the interface object.
         * @return InstallReferrerService interface object.
         */
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns non-null only for a same-process Binder registered under
            // this exact descriptor string.
            IInterface iInterface =
                    binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (iInterface != null && iInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) iInterface;
            }

            return new Proxy(binder);
        }

        private static class Proxy implements InstallReferrerService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel payload = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int flag of 1 or 0 tells the receiver whether a Bundle follows.
                    // The reply is read with the same convention.
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }

                    // Flag 0 makes this a blocking call that waits for the reply.
                    remote.transact(1, parcel, payload, 0);

                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    payload.readException();

                    return payload.readInt() != 0 ? Bundle.CREATOR.createFromParcel(payload) : null;

                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    payload.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
