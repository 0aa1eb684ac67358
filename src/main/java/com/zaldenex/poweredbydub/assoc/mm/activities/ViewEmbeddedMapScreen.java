/*
 * Shows one location on a Google map with a pushpin, plus a my-location overlay the user can
 * toggle from the options menu. init takes the point from intent extras in a fixed order: the
 * float extras lattitude/longitude, then the string extras locationLatitude/locationLongitude,
 * then a geocoded address. If none is present, it does nothing. The point is scaled to GeoPoint
 * microdegrees, a pin overlay is added and the map animates there. onPause and onResume stop and
 * restart the location overlay, restarting it only while the user has it switched on.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityMapScreen;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.overlays.BuildingsOverlay;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ViewEmbeddedMapScreen extends ActivityMapScreen {
	/**
	 * Created in init but added to the map only when the user first picks my location.
	 */
	private MyLocationOverlay myLocationOverlay;
	private MapView mapView;
	private GeoPoint locationGeoPoint;
	
	private LocationManager locationManager;
	private List<Overlay> mapOverlays;
	private BuildingsOverlay itemizedOverlay;
	private Drawable drawable;
	/**
	 * True while the user has my location switched on; onResume uses it so the overlay restarts
	 * only if it was on before the pause.
	 */
	private boolean myLocationOn = false;
	
	@Override
	public void init() {	
		try {			
			// Stays true when the point comes from the float extras or from the geocoder fallback.
			// It then means the values are already microdegrees and the map zooms out to level 3.
			// The string path and a successful geocode clear it, which gives a scale of 1,000,000
			// and zoom 15.
			boolean isLocationAddresData = true;
			Context appContext = getApplicationContext();
			locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			String address = getIntent().getStringExtra("address");
			String titleView = getIntent().getStringExtra("titleView");
			String locationLatitude = getIntent().getStringExtra("locationLatitude");
			String locationLongitude = getIntent().getStringExtra("locationLongitude");
			float lattitude = getIntent().getFloatExtra("lattitude", 0);
			float longgitude = getIntent().getFloatExtra("longitude", 0);
			
			// Either float extra being 0 counts as absent, so a point exactly on the equator or
			// the prime meridian falls through to the other sources.
			if (address != null || (locationLatitude != null && locationLongitude != null) 
					|| (lattitude != 0.0 && longgitude != 0.0)) {
				float latitude = 0.0f;
				float longitude = 0.0f;
				
				if(lattitude != 0.0 && longgitude != 0.0) {
					latitude = lattitude;
					longitude = longgitude;
				} else if (locationLatitude != null && locationLongitude != null) {
					// Example: the strings "40.5" and "-73.25" become 40500000 and -73250000 once
					// scaled below.
					latitude = Float.parseFloat(locationLatitude);
					longitude = Float.parseFloat(locationLongitude);
					isLocationAddresData = false;
				} else if (address != null) {
					Geocoder geoCoder = new Geocoder(ViewEmbeddedMapScreen.this, Locale.US);
					latitude = 31466154;
					longitude = -98920900;
						try {
							// Asks for at most one match. An empty list keeps the fallback values
							// and shows an alert, and an IOException is only logged.
							List<Address> addresses = geoCoder.getFromLocationName(address, 1);
						    if (addresses.size() > 0) {
								 latitude = (float) addresses.get(0).getLatitude();
								 longitude = (float) addresses.get(0).getLongitude();
								 isLocationAddresData=false;
							    }else{
							    	showAlertDialog("Google could not display correct Address at this time - Please try again");
							    }
							}catch (IOException e) {
								Log.d("MAP, ","PROBLEM WHILE WORKING WITH GEOCODER.."+e);
							}
						}
				
				ActionBar topBar =  (ActionBar)findViewById(R.id.topbar);
				TextView tv = (TextView)topBar.findViewById(R.id.actiontitle);
				// The title size is fixed at 15 whether or not titleView replaces the text.
				tv.setTextSize(15);
				if (titleView != null && titleView.length() > 0) {
					topBar.setTitle(titleView);
				}
				findViewById(R.id.backButton);
				mapView = (MapView)findViewById(R.id.mapview);
				mapView.setSatellite(false);
				myLocationOverlay = new MyLocationOverlay(this, mapView);
				mapView.setBuiltInZoomControls(true);
				if(isLocationAddresData){
					mapView.getController().setZoom(3);
				}else {
					mapView.getController().setZoom(15);
				}
				// the fallback coordinates are already in microdegrees
				int latOffset = 1000000;
				if(isLocationAddresData) {
					latOffset = 1;
				}
				locationGeoPoint = new GeoPoint((int)(latOffset*latitude), (int)(latOffset*longitude));
				// The pin's snippet is the address extra, which is null when the coordinates came
				// from extras.
				OverlayItem overlayitem = new OverlayItem(locationGeoPoint, "location", address);
				mapOverlays = mapView.getOverlays();
				drawable = ViewEmbeddedMapScreen.this.getResources().getDrawable(R.drawable.pushpin);
				
				mapView.getController().animateTo(locationGeoPoint);
				itemizedOverlay = new BuildingsOverlay(appContext, drawable, mapView);
				itemizedOverlay.addOverlay(overlayitem);
				// Each focus change on the pin zooms the map in one level.
				itemizedOverlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
					@Override
					public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
						mapView.getController().zoomIn();
					}
				});
				mapOverlays.add(itemizedOverlay);
			}
		}
		catch (Exception e) {
			Log.e("ERROR", "Got following exception in EmbeddedMapScreen");
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Null when init found no location. Compass and location are stopped on every pause, and
	    // onResume restores them only if myLocationOn.
	    if(myLocationOverlay != null) {
	    	myLocationOverlay.disableCompass();
	    	myLocationOverlay.disableMyLocation();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(myLocationOverlay != null && myLocationOn) {
			myLocationOverlay.enableCompass();
			myLocationOverlay.enableMyLocation();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int back_menu_resId = R.menu.common_menu;
		// metaData can swap in another menu resource; the default is common_menu.
		if (metaData.containsKey("embedded-menu-resId")) {
			Integer resId = (Integer) metaData.get("embedded-menu-resId");	
			back_menu_resId = resId.intValue();				
		}
		// Used to pull resources out of the applications resources.R
		MenuInflater inflater = getMenuInflater();				
		// Populate the menu from a specific menu resource
		inflater.inflate(back_menu_resId, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Without a location the map was never set up, so its items do nothing.
		if (mapView == null) {
			return super.onOptionsItemSelected(item);
		}
		switch(item.getItemId()) {		
			// The first selection adds the overlay, starts compass and location, and recenters on
			// the first fix. The next selection stops them and returns to the pinned point,
			// leaving the overlay in the map's list.
			case R.id.my_location:
				if(myLocationOn == false) {
					myLocationOn = true;
					mapView.getOverlays().add(myLocationOverlay);
					myLocationOverlay.enableCompass();
					myLocationOverlay.enableMyLocation();
					myLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						mapView.getController().animateTo(myLocationOverlay.getMyLocation());
						}
					});
					closeOptionsMenu();
				}
				else {
					myLocationOn = false;
					if (locationGeoPoint != null) {
						myLocationOverlay.disableCompass();
					    myLocationOverlay.disableMyLocation();							
					    mapView.getController().animateTo(locationGeoPoint);
					    closeOptionsMenu();
					}
				}
				break;			
			// These two items switch between street and satellite tiles, and neither touches the
			// location overlay.
			case R.id.map_view:
				mapView.setSatellite(false);
			    break;
			case R.id.sat_view:			
				mapView.setSatellite(true);
			    break;			
		}
		return super.onOptionsItemSelected(item);
	}
}
