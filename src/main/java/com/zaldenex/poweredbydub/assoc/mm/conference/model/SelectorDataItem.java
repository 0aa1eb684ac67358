package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * List row for a dictionary-backed entry, showing its full name or, if that is empty, its display
 * name.
 */
public class SelectorDataItem extends DataItem
{
	public SelectorDataItem(Object object) 
	{
		super(object);
	}

	@Override
	public Object get(String key) 
	{
		Object object = null;
		// Only a Dictionary item is read; any other item gives null for every key.
		if (mItem instanceof Dictionary) 
		{
			Dictionary map = (Dictionary) mItem;
			object = map.getValue(key);
		}
		return object;
	}

	//Render the view with the model
	@Override
	public void render(View view) 
	{
		
		if (view != null)
		{
			String objectDisplayName = getString("fullName");
			// A null or empty fullName falls back to displayName. If both are empty, the text is
			// cleared and the row's tag is set to null.
			if(  objectDisplayName== null || objectDisplayName.equals(""))
				objectDisplayName = getString("displayName");
			TextView text1;
			text1 = (TextView)view.findViewById(R.id.text1);
			if (text1 != null)
			{
				if (!AndroidUtils.isEmpty(objectDisplayName))
				{
					text1.setText(objectDisplayName);
				}
				else
				{
					text1.setText("");
					view.setTag(null);
				}
			}
		}
	}
}
