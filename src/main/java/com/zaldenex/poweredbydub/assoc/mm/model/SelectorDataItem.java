package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * A class representing a DataItem for Selectors.
 * 
 */
public class SelectorDataItem extends DataItem
{
	/**
	 * Creates an instance of SelectorDataItem.
	 * @param item   The model item that the SelectorDataItem represents.
	 */
	public SelectorDataItem(Object item)
	{
		super(item);
	}
	

	/**
	 * Returns null when the item is not a Dictionary.
	 */
	@Override
	public Object get(String key)
	{
		Object result = null;		
		if (mItem instanceof Dictionary)
		{
			Dictionary dictionary = (Dictionary)mItem;
			result =  dictionary.getValue(key);
							
		}		
		return result;
	}

	@Override
	public void render(View view)
	{
		if (view != null)
		{
			String objectDisplayName = getString("fullName");

			// fall back to the display name when there is no full name
			if (objectDisplayName == null || objectDisplayName.equals(""))
			{
				objectDisplayName = getString("displayName");
			}

			TextView text1 = (TextView) view.findViewById(R.id.text1);

			if (text1 != null)
			{

				// With neither name present, the text is blanked and the view's tag is cleared; a
				// shown name leaves the tag untouched.
				if (!AndroidUtils.isEmpty(objectDisplayName))
				{
					text1.setText(objectDisplayName);

				} else
				{
					text1.setText("");
					view.setTag(null);

				}

			}

		}
	}
	
	
}
