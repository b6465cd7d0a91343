package app.adsid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The advertising id service, reached through a binder.
 */
public interface AdvertisingIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean prefEnabled) throws RemoteException;
}
