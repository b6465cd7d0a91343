/*
 * Client stub for a remote advertising-ID binder service: each call builds a request parcel
 * stamped with the interface token, sends it under a fixed transaction code through the base
 * class, then reads one value from the reply.
 */
package app.adsid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BinderProxyBase implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel data = newRequestParcel();
        Parcel reply = transactAndRead(1, data);
        String id = reply.readString();
        // The reply belongs to this method and is recycled once its value is read; the request
        // parcel was already recycled inside transactAndRead.
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean prefEnabled) throws RemoteException {
        Parcel data = newRequestParcel();
        ParcelHelper.writeBoolean(data, true);
        Parcel reply = transactAndRead(2, data);
        boolean enabled = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return enabled;
    }
}
