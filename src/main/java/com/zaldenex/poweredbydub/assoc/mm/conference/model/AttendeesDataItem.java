package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * List row for one attendee, showing first and last name together.
 */
public class AttendeesDataItem extends DataItem{
	public AttendeesDataItem(Object object) {
		super(object);
		
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public void render(View view) {
		// The wrapped item, read through the inherited no-argument get, must be an
		// AttendeeResults.Item.
		AttendeeResults.Item item = (AttendeeResults.Item)this.get();
		
		TextView txtName=(TextView)view.findViewById(R.id.text1);
		String firstname = item.getFirstName();
		String lastname = item.getLastName();
		// Both names are required: "Ann" and "Lee" show as "Ann Lee", while a missing name hides
		// the whole row.
		if(!AndroidUtils.isEmpty(firstname) && !AndroidUtils.isEmpty(lastname))
		{
			txtName.setText(firstname +" "+lastname);
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}
}
