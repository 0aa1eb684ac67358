package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;

/**
 * Group header for the sessions list: every key returns the item itself when it is a String,
 * otherwise null.
 */
public class SessionsDataGroup extends DataGroup{
	public SessionsDataGroup(int layoutId, Object object) {
		super(layoutId, object);
	}
	@Override
	public Object get(String key) {
		if(mItem instanceof String) 
		{
			return mItem;
		}
		
		return null;
	}
}
