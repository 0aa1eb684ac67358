package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Booths;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * List row for an exhibitor booth: the venue name goes on the first line, and a booth number line
 * is added when a venue key exists.
 */
public class ExhibitorBoothListDataItem extends DataItem{
	public ExhibitorBoothListDataItem(Object object) {
		super(object);
	}
	
	@Override
	public Object get(String key) {
		return null;
	}
	
	@Override
    public void render(View view) {
		//Get the model and use it to pre-fill the view
		Booths.Item exhibitor = (Booths.Item)mItem;
		String rowData=null;

		rowData = exhibitor.getVenueName();
		String rowData_subline=exhibitor.getVenueKey();
		
		TextView itemEntry_text1=(TextView) view.findViewById(R.id.text1);
		TextView itemEntry_text2=(TextView) view.findViewById(R.id.text2);
        itemEntry_text1.setText(rowData);
        if(!AndroidUtils.isEmpty(rowData_subline))
        {
        	// The first five characters of the key are dropped, so a key "ABCDE42" shows "Booth
        	// Number : 42". The key must have at least five characters.
        	rowData_subline = rowData_subline.substring(5);
        	itemEntry_text2.setText("Booth Number : "+rowData_subline);  	
        	itemEntry_text2.setVisibility(View.VISIBLE);
        }
        else
        {
        	// The line is hidden rather than blanked, so rows without a key show only one line.
        	itemEntry_text2.setVisibility(View.GONE);
        }        
    }
}
