/*
 * Shows the conference module's sub-modules as a grid of tappable icon tiles, with a notification
 * banner above it that shows a count of new items. init finds the views and applies optional
 * progress-dialog resource ids from metaData. It then asks ConferenceNotificationManager for
 * notifications, whose answer comes back later through handleResponse, and renders the grid from
 * the "conferencemodule" entry of the application config. The grid size comes from the module's
 * "layout" string via the nested Layout enum. Tiles are filled from the sub-module map in key
 * order "0", "1" and so on. A tap resolves an intent action from the tile's type, and private
 * modules go through the login screen first when credentials are not valid.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNotificationManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.LoginScreen;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Map;

public class Conference extends ActivityScreen {

	private static final String TAG = "CONFERENCE SCREEN, ";
	private LoginManager loginManager;
	private Map<String, Module> modules;
	/**
	 * Request code for the login screen opened by private tiles; onActivityResult only reacts to
	 * this code.
	 */
	private static final int LOGIN_REQUEST = 1;
	private Button btnBack = null;
	private TableLayout tableLayout;
	/**
	 * Grid size from the Layout chosen in renderHomeScreenIcons, for example 2 rows and 3 columns
	 * for layout "6".
	 */
	private int row, column;
	/**
	 * Defaults that init replaces when metaData carries the matching resource-id keys.
	 */
	private int defaultProgressDialogMsgId = R.string.please_wait;
	private int defaultProgressDialogTitleId = R.string.loading;
	private RelativeLayout notification_border = null;
	private ProgressBar progressBar = null;
	private Handler handler = null;
	/**
	 * Count shown in the banner label; handleResponse refreshes it from the manager's stored list.
	 */
	private int notifications = 0;
	private ConferenceNotificationManager notificationManager = null;
	private TextView lblNotificationCount = null;

	@Override
	public void init() {
		loginManager = LoginManager.getInstance();
		notificationManager = ConferenceNotificationManager.getInstance();
		notification_border = (RelativeLayout) findViewById(R.id.notification_border);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tableLayout = (TableLayout) findViewById(R.id.modulesTable);
		btnBack = (Button) findViewById(R.id.backButton);
		lblNotificationCount = (TextView) findViewById(R.id.notificationNo);
		// Bound to the looper of the thread that runs init; handleResponse posts through it so the
		// label is changed on that thread rather than on the caller's.
		handler = new Handler();
		// handling Back button click
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the keys that are present override the defaults, and their values are cast to
		// Integer.
		if (!metaData.isEmpty()) {
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				Integer dialogMsgId = (Integer) metaData.get("show-progress-dialog-msg-resId");
				defaultProgressDialogMsgId = dialogMsgId;
			}
			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				Integer dialogTitleId = (Integer) metaData.get("show-progress-dialog-title-resId");
				defaultProgressDialogTitleId = dialogTitleId;
			}
		}
		// Shown until render finishes; render hides it even when the config has no conference
		// module.
		showLoading(true);
		notification_border.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DubIntents.getDubIntent("NotificationVC"));
				// If the notification screen is already in the task, the activities above it are
				// cleared and it is brought forward instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("data", "conference");
				startActivity(intent);
			}
		});
		// Passes this screen as the receiver, so the result arrives through handleResponse.
		notificationManager.getNotifications(false, this);

		Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
		render(config);
	}

	@Override
	public void handleResponse(final Object response) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Any response that is an error or carries error text falls through to the else
				// branch, and only error text "notifications" (in any case) refreshes the banner;
				// for example, 3 stored notifications give "( 3 New ) ".
				if (!((Response) response).isError() && ((Response) response).getErrorText() == null) {
					((Response) response).getPayload();
				} else if ("notifications".equalsIgnoreCase(((Response) response).getErrorText())) {
					notifications = notificationManager.getNotifications().size();
					lblNotificationCount.setText("( " + notifications + " New ) ");

				}
			}
		};
		handler.post(r);
	}

	/**
	 * Input that is not a Map skips rendering, but the progress bar is still hidden.
	 */
	private void render(Object object) {
		if (object != null && object instanceof Map) {
			renderHomeScreenIcons((Map) object);
		}
		showLoading(false);

	}

	private void renderHomeScreenIcons(Map<String, Module> config) {
		if (config != null) {
			Module conferenceModule = config.get("conferencemodule");
			if (conferenceModule != null) {
				modules = conferenceModule.getModules();
				// A missing "layout" value defaults to "9", which gives 3 rows and 3 columns;
				// getLayout only knows "4", "6" and "9".
				Layout layout = Layout.getLayout(conferenceModule.getString("layout", "9"));
				row = layout.getRows();
				column = layout.getColumns();
				renderIconTable(tableLayout, row, column, config);

			}
		}
	}

	private void renderIconTable(TableLayout tblLayout, int row, int column, Map<String, Module> config) {
		// Clears earlier tiles so that a second render does not add duplicates.
		tableLayout.removeAllViews();
		int count = 0;
		for (int start = 0; start < row; start++) {
			TableRow tableRow = new TableRow(getBaseContext());
			for (int startR = 0; startR < column; startR++) {
				// count runs over every cell, so only the first row*column modules appear. With 7
				// modules in a 3x3 grid, the rows hold keys 0-2, 3-5 and 6, and the last row is
				// left short. With 12 modules, keys 9-11 are not shown.
				if (modules.size() > count) {
					// Modules are looked up by their position as a decimal string, so the map's
					// keys must be "0", "1" and so on.
					Module module = modules.get(Integer.toString(count++));
					LinearLayout module_icon = getTableIconLayout(module);
					// Tiles are added without gaps, so startR always equals the row's current
					// child count.
					tableRow.addView(module_icon, startR);
				}
			}
			tableLayout.addView(tableRow);
		}
		ViewHighlightController.enableHighlight(notification_border);
	}

	private LinearLayout getTableIconLayout(final Module module) {
		LayoutInflater l = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final Context context = ApplicationContextManager.getInstance().getApplicationContext();
		// Inflated with no parent; the layout must have the icon ImageView as child 0 and the
		// title TextView as child 1.
		LinearLayout module_icon = (LinearLayout) l.inflate(R.layout.module_icon, null);
		module_icon.setFocusable(true);
		final ImageView imageView = (ImageView) module_icon.getChildAt(0);
		TextView textView = (TextView) module_icon.getChildAt(1);
		String iconName = module.getString("icon", "icon_info");
		// metaData can remap a module's icon name to another drawable name.
		if (metaData.containsKey(iconName)) {
			iconName = (String) metaData.get(iconName);
		}
		// The pressed or focused image is the drawable named "<icon>_on"; getIdentifier returns 0
		// when no drawable has that name.
		String iconNameOn = iconName + "_on";
		final int iconResourceId = getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		final int iconResourceOnId = getResources().getIdentifier(iconNameOn, "drawable", context.getPackageName());
		imageView.setImageResource(iconResourceId);
		textView.setText(module.getString("title", "default"));
		module_icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events show the "_on" image; up, cancel and any other action
				// restore the normal one.
				if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction()) {
					imageView.setImageResource(iconResourceOnId);
				} else {
					imageView.setImageResource(iconResourceId);
				}
				// Returning false leaves the event unconsumed, so click handling still runs and
				// onClick fires.
				return false;
			}
		});
		module_icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView.setImageResource(iconResourceOnId);
				} else {
					imageView.setImageResource(iconResourceId);
				}
			}
		});
		module_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String moduleType = module.getString("type", "");
				boolean isPrivateModule = module.getBoolean("private", false);
				String moduleActionIntent = DubIntents.getDubIntent(moduleType);
				// A metaData entry keyed by the module type replaces the action from DubIntents.
				if (metaData.containsKey(moduleType)) {
					moduleActionIntent = (String) metaData.get(moduleType);
				}
				// With no action resolved, the tap does nothing.
				if (moduleActionIntent == null || moduleActionIntent.length() == 0) {
					return;
				}
				if (isPrivateModule && !loginManager.isValidCredentials()) {
					Intent navigationIntent = new Intent();
					navigationIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
					// The target action travels with the login request so that onActivityResult
					// can open it once login succeeds.
					navigationIntent.putExtra("nextActivityAction", moduleActionIntent.trim());
					startActivityForResult(navigationIntent, LOGIN_REQUEST);
				} else {
					final Intent intent = new Intent();
					// NewsScreen and NotificationsScreen pick the conference's feed by "data".
					if (moduleType.equalsIgnoreCase("NewsRootVC")) {
						intent.putExtra("data", "conferenceNews");
					} else if (moduleType.equalsIgnoreCase("NotificationsRootVC")) {
						intent.putExtra("data", "conference");
					}
					intent.setAction(moduleActionIntent.trim());
					startActivity(intent);
				}
			}
		});
		return module_icon;
	}

	/**
	 * On a successful login the action passed through the login screen is opened, with the extras
	 * a tap on its tile adds.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined; LoginScreen.getNextIntent builds the next intent from the
		// returned data alone.
		if (LOGIN_REQUEST == requestCode) {
			if (data != null) {
				Intent navigationIntent = LoginScreen.getNextIntent(data, "conferenceNews", "conference");
				if (navigationIntent != null) {
					startActivity(navigationIntent);
				}
			}
		}
	}

	private void showLoading(boolean show) {
		if (!show)
			progressBar.setVisibility(View.GONE);
		else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a layout code string to grid dimensions; toString returns the code that getLayout
	 * matches against.
	 */
	private enum Layout {
		Layout4("4", 2, 2), Layout6("6", 2, 3), Layout9("9", 3, 3);

		private final String layout;
		private final int rows;
		private final int columns;

		private Layout(String layout, int rows, int columns) {
			this.layout = layout;
			this.rows = rows;
			this.columns = columns;
		}

		public int getRows() {
			return rows;
		}

		public int getColumns() {
			return columns;
		}

		@Override
		public String toString() {
			return layout;
		}

		/**
		 * Linear, case-sensitive match on the code; any other string yields null.
		 */
		public static Layout getLayout(String layout) {

			for (Layout l : Layout.values()) {
				if (layout.equals(l.toString())) {
					return l;
				}
			}
			return null;
		}
	}

}
