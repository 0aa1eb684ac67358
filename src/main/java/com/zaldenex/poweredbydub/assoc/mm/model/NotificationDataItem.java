/*
 * Draws a Notifications.Item as a list row with its description, its start date and the time since
 * that date.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Date;

/**
 * A class representing a DataItem for Notifications.
 * 
 */
public class NotificationDataItem extends DataItem
{
	/**
	 * Creates an instance of NotificationDataItem.
	 * @param item   The model item that the NotificationDataItem represents.
	 */
	public NotificationDataItem(Object item)
	{
		super(item);
	}
	
	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View view)
	{
		if (view != null)
		{
			// mItem must be a Notifications.Item; any other item type throws ClassCastException.
			Notifications.Item notification = (Notifications.Item) mItem;
			
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);

			text1.setText(notification.getDescription());
			
			// getStartDate is read as epoch milliseconds. The same Date feeds both the long date
			// text and the time-since text, which is measured against the current clock.
			Date date = new Date(notification.getStartDate());
			
			text2.setText(AndroidUtils.getDateLong(view.getContext(), date));			
			
			text3.setText(Utils.getSince(System.currentTimeMillis(), date.getTime()));	
		}
	}
}
