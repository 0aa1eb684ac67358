/*
 * Lists files from FileManager, either every file or the results of a search whose term, opinion
 * and description flag come from the launching intent. init builds the search parameters, shows a
 * loading state, attaches an adapter over the inherited objects vector and starts a SearchTask.
 * The task queries FileManager off the UI thread, then fills objects, refreshes the adapter and
 * writes the result count. Tapping a row stores that file as FileManager's selected file and opens
 * the details screen, and the selection is cleared when that screen returns. onDestroy empties the
 * list, resets FileManager's search data and cancels a running task.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class FileListScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {
	private SearchTask searchTask;
	private final int FILE_DETAILS_REQUEST_CODE = 1;
	
	@Override
	public void init() {
		Intent intent_files = getIntent();
		
		// Stays null when Show_All is true, which sends doInBackground to getAllFiles. Slot 2
		// holds the description flag as the text "true" or "false" because the task takes String
		// arrays only.
		String[] searchParameter = null;
		if(!intent_files.getBooleanExtra("Show_All", false)) {
			searchParameter = new String[3];
			searchParameter[0] = intent_files.getStringExtra("search");
			searchParameter[1] = intent_files.getStringExtra("opinion");
			if(intent_files.getBooleanExtra("searchInDesc", false))
				searchParameter[2] = "true";
			else
				searchParameter[2] = "false";
		}
		
		Button backBtn = (Button)findViewById(R.id.list_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Zero means the meta-data named no entry layout, and it is passed to the adapter
		// unchanged.
		int layoutEntryresID = 0;
        if(!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
            layoutEntryresID = (Integer)metaData.get("adapter-entry-resId");
        }
		((TextView)findViewById(R.id.searchResultCount)).setText("Loading Files...");
		((ProgressBar)findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		// The adapter wraps this same vector, so onPostExecute only has to clear it, refill it and
		// notify the adapter for the rows to change.
		objects = new Vector<Object>();
		SimpleListAdapter adapter = new SimpleListAdapter(this, objects, "", layoutEntryresID);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
        ViewHighlightController.enableHighlightForList(getListView(), 
                R.id.roster_entry_border);
		// Wrapping in String[][] passes the array as one vararg element even when it is null, so
		// doInBackground sees params[0] == null rather than params itself being null.
		searchTask = (SearchTask) new SearchTask().execute(new String[][]{searchParameter});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long arg3) {

        // Relies on each row view's tag being the DataItem it shows.
        DataItem dataItem = (DataItem)v.getTag();
		showFileDetails(dataItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		objects.clear();
		FileManager.getInstance().resetSearchData();
		// cancel(true) may interrupt the background search, and a cancelled AsyncTask does not run
		// onPostExecute, so it never touches the cleared list.
		if (null != searchTask && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
	}
	
	private class SearchTask extends AsyncTask<String[], Void, Vector<DataItem>>{

		@Override
		protected Vector<DataItem> doInBackground(String[]... params) {
			Vector<DataItem> returnData;
			if(params != null && params[0] != null) {
				//search
				if(params[0][2].equalsIgnoreCase("true"))
					returnData = FileManager.getInstance().searchFiles(params[0][0], params[0][1], true);
				else
					returnData = FileManager.getInstance().searchFiles(params[0][0], params[0][1], false);

			} else {
				returnData = FileManager.getInstance().getAllFiles();
			}
			return returnData;
		}
		
		@Override
		protected void onPostExecute(Vector<DataItem> result) {
			super.onPostExecute(result);
			// For example, one file gives "Found 1 Result", three give "Found 3 Results", and a
			// null or empty vector gives "No Results Found".
			if (null != result && result.size() > 0) {
				if (result.size() == 1) {
					((TextView) findViewById(R.id.searchResultCount)).setText("Found " + result.size() + " Result");
				} else {
					((TextView) findViewById(R.id.searchResultCount)).setText("Found " + result.size() + " Results");
				}
			} else {
				((TextView) findViewById(R.id.searchResultCount)).setText("No Results Found");
			}
			((ProgressBar) findViewById(R.id.progress)).setVisibility(View.INVISIBLE);
			// A null result keeps whatever the list showed before, while an empty vector still
			// clears it.
			if (null != result) {
				objects.clear();
				objects.addAll(result);
				((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
			}
		}
		
	}
	
	private void showFileDetails(DataItem file) {
		// The details intent carries no extras, so the chosen file reaches it only through the
		// FileManager singleton.
		FileManager.getInstance().setSelectedFile(file);
		Intent intent_navigation = new Intent();
		intent_navigation.setAction(DubIntents.getDubIntent("DescriptionRootVC"));
		startActivityForResult(intent_navigation, FILE_DETAILS_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is ignored, so any return from the details screen clears the selection.
		if(requestCode == FILE_DETAILS_REQUEST_CODE) {
			FileManager.getInstance().setSelectedFile(null);
		} 
	}

}
