/*
 * init gets the LocationManager and seeds lastKnownLocation with the newest fix any provider has.
 * It then registers the one shared listener with every provider on the main looper and marks the
 * location service active. The listener's callbacks run on the main thread. They update the static
 * lastKnownLocation and hand each post call to the AsyncTask pool, so the network work happens
 * elsewhere. stop unregisters that same listener and clears the flag. All state is static and
 * shared by every caller.
 */
package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Listens to the location providers while the service runs: keeps the last known location, posts
 * each new one, and posts an event when a provider is enabled or disabled.
 */
public final class Welvirix_ListenerManager {
	/**
	 * Minimum time between updates, in milliseconds: one minute.
	 */
	private static final long MINTIME = 60000;
	/**
	 * Minimum movement between updates, in meters.
	 */
	private static final float MINDISTANCE = 100;

	private static LocationManager locationManager = null;
	private static Location lastKnownLocation = null;

	private static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The field is set before the position call is queued, so that call's tracked
			// information can carry this fix.
			lastKnownLocation = location;
			post(new Welvirix_PostPositionCall());
		}

		@Override
		public void onProviderEnabled(String provider) {
			post(new Welvirix_PostLocationEnabledCall());
		}

		@Override
		public void onProviderDisabled(String provider) {
			post(new Welvirix_PostLocationDisabledCall());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static void init(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(provider);
				// A fix replaces the kept one only when it is newer. For example, with fixes at
				// times 1000 and 2000, the 2000 one stays. The field is not cleared here, so a
				// newer fix from an earlier run survives.
				if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime()))
					lastKnownLocation = location;
				// The callbacks are delivered on the main looper, which is why post moves the
				// calls off that thread.
				locationManager.requestLocationUpdates(provider, MINTIME, MINDISTANCE, locationListener, Looper.getMainLooper());
			}
			// This is reached only if every provider was registered without a SecurityException.
			Welvirix_Constants.setLocationServiceActive(true);
		} catch (SecurityException e) {
			// Without the location permission the service runs without location.
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_ListenerManager.class.toString(), "No location: " + e.getMessage());
		}
	}

	public static Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public static void stop() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		// The flag is cleared even when init never ran and locationManager is still null.
		Welvirix_Constants.setLocationServiceActive(false);
	}

	/**
	 * Posts off the main thread; a call without network is saved by the call itself.
	 */
	private static void post(final Welvirix_PostCall call) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The result of runCall is not used. A failure is only logged, and only in
					// debug mode.
					call.runCall();
				} catch (Exception e) {
					if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_ListenerManager.class.toString(), "Failure to post location: " + e.getMessage());
				}
			}
		});
	}
}
