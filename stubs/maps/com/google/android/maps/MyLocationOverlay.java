/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own position on a map. While enabled it listens to every enabled provider of the
 * platform's LocationManager (on the main thread) and keeps the latest fix; the stand-in draws
 * neither the position nor a compass.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager mLocationManager;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private GeoPoint mMyLocation;
	private boolean mMyLocationEnabled;

	/**
	 * @param context gives the LocationManager
	 * @param mapView the map the position belongs to
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts listening for the position.
	 * @return whether an enabled location provider was found
	 */
	public boolean enableMyLocation() {
		if (!mMyLocationEnabled) {
			for (String provider : mLocationManager.getProviders(true)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				mMyLocationEnabled = true;
			}
		}
		return mMyLocationEnabled;
	}

	/**
	 * Stops listening for the position; the last fix is kept.
	 */
	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mMyLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * Turns the compass on: the stand-in has none to draw.
	 * @return true
	 */
	public boolean enableCompass() {
		return true;
	}

	/** Turns the compass off: the stand-in has none to draw. */
	public void disableCompass() {
	}

	/**
	 * Runs a task at once when a fix exists, otherwise on the first fix (on the thread that
	 * delivers it).
	 * @return whether the task ran at once
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mMyLocation != null) {
			runnable.run();
			return true;
		}
		mFirstFixRunnables.add(runnable);
		return false;
	}

	/**
	 * @return the latest fix in microdegrees, or null before the first
	 */
	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	/**
	 * Keeps the new fix and runs the tasks waiting for the first one.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1000000), (int) (location.getLongitude() * 1000000));
		List<Runnable> waiting = new ArrayList<Runnable>(mFirstFixRunnables);
		mFirstFixRunnables.clear();
		for (Runnable r : waiting) {
			r.run();
		}
	}
}
