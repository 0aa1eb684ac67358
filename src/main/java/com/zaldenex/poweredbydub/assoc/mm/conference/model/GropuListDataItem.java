package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.framework11.model.Forums;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

/**
 * List row for a forum list that shows a check image on the selected list. The selection is one
 * static key shared by every row.
 */
public class GropuListDataItem extends DataItem{
	/**
	 * Static, so one selection covers all instances. Rows rendered after setSelectedListItemKey
	 * show the new key.
	 */
	private static String selectedListItemKey=null;
	
	public GropuListDataItem(Object object) {
		super(object);
	}
	
	@Override
	public Object get(String key) {
		if(mItem instanceof Forums.Item)
		{
			Forums.Item listItem =(Forums.Item)mItem;
			// Key names match ignoring case. Any other key, or an item that is not a Forums.Item,
			// gives null.
			if(key.equalsIgnoreCase("ListKey"))
			{
				return listItem.getListKey();
			}
			else if(key.equalsIgnoreCase("ListName"))
			{
				return listItem.getListName();
			}
		}
		return null;
	}
	
	@Override
    public void render(View view) {
		//Get the model and use it to pre-fill the view
		
		if(mItem instanceof Forums.Item)
		{
			Forums.Item exhibitor = (Forums.Item)mItem;
			TextView itemEntry=(TextView) view.findViewById(R.id.text1);
			itemEntry.setText(exhibitor.getListName());
			ImageView selectImage=(ImageView) view.findViewById(R.id.selectImage);
			// With no selected key, the image visibility stays as the layout or an earlier render
			// left it. Otherwise only the row whose list key matches, ignoring case, shows the
			// image.
			if(!AndroidUtils.isEmpty(selectedListItemKey))
			{
				if(selectedListItemKey.equalsIgnoreCase(exhibitor.getListKey()))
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

	public String getSelectedListItemKey() {
		return selectedListItemKey;
	}

	public static void setSelectedListItemKey(String selectedListItemKey) {
		GropuListDataItem.selectedListItemKey = selectedListItemKey;
	}
}
