package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Hashtable;

/**
 * List row for one map entry, showing its "name" value.
 */
public class MapsDataItem extends DataItem{
	public MapsDataItem(Object object) {
		super(object);
	}
	@Override
	public Object get(String key) {
		@SuppressWarnings("unchecked")
		Hashtable<String,String> mapConfig = (Hashtable<String, String>)mItem;
		// The wrapped item must be a string map. A missing key gives null.
		return mapConfig.get(key); 
		}
	
	@Override
	public void render(View view) {
		TextView itemEntry=(TextView) view.findViewById(R.id.text1);
		itemEntry.setText(getString("name"));
	}
}
