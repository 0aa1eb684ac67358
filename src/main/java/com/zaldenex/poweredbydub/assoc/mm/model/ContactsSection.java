/*
 * A list row for a Contacts.Item. After base rendering it puts the escaped display name into
 * text1. get returns null for every key.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

public class ContactsSection extends DataItem
{

    public ContactsSection(Object obj) {
        super(obj);
    }

    
    @Override
    public void render(View container) {
        super.render(container);
        // mItem must be a Contacts.Item, or this cast throws ClassCastException.
        Contacts.Item item = (Contacts.Item) mItem;
        TextView text1 = (TextView) container.findViewById (R.id.text1);
        text1.setText (Text.escapeText (item.getDisplayName()));
    }

	@Override
	public Object get(String key) {
		return null;
	}
}
