/*
 * Stand-in for Google Play services' advertising-id service (not available here): a Binder that
 * answers code 1 with the advertising id and code 2 with the limit-ad-tracking flag, registered
 * with Robolectric by install() for the intent AdvertisingIdClient binds.
 */
package com.google.android.gms.ads.identifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {
    /**
     * A fixed default id unless a test sets one, unlike Play services, which returns the device's
     * own id.
     */
    public String advertisingId = "38400000-8cf0-11bd-b23e-10b96e40000d";
    public boolean limitAdTracking;

    /** Registers a new service for the client's bind and returns it, so a test can set its answers. */
    public static AdvertisingIdService install(Application application) {
        AdvertisingIdService service = new AdvertisingIdService();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }
}
