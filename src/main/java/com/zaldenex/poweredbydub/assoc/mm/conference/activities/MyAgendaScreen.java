/*
 * Lists agenda entries from SessionsManager and opens a detail screen for the tapped one. Data
 * arrives two ways: onStart copies any agendas the manager already holds into the shared objects
 * list, and handleResponse receives results the manager delivers after a refresh. The screen
 * registers with the manager under the key "myagenda" in init and again in onResume, stops UI
 * updates in onStop, and unregisters in onDestroy. Both data paths end in render, which hides the
 * progress bar and refreshes the adapter.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class MyAgendaScreen extends ActivityListScreen implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "MY AGENDA SCREEN, ";
	/* UI Controls */
	private Button btnBack = null;

	/** Model Data holding object */
	private SessionsManager sessionManager = null;
	private LoginManager loginManager = null;

	/** Adapter to bind data to UI Controls */
	private SimpleListAdapter listAdapter = null;

	/** Handler used to post responses onto the UI thread */
	private Handler handler = null;

	/**
	 * Row layout resource for the adapter, read from the metaData entry "adapter-entry-resId"; it
	 * stays 0 when that key is absent.
	 */
	private int layoutEntryresID = 0;

	private TextView emptyText = null;

	@Override
	public void init() {

		/**
		 * Initialize the UI thread handler
		 */
		handler = new Handler();

		/** Initializing sessions manager */
		sessionManager = SessionsManager.getInstance();

		loginManager = LoginManager.getInstance();

		sessionManager.registerListener(MyAgendaScreen.this, "myagenda");
		/* Acquire Output UI Controls from XML Layout */
		btnBack = (Button) findViewById(R.id.backButton);

		/* On back button clicked */
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Calling finish func */
				finish();
			}
		});

		/**
		 * Extract associated objects from the metadata to load list items
		 * accordingly
		 */
		if ((!metaData.isEmpty())
				&& (metaData.containsKey("adapter-entry-resId"))) {
			layoutEntryresID = (Integer) metaData.get("adapter-entry-resId");
		}

		/* Creating Adapter to bind data to view */
		listAdapter = new SimpleListAdapter(this, objects, "", layoutEntryresID);

		/* Connecting Adapter with resource */
		getListView().setAdapter(listAdapter);

		// The list layout must supply an empty view that is a TextView; it shows the loading,
		// error or no-result text whenever objects is empty.
		emptyText = (TextView) getListView().getEmptyView();
		emptyText.setText("Loading...");
		
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Vector<Object> agendas =  this.sessionManager.getAgendas(); 
		// A null vector means the manager holds nothing yet, so the list keeps its loading text
		// until handleResponse runs.
		if(agendas!=null){
			objects.clear();
			objects.addAll(agendas);
			render();
		}
	}
	
	@Override
	protected void onStop() {
		this.sessionManager.stopUiUpdates();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		this.sessionManager.unregisterListener("myagenda");
		super.onDestroy();
	}
	
	@Override
	public void handleResponse(final Object response) {
		// Updates are posted through the handler created in init so they run on the UI thread.
		// objects is cleared first in every case, so an error or null response leaves the empty
		// view showing its message. For example, error code 404 shows "Unable to process request
		// at this time : 404", while 999 shows the unresolved-host text.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				objects.clear();
				if (response instanceof Vector) {
					objects.addAll((Vector) response);
					emptyText.setVisibility(View.GONE);
				} else if (response instanceof Response) {
					String msg = null;
					if (((Response) response).getErrorCode() == 999){
						msg = "Host is unresolved";
					}else{
						msg  = "Unable to process request at this time : "+((Response) response).getErrorCode();
					}
					emptyText.setText(msg);
				} else if(response == null) {
					emptyText.setText("No results found.");
				}
				render();
			}
		};
		handler.post(r);
	}

	private void render() {
		/** Hide in case it was shown. */
		showProgress(false);

		listAdapter.notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int resId = R.menu.common_menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(resId, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item triggers a refresh: the list is emptied and the loading text shown at
		// once, and the new agendas come back later through handleResponse.
		objects.clear();
		listAdapter.notifyDataSetChanged();
		showProgress(true);
		emptyText.setText("Loading...");
		sessionManager.refreshAgendas();

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
		// The row view's tag is handed to the manager as the selected agenda; SessionDetailScreen
		// reads it back through getSelectedAgenda because the screen extra is "agendas".
		sessionManager.setSelectedAgenda(view.getTag()); 
		Intent navigateToDetail = new Intent();
		navigateToDetail.setAction(DubIntents.getDubIntent("SessionDetailRootVC"));
		navigateToDetail.putExtra("screen","agendas");
		navigateToDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(navigateToDetail);

	}
	
	
	@Override
    protected void onResume() {
		super.onResume();
		this.sessionManager.registerListener(MyAgendaScreen.this, "myagenda");
	}
	
	
	private void showProgress(boolean visibility) {
		if (visibility) {
			ConferenceTabScreen.showProgressBar(visibility);
		} else {
			ConferenceTabScreen.showProgressBar(visibility);
		}
	}
}
