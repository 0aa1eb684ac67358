/*
 * Lists the items supplied by ConferenceMoreManager through a SimpleListAdapter and opens the
 * module behind a tapped row. The row's ConferenceMoreDataItem is read from the view's tag, and
 * its type is resolved to an intent action through DubIntents. A private item, when credentials
 * are not valid, is routed through the login screen first, and onActivityResult turns the login
 * result into the follow-up activity. Every screen launched from here receives a "backButtonTitle"
 * of "More".
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceMoreManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.LoginScreen;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ConferenceMoreDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

/**
 * This activity has added to support 'More' tab in the Conference module
 */
public class ConferenceMoreScreen extends ActivityListScreen {

	private SimpleListAdapter simpleListAdapter;
	private int entryResourceId;
	private ListView listView;
	private ConferenceMoreManager manager;
	private LoginManager loginManager;
	private static final int LOGIN_REQUEST = 1;
	private Button btnBack = null;
	

	@Override
	public void init() {
		listView = getListView();
		btnBack = (Button) findViewById(R.id.backButton);
		manager = ConferenceMoreManager.getInstance();
		loginManager = LoginManager.getInstance();
		if (metaData != null) {
			// Layout resource used by the adapter for each row; it is unboxed from an Integer, so
			// the key has to be present.
			entryResourceId = (Integer) metaData.get("adapter-entry-resId");
		}
		// objects is emptied before refilling so that running init again does not duplicate rows.
		objects.clear();
		objects.addAll(manager.getDataItems());
		simpleListAdapter = new SimpleListAdapter(this, objects, null, entryResourceId);
		listView.setAdapter(simpleListAdapter);
		ViewHighlightController.enableHighlightForList(listView, R.id.roster_entry_border);
		// handling back button operation
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// handling Back Button click
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter is expected to tag each row view with its ConferenceMoreDataItem; the cast
		// depends on it.
		ConferenceMoreDataItem dataItem = (ConferenceMoreDataItem) v.getTag();
		String isPrivate = dataItem.getString("isPrivate");
		String moduleActionIntent = dataItem.getString("action");
		String moduleType = dataItem.getString("type");
		System.out.println("MODULE TYPE : "+moduleType);
		System.out.println("MODULE ACTION : "+moduleActionIntent);
		// The action comes only from the item's type through DubIntents; the "action" value read
		// above is replaced here.
		moduleActionIntent = DubIntents.getDubIntent(moduleType);
		boolean isPrivateModule=false;
		// "isPrivate" is stored as a string; only "true", in any case, marks the item private, and
		// null or any other value leaves it public.
		if("true".equalsIgnoreCase(isPrivate))
			isPrivateModule =true;
		
		if (moduleActionIntent == null || moduleActionIntent.length() == 0) {
			return;
		}
		if (isPrivateModule && !loginManager.isValidCredentials()) {
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
			navigationIntent.putExtra("nextActivityAction", moduleActionIntent.trim());
			startActivityForResult(navigationIntent, LOGIN_REQUEST);
		} else {
			final Intent intent = new Intent();
			if (moduleType.equalsIgnoreCase("NewsRootVC")) {
				intent.putExtra("data", "conferenceNews");
			} else if (moduleType.equalsIgnoreCase("NotificationsRootVC")) {
				intent.putExtra("data", "conference");
			} else if (moduleType.equalsIgnoreCase("InfoRootVC")) {
				// Info screens receive "module" = "confModule" in place of a "data" extra.
				intent.putExtra("module", "confModule");
			}
			intent.setAction(moduleActionIntent.trim());
			intent.putExtra("backButtonTitle", "More");
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LOGIN_REQUEST == requestCode) {
			if (data != null) {
				Intent navigate = LoginScreen.getNextIntent(data, "conferenceNews", "conference");
				if (navigate != null) {
					// Clears any activities above an existing copy of the target instead of
					// stacking a new one, and keeps the "More" back title as a direct tap does.
					navigate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					navigate.putExtra("backButtonTitle", "More");
					startActivity(navigate);
				}
			}
		}
		// The superclass still receives every result after the login case is handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
