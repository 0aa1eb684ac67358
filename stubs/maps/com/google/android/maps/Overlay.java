/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

/**
 * Something laid over a {@link MapView} (kept in its {@link MapView#getOverlays()} list). The
 * stand-in draws no overlay.
 */
public abstract class Overlay {

	/**
	 * A tap on the map at a point.
	 * @param p the point tapped
	 * @param mapView the map tapped
	 * @return whether this overlay handled the tap; false here
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
