package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Date;

/**
 * List row for a notification, showing its description, its start date in long form, and the time
 * elapsed since the start.
 */
public class ConferenceNotificationDataItem extends DataItem{

	public ConferenceNotificationDataItem(Object object) {
		super(object);
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public void render(View view) {
		// The wrapped item must be a Notifications.Item. Because get returns null for every key,
		// the item is read directly here.
		Notifications.Item notification = (Notifications.Item)mItem;
		String description=notification.getDescription();
		long startDate_ =notification.getStartDate();
		
		TextView lblDescription = (TextView)view.findViewById(R.id.text1);
		TextView lblStartDate=(TextView)view.findViewById(R.id.text2);
		TextView lblBefore = (TextView)view.findViewById(R.id.text3);
		
		if(!AndroidUtils.isEmpty(description))
			lblDescription.setText(description);
		// Date reads the start value as milliseconds since the epoch. The same value feeds the
		// date label and, together with the current time, Utils.getSince.
		Date date = new Date(startDate_);
	    lblStartDate.setText(AndroidUtils.getDateLong(view.getContext(), date));
	    
	    lblBefore.setText(Utils.getSince(System.currentTimeMillis(), date.getTime()));
	}

}
