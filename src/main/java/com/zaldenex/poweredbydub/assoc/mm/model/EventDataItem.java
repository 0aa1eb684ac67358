/*
 * An event row. text1 shows the escaped summary. text2 shows a start-to-end range when the event
 * lasts longer than a day, and otherwise only the long form of the start date.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Events;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Date;

public class EventDataItem extends DataItem
{
    public EventDataItem (Object item) 
    {
        super(item);
    }

    @Override
	public Object get(String key) {
	
		return null;
	}
    @Override
    public void render (View container)
    {
    	if(container!=null) {
    		// mItem must be an Events.Item, or this cast throws ClassCastException.
    		Events.Item item = (Events.Item) mItem;
            TextView text1 = (TextView) container.findViewById (R.id.text1);
            TextView text2 = (TextView) container.findViewById (R.id.text2);
            
            text1.setText (Text.escapeText(item.getSummary()));

            Date startDate = new Date (item.getStartDate());
            Date endDate = new Date (item.getEndDate());
            if (startDate != null && endDate != null) {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. A gap of exactly one day or less takes the
                // single-date branch.
                if (endDate.getTime() - startDate.getTime() > 24 * 60 * 60 * 1000) {
                    String startDateString = AndroidUtils.getDateShort (container.getContext(), startDate);
                    // Drops everything from the last comma onward in the short start date; the
                    // full long form appears only on the end date.
                    int c = startDateString.lastIndexOf(",");
                    if (c > -1) startDateString = startDateString.substring(0, c);
                    text2.setText (startDateString + " - " +
                                   AndroidUtils.getDateLong (container.getContext(), endDate));
                } else {
                    text2.setText (AndroidUtils.getDateLong (container.getContext(), startDate));
                }
            } else if (startDate != null && endDate == null) {
                text2.setText (AndroidUtils.getDateLong(container.getContext(), startDate));
            }
            
    	}
        
    }
   
}
