/*
 * Renders a Forums.Item as a selectable list row. A selection image appears on the row whose list
 * key matches a single key shared by all instances.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.framework11.model.Forums;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * A class representing a DataItem for Group.
 */
public class GropuListDataItem extends DataItem
{
	/**
	 * Static, so setting it affects the next render of every row; null or empty means no row is
	 * marked.
	 */
	private static String selectedListItemKey = null;
	
	/**
	 * Creates an instance of GropuListDataItem.
	 * @param item   The model item that the GropuListDataItem represents.
	 */
	public GropuListDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		if (mItem instanceof Forums.Item)
		{
			Forums.Item list = (Forums.Item) mItem;

			// Keys are matched ignoring case; any other key, or any other item type, yields null.
			if (key.equalsIgnoreCase("ListKey"))
			{
				return list.getListKey();
			}
			if (key.equalsIgnoreCase("ListName"))
			{
				return list.getListName();
			}
		}
		return null;
	}
	@Override
	public void render(View view)
	{
		if (mItem instanceof Forums.Item)
		{
			Forums.Item list = (Forums.Item) mItem;
			TextView listName = (TextView) view.findViewById(R.id.text1);
			listName.setText(list.getListName());
			ImageView selectImage =  (ImageView) view.findViewById(R.id.selectImage);
			
			// With no selected key the image's visibility is left as it was, so a reused row view
			// keeps its earlier state.
			if(!AndroidUtils.isEmpty(selectedListItemKey))
			{
				// List keys are compared ignoring case.
				if(selectedListItemKey.equalsIgnoreCase(list.getListKey()))
				{
					selectImage.setVisibility(View.VISIBLE);
				}
				else
				{
					selectImage.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	public String getSelectedListItemKey() 
	{
		return selectedListItemKey;
	}
	public static void setSelectedListItemKey(String selectedListItemKey) 
	{
		GropuListDataItem.selectedListItemKey = selectedListItemKey;
	}
}
