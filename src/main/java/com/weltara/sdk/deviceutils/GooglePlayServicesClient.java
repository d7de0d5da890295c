/*
 * Fetches the advertising id and its limit-ad-tracking flag from Google Play services by binding
 * to its service and making raw Binder calls, without the Play services client library.
 * getGooglePlayServicesInfo checks that the package exists and binds. It waits for the connection
 * callback to pass the IBinder over through a one-slot queue, then calls transact twice and
 * unbinds. The connection callback is delivered on the main thread, so waiting for it there could
 * only time out.
 */
package com.weltara.sdk.deviceutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service over a bound connection. Meant for a
 * background thread: it throws at once where Play services isn't installed or binding is refused,
 * and after a few seconds where the service does not connect.
 */
public class GooglePlayServicesClient {
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String START_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	/**
	 * Transaction codes of the service's interface, in the order getGooglePlayServicesInfo makes
	 * the calls.
	 */
	private static final int CALL_GET_ID = 1;
	private static final int CALL_IS_LIMIT_AD_TRACKING_ENABLED = 2;
	private static final long CONNECT_TIMEOUT_SECONDS = 3;

	/**
	 * Immutable result; trackingEnabled is the inverse of the service's limit-ad-tracking answer.
	 */
	public static final class GooglePlayServicesInfo {
		private final String gpsAdid;
		private final Boolean trackingEnabled;

		GooglePlayServicesInfo(String gpsAdid, Boolean trackingEnabled) {
			this.gpsAdid = gpsAdid;
			this.trackingEnabled = trackingEnabled;
		}

		public String getGpsAdid() {
			return gpsAdid;
		}

		public Boolean isTrackingEnabled() {
			return trackingEnabled;
		}
	}

	public static GooglePlayServicesInfo getGooglePlayServicesInfo(Context context) throws Exception {
		// Throws NameNotFoundException where Play services isn't installed.
		context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

		// Capacity one: a second onServiceConnected delivery is dropped by offer, which never
		// blocks the callback thread.
		final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(START_ACTION);
		intent.setPackage(GMS_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IllegalStateException("the advertising id service can't be bound");

		try {
			// Waits at most three seconds; null here means the connection never arrived.
			IBinder binder = binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (binder == null)
				throw new IllegalStateException("the advertising id service did not connect");
			Parcel idReply = transact(binder, CALL_GET_ID);
			String gpsAdid = idReply.readString();
			idReply.recycle();
			Parcel limitReply = transact(binder, CALL_IS_LIMIT_AD_TRACKING_ENABLED);
			// The reply's int is nonzero when ad tracking is limited; for example 1 gives
			// limitAdTracking true and so trackingEnabled false.
			boolean limitAdTracking = limitReply.readInt() != 0;
			limitReply.recycle();
			return new GooglePlayServicesInfo(gpsAdid, !limitAdTracking);
		} finally {
			// Runs on success and on every throw after a successful bind, so the service isn't
			// left bound.
			context.unbindService(connection);
		}
	}

	/**
	 * Sends one call of the service's interface and returns the reply, positioned after the
	 * exception header, for the caller to read and recycle. Call 2 takes one boolean argument,
	 * sent as true.
	 */
	private static Parcel transact(IBinder binder, int code) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (code == CALL_IS_LIMIT_AD_TRACKING_ENABLED)
				data.writeInt(1);
			binder.transact(code, data, reply, 0);
			// Rethrows any exception the service wrote into the reply, before the payload is read.
			reply.readException();
			return reply;
		} finally {
			// Only the request parcel is recycled here; the reply is handed to the caller.
			data.recycle();
		}
	}
}
