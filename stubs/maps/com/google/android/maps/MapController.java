/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

/**
 * Moves and zooms one {@link MapView}: it sets the view's centre and zoom level at once (there
 * is no animation).
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Centres the map on a point.
	 * @param point the new centre
	 */
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	/**
	 * Sets the zoom level, kept between {@link MapView#MIN_ZOOM} and {@link MapView#MAX_ZOOM}.
	 * @param zoomLevel the wanted level
	 * @return the level set
	 */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		return mMapView.mZoom;
	}

	/**
	 * Zooms in one level.
	 * @return false when the map was already at the highest level
	 */
	public boolean zoomIn() {
		int before = mMapView.mZoom;
		return setZoom(before + 1) != before;
	}
}
