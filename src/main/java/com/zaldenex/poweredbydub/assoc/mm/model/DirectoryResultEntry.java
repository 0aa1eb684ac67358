/*
 * A directory search row backed by a Hashtable. get looks the key up in that table and returns
 * null when the item is not a Hashtable. render shows the "preferredname" value in text1.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Hashtable;

public class DirectoryResultEntry extends DataItem {

	public DirectoryResultEntry(Object item) {
		super(item);
	}

	@Override
	public Object get(String key) {
		return mItem instanceof Hashtable ? ((Hashtable)mItem).get (key) : null;
	}
	@Override
	public void render(View container) {
  		TextView view = (TextView) container.findViewById (R.id.text1);
        view.setText(getString("preferredname"));

	}

}
