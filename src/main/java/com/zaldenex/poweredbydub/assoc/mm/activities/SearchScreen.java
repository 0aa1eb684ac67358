/*
 * Collects search text, opinion text, a search-in-description checkbox and a category chosen on a
 * separate screen, then opens the file list through the "FilesRootVC" action intent. It also shows
 * a notification badge: GetNotificationCountTask counts in the background on each onStart and
 * whenever NotificationObserver sees a change under FileData.Notification.CONTENT_URI. The
 * category choice lives in the CategoryManager singleton, so resetScreen clears it there as well
 * as in the views, and onDestroy resets it so it does not outlast the screen.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.CategoryManager;
import com.zaldenex.poweredbydub.assoc.manager.FileNotificationManager;
import com.zaldenex.poweredbydub.assoc.mm.model.CategoryDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.FileNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

/***
 * Allows you to enter filters for your results, 
 * either [search,opinion] text, or category selection.
 */
public class SearchScreen extends ActivityScreen {
	/**
	 * Request codes that tell results apart in onActivityResult; only the category result is
	 * handled.
	 */
	private static final int CATEGORY_REQUEST_CODE = 1;
	private static final int SHOW_NOTIFICATIONS_REQUEST_CODE = 2;
	private GetNotificationCountTask getNotificationCountTask;
	private NotificationObserver notificationObserver;

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) stops a pending count, so onPostExecute does not run and badge views are
		// not touched while the screen is paused.
		if (getNotificationCountTask != null
				&& !getNotificationCountTask.isCancelled()) {
			getNotificationCountTask.cancel(true);
		}
	}

	@Override
	public void init() {
		View cat_layout = findViewById(R.id.categoryWrapper);
		View notificationBorder = findViewById(R.id.notification_border);
		View btnSearch = findViewById(R.id.searchBtn);
		View btnClear = findViewById(R.id.resetBtn);
		View infoIcon = findViewById(R.id.infoIcon);
		View mainIcon = findViewById(R.id.brandLogo);
		mainIcon.requestFocus();
		infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchScreen.this, InfoScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetScreen();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ViewHighlightController.enableHighlight(notificationBorder);
		notificationBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showNotifications();

			}
		});

		ViewHighlightController.enableHighlight(cat_layout);
		cat_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCategory();
			}
		});

		// The observer's Handler is bound to the looper of the thread running init. It is handed
		// to FileNotificationManager, and onStart registers whatever the manager returns.
		FileNotificationManager.getInstance().setObserver(
				notificationObserver = new NotificationObserver(new Handler()));

	}

	@Override
	protected void onStart() {
		super.onStart();
		getNotificationCountTask = (GetNotificationCountTask) new GetNotificationCountTask()
				.execute((Void) null);

		// notifyForDescendants is true, so changes to any URI under the notification URI also
		// trigger a recount; onStop unregisters notificationObserver, the object passed to
		// setObserver in init.
		getContentResolver().registerContentObserver(
				FileData.Notification.CONTENT_URI, true,
				FileNotificationManager.getInstance().getObserver());

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (notificationObserver != null) {
			getContentResolver().unregisterContentObserver(notificationObserver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On RESULT_OK the selection is read from CategoryManager, not from the result intent; a
		// cancel only resets the label and leaves any stored selection in place.
		if (requestCode == CATEGORY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				CategoryDataItem dataItem = (CategoryDataItem) CategoryManager
						.getInstance().getSelectedCategory();
				if (dataItem != null)
					((TextView) findViewById(R.id.category))
							.setText(dataItem.getCatgoryName());

			} else if (resultCode == RESULT_CANCELED) {
				((TextView) findViewById(R.id.category))
						.setText("Select Category");
			}
		}

	}

	/**
	 * Handles the search of the files according to the various filters
	 */
	private void search() {
		String searchTxt = ((EditText) findViewById(R.id.searchBox)).getText()
				.toString();
		String opinionTxt = ((EditText) findViewById(R.id.opinionBox))
				.getText().toString();

		// When both texts are empty by AndroidUtils.isEmpty and no category is selected, the
		// unfiltered list is shown instead of a search.
		if (AndroidUtils.isEmpty(searchTxt)
				&& AndroidUtils.isEmpty(opinionTxt)
				&& CategoryManager.getInstance().getSelectedCategory() == null) {
			showAllFiles();
		} else {
			Intent intent_navigation = new Intent();
			intent_navigation
					.setAction(DubIntents.getDubIntent("FilesRootVC"));
			intent_navigation.putExtra("search", searchTxt);
			intent_navigation.putExtra("opinion", opinionTxt);
			// searchInDesc is always sent, true or false, following the checkbox.
			if (((CheckBox) findViewById(R.id.searchOption)).isChecked()) {
				intent_navigation.putExtra("searchInDesc", true);
			} else {
				intent_navigation.putExtra("searchInDesc", false);
			}
			startActivity(intent_navigation);
		}
	}

	private void showAllFiles() {
		Intent intent_navigation = new Intent();
		intent_navigation.setAction(DubIntents.getDubIntent("FilesRootVC"));
		intent_navigation.putExtra("Show_All", true);
		startActivity(intent_navigation);
	}

	/**
	 * Method to select a category
	 */
	private void selectCategory() {
		Intent navigationIntent = new Intent();
		navigationIntent.setAction(DubIntents.getDubIntent("CategoryRootVC"));
		navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(navigationIntent, CATEGORY_REQUEST_CODE);
	}

	private void showNotifications() {
		Intent navigationIntent = new Intent();
		navigationIntent.setAction(DubIntents
				.getDubIntent("FileNotificationScreenRootVC"));

		navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(navigationIntent,
				SHOW_NOTIFICATIONS_REQUEST_CODE);
	}

	/**
	 * Reset fields in the screen
	 */
	private void resetScreen() {

		// The held category item is marked with -1 before the manager's selection is set to null.
		if (CategoryManager.getInstance().getSelectedCategory() != null) {
			((CategoryDataItem) CategoryManager.getInstance()
					.getSelectedCategory()).setSelected(-1);
			CategoryManager.getInstance().setSelectedCategory(null);
		}

		((TextView) findViewById(R.id.category)).setText("Select Category");

		((EditText) findViewById(R.id.searchBox)).setText("");
		((EditText) findViewById(R.id.opinionBox)).setText("");
		((CheckBox) findViewById(R.id.searchOption)).setChecked(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resetScreen();
	}

	// ///////////////////////////NOTIFICATIONS///////////////////////////
	
	private class GetNotificationCountTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... unused) {

			return FileNotificationDataItem.getNotificationCount();
		}

		@Override
		protected void onPostExecute(final Integer count) {
			super.onPostExecute(count);

			// A count of -1 or 0 hides the badge; any other count shows the alert icon and the
			// text "Notification" rather than the number.
			if (count == -1 || count == 0) {
				findViewById(R.id.iconalert).setVisibility(View.INVISIBLE);
				findViewById(R.id.notificationNo).setVisibility(
						View.INVISIBLE);
			} else {
				findViewById(R.id.iconalert).setVisibility(View.VISIBLE);
				TextView notificationCount = ((TextView) SearchScreen.this
						.findViewById(R.id.notificationNo));
				notificationCount.setText("Notification");
				notificationCount.invalidate();
				notificationCount.setVisibility(View.VISIBLE);

			}

		}
	}
	
	/**
	 * Each onChange starts a fresh count task and stores it in getNotificationCountTask, so
	 * onPause cancels the latest one.
	 */
	public class NotificationObserver extends ContentObserver {
		private NotificationObserver(Handler handler) {

			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {

			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			getNotificationCountTask = (GetNotificationCountTask) new GetNotificationCountTask()
					.execute((Void) null);
		}

	}

}
