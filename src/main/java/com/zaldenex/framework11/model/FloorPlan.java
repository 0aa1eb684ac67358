/*
 * Wraps the table for one booth as it is, with no copy; both getters may return null when their
 * key is absent.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Where one booth is on the floor map: the map image and the booth's x and y on it.
 */
public class FloorPlan extends JsonModel {

	public FloorPlan(Hashtable boothInfo) {
		super(boothInfo);
	}

	/**
	 * x then y, from the "coords" array; null when absent.
	 */
	public String[] getCoords() {
		// Numeric coordinates come back as their toString text.
		return getStringArray("coords");
	}

	/**
	 * The URL of the map image.
	 */
	public String getImage() {
		return getString("image");
	}
}
