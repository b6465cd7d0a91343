/*
 * Shared base for binder client stubs. It holds the remote binder and its interface descriptor,
 * creates request parcels headed by that descriptor, and runs transactions. Callers build data
 * with newRequestParcel, pass it to transactAndRead, and must recycle the returned reply
 * themselves.
 */
package app.adsid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        // Every request is stamped with this descriptor as its interface token.
        this.descriptor = descriptor;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Performs data transaction with the binder service
     */
    protected final Parcel transactAndRead(int transactionCode, Parcel data) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            binder.transact(transactionCode, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply, so a failed remote call
            // surfaces here instead of as unreadable data.
            reply.readException();
        } catch (RuntimeException e) {
            // No caller receives the reply on this path, so it is recycled here before the
            // exception propagates.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is consumed by every call, whether it succeeds or fails.
            data.recycle();
        }
        return reply;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
