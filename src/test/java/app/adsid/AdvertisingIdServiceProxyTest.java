/*
 * Checks that the advertising-id proxy reaches its service only through the binder it is given. A
 * local Binder plays the service side of the transactions.
 */
package app.adsid;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The service side: answers transaction 1 with an id and 2 with the negated flag it was sent. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the proxy wrote the same interface token first, so a wrong descriptor
            // fails the test.
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                // The exception header goes before the payload, as AIDL replies lay them out.
                reply.writeNoException();
                reply.writeString("ad-id-1");
            } else {
                // Every code other than 1 lands here. A sent 0 is answered with 1, and any other
                // value with 0.
                boolean sent = data.readInt() != 0;
                reply.writeNoException();
                reply.writeInt(sent ? 0 : 1);
            }
            return true;
        }
    };

    @Test
    public void callsTheServiceThroughItsBinder() throws Exception {
        AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);
        assertEquals("ad-id-1", proxy.getAdvertisingId());
        assertEquals(false, proxy.isLimitAdTrackingEnabled(false));
    }
}
