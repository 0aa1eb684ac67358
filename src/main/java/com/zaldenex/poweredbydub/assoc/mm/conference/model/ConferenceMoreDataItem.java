package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Hashtable;

/**
 * List row showing the "title" entry of a string-to-string config map.
 */
public class ConferenceMoreDataItem extends DataItem{
	public ConferenceMoreDataItem(Object object) {
		super(object);
	}

	@Override
	public Object get(String key) {
		@SuppressWarnings("unchecked")
		Hashtable<String,String> mapConfig = (Hashtable<String, String>)mItem;
		// With no map, the literal "title" is returned for every key. With a map, a missing key
		// gives null.
		return (mapConfig !=null)? mapConfig.get(key):"title";
	}

	@Override
	public void render(View view) {
		TextView itemEntry=(TextView) view.findViewById(R.id.text1);
        itemEntry.setText(getString("title"));
	}
}
