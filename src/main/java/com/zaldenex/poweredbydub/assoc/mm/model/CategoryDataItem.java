/*
 * Category rows loaded from a content provider, sorted by category_name. Each row is backed by a
 * Hashtable holding _id, category_name and an isSelected flag. One static id records the selected
 * category for all instances. setSelected toggles a row's flag and updates that id, and render
 * shows the check image only when the id and the flag agree, resetting the flag on every other row
 * it draws.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Hashtable;
import java.util.Vector;

public class CategoryDataItem extends DataItem {

	/**
	 * -1 means no category is selected; FileDataItem.searchFiles skips the category filter when
	 * given -1.
	 */
	private static int selectedCatgory = -1;
	public CategoryDataItem(Object item) {
		super(item);
	}

	@Override
	public Object get(String key) {
		Hashtable categoryData = (Hashtable)mItem;
		return categoryData.get(key);
	}

	@Override
	public void render(View container) {
		if(container!=null)
		{
			String str = getString("category_name");
			TextView txt = (TextView) container.findViewById(R.id.text1);
			txt.setTextColor(Color.BLACK);
			if (!AndroidUtils.isEmpty(str))    txt.setText(str);
			
			ImageView selectImage = (ImageView) container.findViewById(R.id.img);
			// Rows whose _id differs from the selected id have their flag reset here. This matters
			// because setSelected changes only its own row, so a row picked earlier keeps its flag
			// until it is drawn again.
			if(selectedCatgory == getInt("_id"))
			{
				if(isSelected())
					selectImage.setVisibility(View.VISIBLE);
				else
					selectImage.setVisibility(View.GONE);
			}
			else
			{
				selectImage.setVisibility(View.GONE);
				Hashtable htFileItem = (Hashtable)get();
				htFileItem.put("isSelected", false);
			}
		}
	}
	
	public static int getSelectedCategoryId()
	{
		return selectedCatgory;
	}
	
	public static Vector<DataItem> getCatogories()
	{
		Vector<DataItem> categories = new Vector<DataItem>();
		Context context = ApplicationContextManager.getInstance()
				.getApplicationContext();
		// A null projection returns every column. Each row is copied into a fresh Hashtable with
		// isSelected set to false, and a null cursor yields an empty vector.
		Cursor cursor = context.getContentResolver().query(
				FileData.Category.CONTENT_URI, null, null, null, "category_name");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Hashtable<String, Object> category = new Hashtable<String, Object>();
				category.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
				category.put("category_name",
						cursor.getString(cursor.getColumnIndex("category_name")));
				category.put("isSelected", false);
				CategoryDataItem categoryDataItem =  new CategoryDataItem(category);
				categories.add(categoryDataItem);
			}
			cursor.close();
		}
		else
			return categories;
		return categories;
	}
	
	public boolean isSelected()
	{
		return getBoolean("isSelected");
	}
	/**
	 * Acts as a toggle. On a selected row it clears the flag and resets the shared id to -1.
	 * Otherwise it sets the flag and stores the id passed in, which the caller is expected to take
	 * from this row.
	 */
	public void setSelected(int id)
	{
		if(isSelected())
		{
			Hashtable htFileItem = (Hashtable)get();
			htFileItem.put("isSelected", false);
			selectedCatgory = -1;
		}
		else
		{
			Hashtable htFileItem = (Hashtable)get();
			htFileItem.put("isSelected", true);
			selectedCatgory  = id;
		}
	}
	
	public String getCatgoryName()
	{
		return getString("category_name");
	}
	
	public int getCatroyId()
	{
		return getInt("_id");
	}

}
