/*
 * Gives typed read access to a location JSON model: source data, latitude and longitude as
 * strings, plus UpdatedDate read through getDate as a long. cast wraps any JsonModel and returns
 * null for any other model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class MapInfo extends JsonModel {

	public static MapInfo cast(IModel model) {
		if (model instanceof JsonModel) return new MapInfo((JsonModel)model);
		return null;
	}
	
	public MapInfo() {
		super(new Hashtable());
	}

	public MapInfo(JsonModel model) {
		super(model);
	}
	
	public MapInfo(Hashtable table) {
		super(table);
	}
	
	public String getSourceData() {
		return getString("sourceData");
	}
	
	public String getLatitude() {
		return getString("latitude");
	}
	
	public String getLongitude() {
		return getString("longitude");
	}
	
	public long getUpdatedDate() {
		return getDate("UpdatedDate");
	}

}
