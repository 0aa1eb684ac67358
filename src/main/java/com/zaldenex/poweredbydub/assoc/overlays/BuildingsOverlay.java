package com.zaldenex.poweredbydub.assoc.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map's pin overlay: the places added with {@link #addOverlay(OverlayItem)}, each marked
 * with the given pin. A tap on a pin gives it the focus, which the overlay's focus listener is
 * told about.
 */
public class BuildingsOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	/**
	 * @param context the application context
	 * @param defaultMarker the pin drawn for every place
	 * @param mapView the map the overlay is laid on
	 */
	public BuildingsOverlay(Context context, Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
	}

	/**
	 * Adds a place to the overlay.
	 * @param overlay the place: its point, title and snippet
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
