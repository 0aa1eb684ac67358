package com.zaldenex.poweredbydub.assoc.mm.model;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.Module;

/**
 * A class representing a DataGroup for News.
 * 
 */
public class NewsDataGroup extends DataGroup
{
	/**
	 * Creates an instance of NewsDataGroup.
	 * @param id   The id of the NewsDataGroup.
	 * @param model   The model that the NewsDataGroup represents.
	 */
	public NewsDataGroup(int id, Object model)
	{
		super(id, model);

	}
	
	/**
	 * Ignores the key: returns the module's "title" for any key, or null when the item is not a
	 * Module.
	 */
	@Override
	public Object get(String key)
	{
		Object result = null;		
		if (mItem instanceof Module)
		{
			Module module = (Module)mItem;
			result =  module.getString("title", null);															
		}		
		return result;
	}
}
