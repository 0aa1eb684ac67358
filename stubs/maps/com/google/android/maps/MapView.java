/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view, inflated from a layout. It shows only its background; it keeps its centre,
 * zoom level, satellite mode and overlays.
 */
public class MapView extends FrameLayout {

	/** The lowest zoom level (the whole world). */
	public static final int MIN_ZOOM = 1;
	/** The highest zoom level. */
	public static final int MAX_ZOOM = 21;

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = MIN_ZOOM;

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mSatellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the controller that moves and zooms this map
	 */
	public MapController getController() {
		return mController;
	}

	/**
	 * @return the overlays of this map; the list itself, so adding to it adds an overlay
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * The stand-in has no zoom buttons to show; the call changes nothing.
	 * @param on whether the built-in zoom controls should be shown
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * @param on true for the satellite view, false for the map view
	 */
	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	/**
	 * @return the point the map is centred on, (0,0) until it is moved
	 */
	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/**
	 * @return the zoom level, {@link #MIN_ZOOM} until it is set
	 */
	public int getZoomLevel() {
		return mZoom;
	}
}
