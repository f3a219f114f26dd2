/*
 * Reads the advertising ID and the limit-ad-tracking flag from Google Play services through a
 * bound service. fetchAdvertisingInfo binds with a BinderQueue as the connection and blocks until
 * onServiceConnected hands over the IBinder. It wraps that binder in IAdvertisingIdService, which
 * sends raw Parcel transactions, and packs both answers into an AdvertisingInfo. The service is
 * unbound after the calls whether or not they succeed, and any call failure reaches the caller as
 * an IOException.
 */
package me.lorlato.internal.omid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import me.lorlato.internal.debug.Debug;

/**
 * Provides method to get the GAID.
 */
public final class AdvertisingIdClient {

    /**
     * This must run off the main thread, because service connection callbacks arrive on the main
     * thread and blocking there in awaitBinder would never return. It throws IllegalStateException
     * on the main thread, and IOException when binding fails or either remote call throws; the
     * call exceptions are only printed when Debug.enabled is set.
     */
    public static AdvertisingInfo fetchAdvertisingInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                // The result of this package lookup is not used. A missing package only prints a
                // trace under Debug.enabled, and binding is still attempted.
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                if (Debug.enabled)
                    e.printStackTrace();
            }

            AdvertisingIdClient.BinderQueue binderQueue = new AdvertisingIdClient.BinderQueue();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            if (context.bindService(intent, binderQueue, Context.BIND_AUTO_CREATE)) {
                try {
                    IAdvertisingIdService service = new IAdvertisingIdService(binderQueue.awaitBinder());

                    return new AdvertisingIdClient.AdvertisingInfo(service.getAdvertisingId(), service.isLimitAdTrackingEnabled(true));
                } catch (Exception e) {
                    if (Debug.enabled)
                        e.printStackTrace();
                } finally {
                    // This runs on both success and failure, so the connection is released before
                    // the return or before the IOException below.
                    context.unbindService(binderQueue);
                }
            }

            throw new IOException("Google Play connection failed");
        }
    }

    public static final class AdvertisingInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }

    /**
     * Passes the binder from the connection callback to the waiting caller through a queue that
     * holds one item. It can be used once: a second awaitBinder throws IllegalStateException.
     */
    private static final class BinderQueue implements ServiceConnection {
        boolean connected;
        private final LinkedBlockingQueue<IBinder> binders;

        private BinderQueue() {
            this.connected = false;
            this.binders = new LinkedBlockingQueue(1);
        }

        public IBinder awaitBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                // take() waits with no timeout until onServiceConnected puts a binder.
                return this.binders.take();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while a binder is already queued, and an interrupt drops this binder
                // silently.
                this.binders.put(service);
            } catch (InterruptedException e) {
                ;
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Each call writes the interface token, sends its transaction code, rethrows any remote
     * exception through readException, and recycles both parcels in finally.
     */
    private static final class IAdvertisingIdService implements IInterface {
        private IBinder remote;

        public IAdvertisingIdService(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String advertisingId;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled(boolean limitAdTracking) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTrackingEnabled;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as 1 or 0, and a nonzero int in the reply reads back as
                // true.
                data.writeInt(limitAdTracking ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                limitAdTrackingEnabled = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTrackingEnabled;
        }
    }
}
