/*
 * A group header whose get returns the wrapped Module's "title" string, whatever the key, and null
 * when the item is not a Module.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;

public class EventsDataGroup extends DataGroup {
	
    public EventsDataGroup (int id, Object item) {
        super (id, item);
    }
    @Override
    public Object get (String key) {
        Object rc = null;
        if (mItem instanceof com.zaldenex.poweredbydub.assoc.model.Module) rc = ((com.zaldenex.poweredbydub.assoc.model.Module) mItem).getString ("title", null);
        return rc;
    }
}
