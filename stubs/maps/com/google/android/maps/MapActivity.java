/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base of the activities that show a {@link MapView}: a plain Activity that asks its subclass
 * whether it displays a route.
 */
public abstract class MapActivity extends Activity {

	/**
	 * @return whether the activity currently shows route information on its map
	 */
	protected abstract boolean isRouteDisplayed();
}
