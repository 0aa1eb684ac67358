/*
 * Shows a list of categories so the user can pick one, and records the choice in the shared
 * CategoryManager singleton. init binds the inherited objects vector to a SimpleListAdapter, shows
 * a loading state and starts GetCategoriesTask. When the task finishes, it fills that vector on
 * the UI thread and scrolls to the category already selected. A tap stores the category, or clears
 * it, then closes the screen with a result code.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.manager.CategoryManager;
import com.zaldenex.poweredbydub.assoc.mm.model.CategoryDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class CategoryList extends ActivityListScreen implements AdapterView.OnItemClickListener {
    
	private GetCategoriesTask getCategoriesTask;
	
	@Override
	public void init() {
		Button backBtn = (Button)findViewById(R.id.cat_back);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		// Stays 0 when metaData is empty or has no "adapter-entry-resId" entry; that value is
		// passed on to SimpleListAdapter as is.
		int layoutEntryresID = 0;
		
		if (metaData.isEmpty() == false) {
			if (metaData.containsKey("adapter-entry-resId")) {
				Integer reId = (Integer)metaData.get("adapter-entry-resId"); 
				layoutEntryresID = reId.intValue();
			}
		}		

		// The adapter keeps this same vector, so the task can later add to it and then call
		// notifyDataSetChanged instead of building a new adapter.
		objects = new Vector<>();

		//create an adapter to bind the objects to the list view
		SimpleListAdapter adapter = new SimpleListAdapter(this, objects, "", layoutEntryresID);

		getListView().setAdapter(adapter);		
		getListView().setOnItemClickListener(this);
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
		
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView)getListView().getEmptyView()).setText("Loading Categories...");
        // The task is kept in a field so onDestroy can cancel it if the screen closes while
        // loading.
        getCategoriesTask = (GetCategoriesTask) new GetCategoriesTask().execute(new Void[]{null});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		CategoryDataItem dataItem = (CategoryDataItem) v.getTag();
		
		// Whether the item counts as selected after this call decides the branch below, so one tap
		// can either pick a category or clear it.
		dataItem.setSelected(dataItem.getInt("_id"));

		((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();

		if (dataItem.isSelected()) {
			CategoryManager.getInstance().setSelectedCategory(dataItem);
			setResult(Activity.RESULT_OK);
		} else {
			CategoryManager.getInstance().setSelectedCategory(null);
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the background fetch, and a cancelled AsyncTask skips
		// onPostExecute, so it never touches views of a destroyed activity.
		if (getCategoriesTask != null && getCategoriesTask.isCancelled() == false){
			getCategoriesTask.cancel(true);
		}
		super.onDestroy();
	}
	
    private class GetCategoriesTask extends AsyncTask<Void, Void, Vector<DataItem>> {
	    	
		@Override
		protected Vector<DataItem> doInBackground(Void... params) {
	    	return CategoryManager.getInstance().getCategories();
	    }
	    
		@Override
	    protected void onPostExecute(Vector<DataItem> result) {
			super.onPostExecute(result);
			
			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
			((TextView)CategoryList.this.getListView().getEmptyView()).setText("No results found");			
			
			// On a null result the list stays empty and the empty view shows "No results found".
			if (result != null) {
		    	objects.addAll(result);
		    	((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();

				DataItem selectedDataItem = CategoryManager.getInstance().getSelectedCategory();
		    	//if a category is selected, scroll to its position
		    	if ( selectedDataItem != null && objects.contains(selectedDataItem) ) {
		    		int position = objects.indexOf(selectedDataItem);
		    		getListView().setSelection(position);
		    	}
			}
	    }
	    
  	}

}
