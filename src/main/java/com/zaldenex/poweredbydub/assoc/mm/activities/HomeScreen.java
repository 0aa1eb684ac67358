/*
 * Builds the app's home screen: a grid of module icons, a login/logout button, a notification bar
 * and an optional sponsor link, all driven by a configuration map of Module objects. If the shared
 * configuration is already held by ApplicationContextManager, init renders it at once; otherwise
 * it shows a progress dialog and asks the association manager for it, and handleResponse parses
 * the reply, stores it and renders. Rendering sets the row and column fields that later
 * notification refreshes reuse to rebuild the icon table. The isNotificationRendered flag decides
 * whether notifications are fetched again on restart, and settings results can reset user data or
 * send the user back to association selection.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.AssocManager;
import com.zaldenex.poweredbydub.assoc.manager.DirectorySearchManager;
import com.zaldenex.poweredbydub.assoc.manager.DiscussionManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.manager.NotificationsManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.assoc.parsers.ConfigParser;
import com.zaldenex.poweredbydub.assoc.widgets.CustomAlertDialog;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("unused")
public class HomeScreen extends ActivityScreen {

	/**
	 * Rebuilt from scratch by renderIconTable on every render or notification refresh.
	 */
	private TableLayout tableLayout;
	private TextView brandName;
	private Button loginButton;
	private LoginManager loginManager;
	private static final int SETTINGS_REQUEST = 0;
	private static final int LOGIN_REQUEST = 1;
	/**
	 * Set from the "loginmodule" entry; when it is absent the login button and notification bar
	 * are hidden.
	 */
	private Module loginModule;
	private NotificationsManager notificationManager;
	/**
	 * Set true by renderNotification and false by clearNotifications; while true,
	 * loadNotifications and onRestart skip fetching notifications again.
	 */
	private boolean isNotificationRendered = false;
	private View notificationBorder;
	/**
	 * Grid size taken from the home module's layout. It stays 0 until renderHomeScreenIcons runs,
	 * so an earlier renderIconTable call from clearNotifications builds no rows.
	 */
	private int row;
	private int column;
	/**
	 * Modules of the home module keyed by their position as a string ("0", "1", ...), which
	 * renderIconTable relies on.
	 */
	private Map<String, Module> modules;
	private TextView sponsorName;
	/**
	 * Filled from the config in init; renderHomeScreenIcons reads its own local homeModule from
	 * the map it is given instead of this field.
	 */
	Module homeModule = null;
	/**
	 * True for any APPLICATION_TYPE other than "Generic"; it picks the getSelection arguments and
	 * hides the generic brand heading.
	 */
	boolean brandedBool = false;
	private AssocManager assocMgr;
	private String GENERIC = "Generic";
	private String applicationType = "";

	@Override
	public void init() {
		// All setup runs in one try block, so an exception from any step is logged and the
		// remaining steps are skipped.
		try {
			brandName = (TextView) findViewById(R.id.brandname);
			loginButton = (Button) findViewById(R.id.logbutton);
			assocMgr = ApplicationContextManager.getInstance().getAssocManager();
			loginManager = LoginManager.getInstance();
			notificationManager = NotificationsManager.getInstance();
			notificationBorder = findViewById(R.id.notification_border);
			tableLayout = (TableLayout) findViewById(R.id.modulesTable);
			sponsorName = (TextView) findViewById(R.id.sponsorname);
			Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
			if (config instanceof Map<?, ?>) {
				homeModule = config.get("homemodule");
			}

			// A resource string decides branding, for example APPLICATION_TYPE "Generic" leaves
			// brandedBool false.
			applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
			if (!GENERIC.equals(applicationType)) {
				brandedBool = true;
			}

			final HomeScreen screen = this;
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The button's current label decides the action: the login label opens the
					// login screen for a result, and any other label (the logout text set by
					// updateLoginButton) asks for logout confirmation.
					String loginText = getString(R.string.login);
					if (loginText.equals(loginButton.getText())) {
						Intent navigationIntent = new Intent();
						navigationIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
						startActivityForResult(navigationIntent, LOGIN_REQUEST);
					} else {

						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(screen);
						builder.setMessage(getString(R.string.logout_alert_message));
						final Dialog alert = builder.create();
						alert.show();
						// The dialog must be shown before its buttons can be looked up and
						// relabelled.
						Button buttonok = (Button) alert.findViewById(R.id.buttonok);
						buttonok.setText(R.string.yes);
						buttonok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Invalidating credentials first makes updateLoginButton switch
								// the label back to login, and clearNotifications then resets the
								// notification bar.
								loginManager.setValidCredentials(false);
								loginManager.cleanUserCache();
								updateLoginButton();
								alert.cancel();
								clearNotifications();
							}
						});
						Button buttoncancel = (Button) alert.findViewById(R.id.buttoncancel);
						buttoncancel.setText(R.string.no);
						buttoncancel.setVisibility(View.VISIBLE);
						buttoncancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.cancel();
							}
						});

					}
				}

			});

			// A cached non-empty config renders immediately; otherwise the config is fetched and
			// rendered later through handleResponse.
			if (config != null && !config.isEmpty()) {
				render(config);
			} else {
				int defaultDialogTitleResId = R.string.please_wait;
				int defaultDialogMsgResId = R.string.loading;
				// Activity metadata may override the progress dialog's title and message resource
				// ids; otherwise please_wait and loading are used.
				if (metaData.containsKey("show-progress-dialog-title-resId")) {
					Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
					defaultDialogTitleResId = integerValue.intValue();
				}
				if (metaData.containsKey("show-progress-dialog-msg-resId")) {
					Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
					defaultDialogMsgResId = integerValue.intValue();
				}
				showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);

				if (brandedBool) {
					assocMgr.getSelection(true, false, this);
				} else {
					assocMgr.getSelection(false, true, this);
				}

			}

		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();
		}

	}

	/**
	 * Parses the bundled asset plist.xml; any failure to open or parse it is swallowed and null is
	 * returned.
	 */
	public IModel test() {
		IModel rc = null;
		try (InputStream in = getAssets().open("plist.xml")) {
			PlistParser p = new PlistParser();
			rc = p.parse(in);
		} catch (Exception e) {
		}
		return rc;
	}

	@Override
	public void handleResponse(Object object) {

		boolean show_progress = false;

		if (object instanceof Response) {
			Response response = (Response) object;
			if (!response.isError() && response.getErrorText() == null) {
				// A successful reply with no payload is treated as a notification update rather
				// than a config.
				if (response.getPayload() == null) {
					showProgressDialog(show_progress, 0, 0);
					renderNotification();
				} else {
					// A payload that Dictionary.cast cannot convert is ignored, which leaves the
					// progress dialog still showing.
					Dictionary da = Dictionary.cast(response.getPayload());
					if (da != null) {
						ConfigParser p = new ConfigParser();
						Map<String, Module> mConfigs = p.parse(da);
						// The parsed config is stored before rendering so later calls such as
						// loadNotifications and clearNotifications can read it back from
						// ApplicationContextManager.
						ApplicationContextManager.getInstance().setConfig(mConfigs);
						showProgressDialog(show_progress, 0, 0);
						render(mConfigs);
					}
				}
			} else {
				showProgressDialog(show_progress, 0, 0);
				// An error whose text is "notifications" still renders the notification bar; any
				// other error shows an alert, with error code 999 reported as an unresolved host.
				if ("notifications".equalsIgnoreCase(response.getErrorText())) {
					renderNotification();
				} else {
					showAlertDialog((response.getErrorCode() == 999 ? "Host is unresolved" :("Unable to process request at this time : " + response.getErrorCode())));
				}
			}

		}

	}

	@SuppressWarnings("unchecked")
	private void render(Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof Map<?, ?>) {
			Map<String, Module> config = (Map<String, Module>) object;
			renderHomeScreenIcons(config);
		}
	}

	private void renderHomeScreenIcons(Map<String, Module> config) {
		if (config == null) {
			return;
		}

		// Without a login module the notification bar and login button are hidden and
		// notifications are never loaded from here.
		loginModule = config.get("loginmodule");

		if (loginModule == null) {
			findViewById(R.id.bottom_notification_bar).setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
		} else {
			loadNotifications();

			findViewById(R.id.bottom_notification_bar).setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
		}

		Module homeModule = config.get("homemodule");

		if (homeModule != null) {
			// The institute name label is shown unless the home module sets
			// showUniversityNameLabel to false.
			if (homeModule.getBoolean("showUniversityNameLabel", true)) {
				brandName.setText(assocMgr.getPreferredInstituteDisplayName());
			}
		}

		// Branded applications hide the generic brand heading
		if (brandedBool) {
			TextView border_top = (TextView) findViewById(R.id.border_top);
			border_top.setVisibility(View.GONE);
			
			RelativeLayout brandname_container = (RelativeLayout) findViewById(R.id.brandname_container); 
			brandname_container.setVisibility(View.GONE);
			
			ImageView brand_image = (ImageView) findViewById(R.id.brand_image);
			brand_image.setVisibility(View.GONE);
		}

		ImageView brandLogo = (ImageView) findViewById(R.id.brandlogo);
		int defaultBrandLogoResId = R.drawable.brandlogo;
		// A "brandlogo-resId" metadata entry replaces the default brandlogo drawable.
		if (metaData.containsKey("brandlogo-resId")) {
			Integer integerValue = (Integer) metaData.get("brandlogo-resId");
			defaultBrandLogoResId = integerValue.intValue();
		}
		brandLogo.setBackgroundResource(defaultBrandLogoResId);

		// With no home module the brand views are still set up, but no icon grid or sponsor text
		// is drawn.
		if (homeModule == null)
			return;

		// Draw Icons now

		modules = homeModule.getModules();

		// The layout string defaults to "9"; for example "6" maps to Layout6, giving 2 rows and 3
		// columns.
		String layoutStr = homeModule.getString("layout", "9");
		Layout layout = Layout.getLayout(layoutStr);
		row = layout.getRows();
		column = layout.getColumns();
		renderIconTable(tableLayout, row, column, config);
		// populate sponsor link
		String sponsorText = homeModule.getString("sponsorText", null);
		String sponsorLink = homeModule.getString("sponsorLink", null);

		// Sponsor text needs at least two characters; with a link it becomes white clickable text,
		// without one it is plain text.
		if (sponsorText != null && sponsorText.length() > 1) {
			if (sponsorLink != null) {
				SpannableString str = SpannableString.valueOf(sponsorText);
				// Both spans cover the whole text, from 0 to its length.
				str.setSpan(new URLSpan(sponsorLink), 0, sponsorText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sponsorText.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// Appended rather than set, so any text already in the view is kept before the
				// link.
				sponsorName.append(str);
				addLinkMovementMethod(sponsorName);
			} else {
				sponsorName.setText(sponsorText);
			}
		}
	}
	
	/**
	 * Installs LinkMovementMethod so the URLSpan responds to taps, but only when the view has no
	 * link movement method yet and its links are clickable.
	 */
	private static final void addLinkMovementMethod(TextView t) {
		MovementMethod m = t.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod) ) && t.getLinksClickable()) {
			t.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Maps the "layout" string of the home module to a grid size: "4" is 2x2, "6" is 2x3 and "9"
	 * is 3x3.
	 */
	private enum Layout {
		Layout4("4", 2, 2), Layout6("6", 2, 3), Layout9("9", 3, 3);

		private final String layout;
		private final int rows;
		private final int columns;

		Layout(String layout, int rows, int columns) {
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

		public String toString() {
			return layout;
		}

		/**
		 * Compares against each constant's layout string; any other string, including a different
		 * case, returns null.
		 */
		public static Layout getLayout(String layoutStr) {
			for (Layout layout : Layout.values()) {
				if (layoutStr.equals(layout.toString())) {
					return layout;
				}
			}
			return null;
		}
	};

	/**
	 * Fills the table in row-major order, taking modules by index key until modules.size() is
	 * reached. For example a 3x3 layout with 5 modules puts 0 to 2 in the first row, 3 and 4 in
	 * the second and adds an empty third row.
	 */
	private void renderIconTable(TableLayout tableLayout, int row, int column,
			final Map<String, Module> config) {

		tableLayout.removeAllViews();

		int count = 0;

		for (int r = 0; r < row; r++) {

			TableRow tr = new TableRow(this.getBaseContext());
			for (int c = 0; c < column; c++) {

				// count only advances when a module is placed, so it tracks the next index key
				// across all rows.
				if (modules.size() > count) {
					Module module = modules.get(Integer.toString(count++));
					LinearLayout moduleIconView = getTableIconLayout(module);
					tr.addView(moduleIconView, c);

				}

			}
			tableLayout.addView(tr);
		}

		// The notification bar's click handler is re-bound on every rebuild; without valid
		// credentials it opens login with the notifications screen as the next action.
		View notificationBorder = findViewById(R.id.notification_border);
		ViewHighlightController.enableHighlight(notificationBorder);
		notificationBorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!loginManager.isValidCredentials()) {

					Intent loginIntent = new Intent();
					loginIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
					loginIntent.putExtra("nextActivityAction", DubIntents.getDubIntent("NotificationVC"));
					startActivityForResult(loginIntent, LOGIN_REQUEST);
				} else {

					Intent intent = new Intent();
					intent.setAction(DubIntents.getDubIntent("NotificationVC"));
					intent.putExtra("data", "application");

					// Single Activity in a Stack
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Module notiModule = config.get("notificationsmodule");
					if (notiModule != null) {
						// The notification module's url is passed on, defaulting to an empty
						// string.
						intent.putExtra("notificiation_url", notiModule.getString("url", ""));
					}
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Inflates one grid cell from module_icon, which is expected to hold the icon ImageView at
	 * child 0 and the title TextView at child 1.
	 */
	private LinearLayout getTableIconLayout(final Module module) {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		final LinearLayout moduleIconView = (LinearLayout) inflater.inflate(R.layout.module_icon, null);
		moduleIconView.setFocusable(true);

			
		final ImageView imageView = (ImageView) moduleIconView.getChildAt(0);
		TextView textView = (TextView) moduleIconView.getChildAt(1);
		// The icon name defaults to "icon_info" and can be remapped through metadata; the pressed
		// image is the same name with "_on" appended, for example "icon_info_on".
		String iconName = module.getString("icon", "icon_info");
		if (metaData.containsKey(iconName)) {
			iconName = (String) metaData.get(iconName);
		}
		final String iconNameOn = iconName + "_on";
		// getIdentifier returns 0 when no drawable of that name exists in the package.
		final int iconResourceId = getResources().getIdentifier(iconName, "drawable",
				context.getPackageName());
		final int iconResourceOnId = getResources().getIdentifier(iconNameOn, "drawable",
				context.getPackageName());
		imageView.setImageResource(iconResourceId);
		textView.setText(module.getString("title", "default"));

		moduleIconView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down and move show the pressed image, and every other action restores the normal
				// one. Returning false leaves the event unconsumed so the click listener still
				// fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction()) {
					imageView.setImageResource(iconResourceOnId);
				} else {
					imageView.setImageResource(iconResourceId);
				}
				return false;
			}

		});
		moduleIconView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus uses the same pressed image, for keyboard or trackball navigation.
				if (hasFocus) {
					imageView.setImageResource(iconResourceOnId);
				} else {
					imageView.setImageResource(iconResourceId);
				}

			}
		});

		moduleIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String moduleType = module.getString("type", "");
				boolean isDubModule = module.getBoolean("dub", false);
				boolean isPrivateModule = module.getBoolean("private", false);
				// The module type maps to an intent action through DubIntents, and a metadata
				// entry with the same key overrides it.
				String moduleActionIntent = DubIntents.getDubIntent(moduleType);
				if (metaData.containsKey(moduleType)) {
					moduleActionIntent = (String) metaData.get(moduleType);
				}

				// A module whose action resolves to null or empty does nothing when tapped.
				if (moduleActionIntent == null || moduleActionIntent.length() <= 0) {
					return;
				}

				// Private modules that are not flagged "dub" need valid credentials; otherwise
				// login opens with the module's action as the next activity, and ConferenceRootVC
				// is sent to SponserInfoScreenRootVC instead.
				if (isPrivateModule && !isDubModule && !loginManager.isValidCredentials()) {

					Intent navigationIntent = new Intent();
					navigationIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
					if(moduleType.equalsIgnoreCase("ConferenceRootVC")){
						navigationIntent.putExtra("nextActivityAction", DubIntents.getDubIntent("SponserInfoScreenRootVC"));
					}else{
						navigationIntent.putExtra("nextActivityAction", moduleActionIntent.trim());
					}
					startActivityForResult(navigationIntent, LOGIN_REQUEST);
				} else {
					Intent intent = new Intent();

					// Some module types need an extra that tells the target screen which data to
					// show.
					if (moduleType.equalsIgnoreCase("NewsRootVC")) {
						intent.putExtra("data", "applicationNews");
					} else if (moduleType.equalsIgnoreCase("NotificationsRootVC")) {
						intent.putExtra("data", "application");
					} else if (moduleType.equalsIgnoreCase("InfoRootVC")) {
						intent.putExtra("module", "homeModule");
					}

					if(moduleType.equalsIgnoreCase("ConferenceRootVC")){
						intent.setAction(DubIntents.getDubIntent("SponserInfoScreenRootVC"));
					}else{
						intent.setAction(moduleActionIntent.trim());
					}
					
					
					startActivity(intent);
				}

			}
		});
		return moduleIconView;

	}


	@Override
	protected void onPause() {
		super.onPause();

		// Hides any progress dialog still showing before the screen leaves the foreground.
		showProgressDialog(false, 0, 0);
		if (tableLayout != null) {
			tableLayout.requestLayout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Credentials may have changed in another screen, so the button label is refreshed on
		// every resume.
		updateLoginButton();
		if (tableLayout != null) {
			tableLayout.requestLayout();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries the notification fetch after returning to the screen if notifications were not
		// rendered yet.
		if (!this.isNotificationRendered) {
			loadNotifications();
		}
	}

	/*
	 * Creates the menu items
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// A "home-menu-resId" metadata entry can replace common_menu.
		int menuResId = R.menu.common_menu;
		if (metaData.containsKey("home-menu-resId")) {
			Integer integerValue = (Integer) metaData.get("home-menu-resId");
			menuResId = integerValue.intValue();
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		return true;
	}

	/*
	 * Handles item selections
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings: {
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(DubIntents.getDubIntent("settingRootVC"));
			// Settings opens for a result so onActivityResult can apply the reset choices.
			startActivityForResult(navigationIntent, SETTINGS_REQUEST);
			break;
		}
		case R.id.info: {
			Intent infoIntent = new Intent();
			infoIntent.setAction(DubIntents.getDubIntent("InfoRootVC"));
			startActivity(infoIntent);
			break;
		}

		}

		// Both handled items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The label doubles as the state the login button's click handler checks.
	 */
	private void updateLoginButton() {
		if (loginManager.isValidCredentials()) {
			loginButton.setText(R.string.logout);
		} else {
			loginButton.setText(R.string.login);
		}

	}

	/**
	 * Fetches only when the user has valid credentials, notifications are not rendered yet and the
	 * config has a "notificationsmodule"; this screen is passed to load, as it is to getSelection
	 * in init.
	 */
	private void loadNotifications() {
		if (loginManager.isValidCredentials() && !this.isNotificationRendered) {
			Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
			if (config != null) {
				Module notificationsModule = config.get("notificationsmodule");
				if (notificationsModule != null) {
					this.notificationManager.load(false, this);
				}
			}
		}

	}

	/**
	 * Shows a zero count, clears the manager's notifications, re-binds the bar's click handler and
	 * rebuilds the icon grid. Resetting the flag at the end lets loadNotifications fetch again.
	 */
	private void clearNotifications() {
		TextView notificationNo = (TextView) findViewById(R.id.notificationNo);
		ViewHighlightController.enableHighlight(notificationBorder);
		notificationNo.setText("( 0 New )");
		if (this.notificationManager != null) {
			this.notificationManager.clearNotifications();
		}

		notificationBorder.setClickable(true);
		notificationBorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!loginManager.isValidCredentials()) {

					Intent loginIntent = new Intent();
					loginIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
					loginIntent.putExtra("nextActivityAction", DubIntents.getDubIntent("NotificationVC"));
					startActivityForResult(loginIntent, LOGIN_REQUEST);
				} else {
					Intent navigationIntent = new Intent();
					navigationIntent.setAction(DubIntents.getDubIntent("NotificationVC"));
					startActivity(navigationIntent);
				}
			}
		});
		Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
		renderIconTable(tableLayout, row, column, config);
		this.isNotificationRendered = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LOGIN_REQUEST == requestCode) {
			if (data != null) {
				updateLoginButton();
				// A returned login result refreshes the button and may start a follow-up activity
				// chosen by LoginScreen.getNextIntent from the returned data.
				Intent navigationIntent = LoginScreen.getNextIntent(data, "applicationNews", "application");
				if (navigationIntent != null) {
					startActivity(navigationIntent);
				}
			}

		} else {
			if (requestCode == SETTINGS_REQUEST) {
				if (data != null) {

					boolean isNavigationRequired = false;
					boolean isFinishRequired = false;
					Intent navigationIntent = null;

					// Nothing is reset unless the settings screen reports success.
					boolean isSettingSuccess = data.getBooleanExtra("success", false);
					if (isSettingSuccess) {
						boolean forgetAssociation = data.getBooleanExtra("FORGET_ASSOCIATION", false);
						boolean emptyImageCache = data.getBooleanExtra("EMPTY_IMAGE_CACHE", false);
						boolean repairDatabase = data.getBooleanExtra("REPAIR_DATABASE", false);
						boolean resetUserSettings = data.getBooleanExtra("RESET_USER_SETTINGS", false);

						// Forgetting the association implies all three other resets.
						if (forgetAssociation) {
							emptyImageCache = true;
							repairDatabase = true;
							resetUserSettings = true;
							DirectorySearchManager.resetDirectoryPreferences(getApplicationContext());
						}

						// ACTION_CLEAR_CACHE is raised once even when both the image cache and the
						// database are reset.
						if (emptyImageCache || repairDatabase) {
							PubSub pubsub = new PubSub();
							pubsub.raise(C.ACTION_CLEAR_CACHE);
						}
						if (repairDatabase) {
							DirectorySearchManager.resetDirectoryPreferences(getApplicationContext());
						}
						if (resetUserSettings) {
							// Reset logged in user info to default
							loginManager.setCredentials(null, null);
							loginManager.setValidCredentials(false);
							// The user cache is cleaned here only when no cache-clear event was
							// raised above.
							if (!emptyImageCache && !repairDatabase) {
								loginManager.cleanUserCache();
							}
							SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = app_preferences.edit();
							// The stored user name is cleared in the default shared preferences;
							// commit writes it synchronously.
							editor.putString("userName", null);
							editor.commit();
							updateLoginButton();
							clearNotifications();
							DirectorySearchManager.resetDirectoryPreferences(getApplicationContext());
						}

						// Forgetting the association wipes the association preference,
						// notifications, discussions and the shared context. It then opens
						// association selection and finishes this screen, so the home screen is
						// rebuilt from scratch.
						if (forgetAssociation) {
							// Reset association & clear anything associated
							// with the
							// same
							ApplicationContextManager.getInstance().getAssocManager().setPreference(null, null, null);
							NotificationsManager.getInstance().clearNotifications();
							DiscussionManager.resetDisussionManager();

							ApplicationContextManager.getInstance().clear();
							DirectorySearchManager.resetDirectoryPreferences(getApplicationContext());
							String applicationType = this.getApplicationContext().getString(R.string.APPLICATION_TYPE);
							// The build counts as QA when APPLICATION_VERSION contains "qa";
							// otherwise the production institution URL is used, and branded builds
							// always use BRAND_CONFIG_PATH.
							boolean prod = (this.getString(R.string.APPLICATION_VERSION).indexOf("qa") < 0);
							String url;
							if (GENERIC.equals(applicationType)) {
								if (prod) {// Prod
									url = getString(R.string.INSTITUTION_URL_PROD);
								} else {// QA
									url = getString(R.string.INSTITUTION_URL_QA);
								}
							} else {
								url = getString(R.string.BRAND_CONFIG_PATH);

							}

							// Request for entering Association information
							navigationIntent = new Intent();
							navigationIntent.putExtra("url", url);
							navigationIntent.setAction(DubIntents.getDubIntent("AssocSelectorVC"));
							isNavigationRequired = true;
							isFinishRequired = true;

						}
					}

					// Navigation starts before finish so the association selector replaces this
					// screen.
					if (isNavigationRequired) {
						startActivity(navigationIntent);
					}

					if (isFinishRequired) {
						finish();
					}
				}

			}
		}
	}

	/**
	 * The flag is set even when there are no notifications, which stops onRestart from fetching
	 * again.
	 */
	private void renderNotification() {
		this.isNotificationRendered = true;

		Vector<Object> notifications = this.notificationManager.getNotifications();
		if (notifications != null && !notifications.isEmpty()) {

			int notificationSize = notifications.size();
			// The bar shows the count plus the latest title, for example "( 3 New ) " followed by
			// that title.
			String latestTitle = this.notificationManager.latestNotificationTitle();

			final Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
			TextView notificationNo = (TextView) findViewById(R.id.notificationNo);
			if (notificationBorder != null) {
				ViewHighlightController.enableHighlight(notificationBorder);
				notificationBorder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!loginManager.isValidCredentials()) {

							Intent loginIntent = new Intent();
							loginIntent.setAction(DubIntents.getDubIntent("loginRootVC"));
							loginIntent.putExtra("nextActivityAction", DubIntents.getDubIntent("NotificationVC"));
							startActivityForResult(loginIntent, LOGIN_REQUEST);
						} else {

							Intent intent = new Intent();
							intent.setAction(DubIntents.getDubIntent("NotificationVC"));
							Module notiModule = config.get("notificationsmodule");
							if (notiModule != null) {
								intent.putExtra("notificiation_url", notiModule.getString("url", ""));
							}
							startActivity(intent);

						}
					}
				});
				if (notificationSize > 0) {
					notificationNo.setText("( " + String.valueOf(notificationSize) + " New ) " + latestTitle);
					notificationBorder.setClickable(true);
				} else {
					notificationBorder.setClickable(true);
					notificationNo.setText("( 0 New )");
				}
				if (config != null) {
					// The icon grid is rebuilt with the stored row and column, which also re-binds
					// the bar's click handler in renderIconTable.
					renderIconTable(tableLayout, row, column, config);
				}
			}

		}

	}
}
