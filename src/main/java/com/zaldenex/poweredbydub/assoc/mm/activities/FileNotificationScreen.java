/*
 * Shows file notifications from FileNotificationManager and deletes each notification once the
 * user has opened it. init binds an adapter to the inherited objects vector and starts
 * GetNotificationsTask, which loads the notifications off the UI thread and fills the list.
 * Tapping a row stores the notification as the manager's selected item and opens the details
 * screen. When that screen returns, DeleteNotificationTask deletes the selected notification,
 * clears the selection and removes it from the list. Both tasks are cancelled in onPause.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.FileNotificationManager;
import com.zaldenex.poweredbydub.assoc.mm.model.FileNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class FileNotificationScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {
	
	private GetNotificationsTask getNotificationsTask;
	private DeleteNotificationTask deleteNotificationTask;
	private static final int FILE_DETAILS_REQUEST_CODE = 1;
	
	/**
	 * Runs after the first load and after each delete. It reapplies the highlight and focus
	 * highlight to the list, then tells the adapter its backing vector changed.
	 */
	private void render() {
        ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
        ViewHighlightController.enableFocusHighlightForList(getListView(), R.id.roster_entry_border);
		
		((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void init() {	        
        int layoutEntryresID = 0;
        if(!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
            layoutEntryresID = (Integer)metaData.get("adapter-entry-resId");
        }
		
		// The adapter shows the inherited objects vector directly, so later changes to objects
		// become visible through render().
		SimpleListAdapter adapter = new SimpleListAdapter(this, objects, null, layoutEntryresID);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);		
		
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		
		// The (Void)null cast hands execute a single null element instead of a null varargs array.
		getNotificationsTask = (GetNotificationsTask)	new GetNotificationsTask().execute((Void)null);
	}

	@Override
	protected void onPause() {
		// These tasks are cancelled on pause, not only on destroy. A cancelled task skips
		// onPostExecute, so results that arrive after the screen is left don't change the list.
		super.onPause();
		if(getNotificationsTask != null && !getNotificationsTask.isCancelled())
			getNotificationsTask.cancel(true);
		if(deleteNotificationTask != null && !deleteNotificationTask.isCancelled())
			deleteNotificationTask.cancel(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		showFileDetails((FileNotificationDataItem)(arg1.getTag()));
	}
	
	private void showFileDetails(FileNotificationDataItem notification) {
		FileNotificationManager.getInstance().setSelectedDataItem(notification);
		Intent intent_navigation = new Intent();
		intent_navigation.setAction(DubIntents.getDubIntent("DescriptionRootVC"));
		// Complete_File is the only extra this details intent carries, and the notification itself
		// travels through the manager's selected item.
		intent_navigation.putExtra("Complete_File", true);
		startActivityForResult(intent_navigation, FILE_DETAILS_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the details screen, whatever its resultCode, starts the delete, so
		// opening a notification uses it up.
		if(requestCode == FILE_DETAILS_REQUEST_CODE) {
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			deleteNotificationTask = (DeleteNotificationTask) new DeleteNotificationTask().execute((Void)null);
		} 
	}
	
	private class GetNotificationsTask extends AsyncTask<Void, Void, Vector<FileNotificationDataItem>> {
		@Override
		protected Vector<FileNotificationDataItem> doInBackground(Void... params) {
			return FileNotificationManager.getInstance().getNotifications();
		}
		
		@Override
		protected void onPostExecute(Vector<FileNotificationDataItem> result) {
			super.onPostExecute(result);
			findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			if(result != null) {
				objects.clear();
				objects.addAll(result);
				render();
			}
		}
	}
	
	
	private class DeleteNotificationTask extends AsyncTask<Void, Void, FileNotificationDataItem> {

		@Override
		protected FileNotificationDataItem doInBackground(Void... params) {
			// With no selection nothing is deleted. Clearing the selection afterwards means a
			// second run deletes nothing. The deleted one leaves the list in onPostExecute, on
			// the UI thread that lays the list out.
			FileNotificationDataItem deleted = FileNotificationManager.getInstance().getSelectedDataItem();
			if(FileNotificationManager.getInstance().getSelectedDataItem() != null) {
				FileNotificationManager.getInstance().getSelectedDataItem().deleteNotification();
				FileNotificationManager.getInstance().setSelectedDataItem(null);
			}
			return deleted;
		}
		
		@Override
		protected void onPostExecute(FileNotificationDataItem result) {
			super.onPostExecute(result);
			findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			// The size and contains checks let a null result, or one already gone from the list,
			// skip the removal. render() still refreshes the list.
			if(objects != null && objects.size() > 0 && objects.contains(result))
				objects.remove(result);
			render();
		}
		
	}

}
