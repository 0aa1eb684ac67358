/*
 * A group header whose get returns the wrapped item, whatever the key, when that item is a String,
 * and null otherwise.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;

public class ContactsSectionDataGroup extends DataGroup
{
    
    public ContactsSectionDataGroup (int id, Object item)
    {
        super(id, item);
    }
 
    @Override
    public Object get (String key)
    {
        return (mItem instanceof String) ? (String) mItem : null;
    }


}
