package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * List row for an exhibitor, showing its trimmed name and supporting prefix filtering by name.
 */
public class ExhibitorDataItem extends DataItem{
	private String text;
	
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	public ExhibitorDataItem(Object object) {
		super(object);
	}
	
	@Override
    public void render(View view) {
		//Get the model and use it to pre-fill the view
		
		TextView itemEntry=(TextView) view.findViewById(R.id.text1);
		itemEntry.setText(getExhibitorName());  
	}
	
	@Override
	public Object get(String key) {
		return null;
	}
	
	/**
	 * Returns the raw wrapped item, since get returns null for every key.
	 */
	public Object getModel() {
		return mItem;
	}
	
	/**
	 * Case-insensitive prefix test on the trimmed name: " Maple Print" with filter "MA" gives
	 * true. The filter must not be null.
	 */
	public boolean isNameStartWith(String filter)
	{
		String name=(this.getExhibitorName()).toLowerCase();
		filter=filter.toLowerCase();
		return name.startsWith(filter);
	}
	
	public String getExhibitorName()
	{
		return ((Exhibitors.Item)mItem).getName().trim();
	}
}
