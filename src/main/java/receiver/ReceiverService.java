/*
 * Defines a binder interface with one call that sends a Bundle and returns an int.
 * Stub.asInterface returns the local object when the binder has a matching one; otherwise it wraps
 * the binder in a Proxy. The Proxy writes the interface token, a presence flag and the bundle into
 * a parcel and sends transaction code 1.
 */
package receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface {
    int sendBundle(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ReceiverService {

        private static class Proxy implements ReceiverService {
            public static  ReceiverService defaultImpl;
            private IBinder remote;
            @Override 
            public IBinder asBinder() {
                return remote;
            }
            @Override 
            public int sendBundle(  Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // Flag whether a bundle follows
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // Only when transact returns false and a default implementation is set does
                    // the call go to that implementation. Otherwise the reply is read, rethrowing
                    // any remote exception before the int result is read.
                    if(remote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }

                    return Stub.getDefaultImpl().sendBundle(bundle);
                }
                finally {
                    // Both parcels are taken with obtain and recycled in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            Proxy( IBinder remote) {
                this.remote = remote;
            }
        }

        public Stub() {
        }

        public static ReceiverService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            // A null or non-matching local interface means calls must cross the binder, so they go
            // through a Proxy.
            if(localInterface == null || !(localInterface instanceof ReceiverService)) {
                return new Proxy(binder);
            }

            return (ReceiverService)localInterface;
        }

        public static ReceiverService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

}
