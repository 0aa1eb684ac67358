package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.MapsManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.MapsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

/**
 * The conference maps: one row per map of the "conferencemapsmodule" config, by name; a tap opens
 * the map's url in the web view.
 */
public class MapsScreen extends ActivityListScreen {

	@Override
	public void init() {
		int entryResId = 0;
		if (metaData.containsKey("adapter-entry-resId")) {
			entryResId = (Integer) metaData.get("adapter-entry-resId");
		}
		// getMaps gives null when no maps are configured.
		Vector<MapsDataItem> maps = MapsManager.getInstance().getMaps();
		if (maps != null) {
			objects.addAll(maps);
		}
		setListAdapter(new SimpleListAdapter(this, objects, null, entryResId));
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter keeps each row's MapsDataItem as the row's tag.
		MapsDataItem map = (MapsDataItem) v.getTag();
		String url = map.getString("url");
		if (AndroidUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(DubIntents.getDubIntent("CustomWebViewRootVC"));
		intent.putExtra("url", url);
		intent.putExtra("webViewHeader", map.getString("name"));
		intent.putExtra("buttonText", "Maps");
		intent.putExtra("navigation", "fromConference");
		startActivity(intent);
	}
}
