/*
 * Drives the portal's home screen in Robolectric the way a user would, then checks what it shows
 * and which screen it starts. Each test starts Home with startHome, taps views or menu items, and
 * takes the activity or intent that follows from launchNext or handedOn. Results go back to Home
 * through backTo or returnTo, so Home reacts as it would after a child screen closes. The logOut
 * setup resets the shared LoginManager and NotificationsManager singletons before every test.
 * Server answers arrive asynchronously, so checks that depend on them poll with
 * AppRunner.idleUntil, bounded by WAIT.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.manager.NotificationsManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import start.AppRunner;

/**
 * The association portal (home, login and logout, settings, the
 * association selector, the app's notifications) against the stand-in server (users jdoe and rkim;
 * jdoe has 3 notifications, the latest "Opinion 1019 is published").
 */
public class PortalTest extends LauncherTestBase {

	/**
	 * Expected text of the notification bar once the user is logged in: the unread count in
	 * parentheses, then the newest title. Tests poll for it because notifications load only after
	 * login.
	 */
	private static final String BAR = "( 3 New ) Opinion 1019 is published";

	/** No user is logged in and nothing of an earlier test's user is held or cached. */
	@Before
	public void logOut() {
		// The managers are singletons that outlive one test, so each kind of state is reset on its
		// own: credentials, the validity flag, cached user data, and the notification list that
		// feeds the bar's count.
		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		LoginManager.getInstance().cleanUserCache();
		NotificationsManager.getInstance().clearNotifications();
	}

	/**
	 * One tile per home module; the menu opens the info screen; a public tile opens its screen,
	 * the private one asks for login and opens after it; then the bar shows the notification count
	 * and the latest title.
	 */
	@Test
	public void homeShowsTilesGatesPrivateOneAndShowsNotifications() {
		HomeScreen home = startHome();
		// The expected tiles come from the loaded config, not a fixed list. Both strings join
		// titles with newlines, so the order is compared as well.
		assertEquals(moduleTitles(), tiles(home));
		// The menu is never inflated here. onOptionsItemSelected is called with a RoboMenuItem, so
		// only the item id matters.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.info));
		Activity info = launchNext(home);
		assertTrue(info instanceof InfoScreen);
		assertTrue(text(info, R.id.about_text_view).startsWith("The Committee on Professional Ethics answers"));
		// A public tile opens without a login. Only the action of the intent Home hands on is
		// compared, against the DubIntents name for the search screen.
		tile(home, "Opinions").performClick();
		assertEquals(DubIntents.getDubIntent("SearchScreenRootVC"), handedOn(home).getAction());

		// The private tile shows the login screen first. After login and backTo, Home goes on to
		// the profile intent it held back.
		Activity login = tapTile(home, "My Profile");
		assertTrue(login instanceof LoginScreen);
		logIn(login, "jdoe", "ethics2024");
		backTo(home, login);
		assertEquals(DubIntents.getDubIntent("ProfileRootVC"), handedOn(home).getAction());
		// Notifications are fetched after login succeeds, so the bar is polled until it reads BAR
		// or WAIT runs out.
		assertTrue(AppRunner.idleUntil(() -> text(home, R.id.notificationNo).equals(BAR), WAIT));
		assertText("Logout", home, R.id.logbutton);
	}

	/**
	 * Empty fields are refused before any request; a wrong password shows the error and stays;
	 * the right ones log in and the user name is remembered; logout asks, then clears.
	 */
	@Test
	public void loginAndLogout() {
		HomeScreen home = startHome();
		Activity login = open(home, R.id.logbutton);
		// A blank password is refused locally with a dialog. The stored user stays null, which
		// shows no credentials were set.
		logIn(login, "jdoe", "");
		assertEquals("Username and password can not be blank.", dialogMessage());
		assertNull(LoginManager.getInstance().getCredentials().getUser());
		logIn(login, "jdoe", "wrong");
		// A wrong password needs the server's answer, so the dialog is awaited. Afterwards the
		// login screen stays open and its password field is emptied.
		assertTrue(AppRunner.idleUntil(() -> "Login failed. Check your username and password.".equals(dialogMessage()), WAIT));
		assertFalse(login.isFinishing());
		assertFalse(LoginManager.getInstance().isValidCredentials());
		assertText("", login, R.id.password);

		logIn(login, "jdoe", "ethics2024");
		backTo(home, login);
		assertTrue(LoginManager.getInstance().isValidCredentials());
		assertEquals("Jane Doe", LoginManager.getInstance().getProfile().getDisplayName());
		assertTrue(AppRunner.idleUntil(() -> text(home, R.id.notificationNo).equals(BAR), WAIT));
		assertText("Logout", home, R.id.logbutton);

		// The first logout tap is cancelled, which shows that the dialog alone changes nothing.
		// The second tap confirms.
		home.findViewById(R.id.logbutton).performClick();
		assertEquals("Do you want to log out?", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttoncancel).performClick();
		assertTrue(LoginManager.getInstance().isValidCredentials());
		home.findViewById(R.id.logbutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
		assertFalse(LoginManager.getInstance().isValidCredentials());
		assertNull(LoginManager.getInstance().getProfile());
		assertText("Login", home, R.id.logbutton);
		// After logout the count drops to zero and the list is empty. Reopening login still
		// pre-fills the user name, so logout keeps the remembered name.
		assertText("( 0 New )", home, R.id.notificationNo);
		assertTrue(NotificationsManager.getInstance().getNotifications().isEmpty());
		assertText("jdoe", open(home, R.id.logbutton), R.id.username);
	}

	/**
	 * Emptying the image cache and repairing the database clear the cache and keep the user;
	 * resetting user settings logs out and forgets the user name; forgetting the association (a
	 * Generic build's box, hidden here) clears it and the config and opens the selector.
	 */
	@Test
	public void settingsClearCacheResetUserAndForgetAssociation() {
		HomeScreen home = startHome();
		Activity login = open(home, R.id.logbutton);
		logIn(login, "jdoe", "ethics2024");
		backTo(home, login);
		// Both boxes get the same check. A probe entry put into the Cache must be gone after
		// applying, while the login stays valid.
		for (int box : new int[] { R.id.empty_image_cache_checkbox, R.id.repair_database_checkbox }) {
			Cache.getInstance().put("probe", "cached");
			applySettings(home, box);
			assertNull(Cache.getInstance().getBytes("probe"));
			assertTrue(LoginManager.getInstance().isValidCredentials());
		}
		// Unlike logout, resetting user settings also removes the stored "userName" preference
		// from the default shared preferences.
		applySettings(home, R.id.reset_user_settings_checkbox);
		assertFalse(LoginManager.getInstance().isValidCredentials());
		assertNull(LoginManager.getInstance().getCredentials().getUser());
		assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("userName", null));
		assertText("Login", home, R.id.logbutton);
		assertText("( 0 New )", home, R.id.notificationNo);

		// Stores an association preference so there is something to forget. Its config URL is
		// built from mServer's base URL.
		ApplicationContextManager.getInstance().getAssocManager().setPreference("State Bar", mServer.getBaseUrl() + "/config.plist", "statebar");
		Activity settings = openSettings(home);
		// The forget box is hidden in this build. The test therefore delivers the settings result
		// itself with receiveResult, carrying the success and FORGET_ASSOCIATION extras that
		// applying with the box ticked would send.
		assertEquals(View.GONE, settings.findViewById(R.id.forgetAssociationContainer).getVisibility());
		shadowOf(home).receiveResult(new Intent(settings.getIntent()).setComponent(null), SettingsScreen.SETTINGS_RESULT,
				new Intent().putExtra("success", true).putExtra("FORGET_ASSOCIATION", true));
		assertNull(ApplicationContextManager.getInstance().getAssocManager().getPreferredInstituteDisplayName());
		assertNull(ApplicationContextManager.getInstance().getConfig());
		// Forgetting clears the preferred association and the config, then Home finishes and
		// starts the selector.
		assertTrue(home.isFinishing());
		assertTrue(launchNext(home) instanceof AssocSelectorScreen);
	}

	/**
	 * The selector lists the server's associations; choosing one stores it and Home loads its
	 * config anew.
	 */
	@Test
	public void chooseAssociationLoadsItsConfigIntoHome() {
		startHome();
		// Keeps a reference to the config loaded before choosing. The identity check later proves
		// Home built a new config object rather than reusing this one.
		Object stale = ApplicationContextManager.getInstance().getConfig();
		// The selector is launched directly by its DubIntents action, with the url extra taken
		// from the INSTITUTION_URL_PROD string resource.
		Activity selector = AppRunner.launch(new Intent(DubIntents.getDubIntent("AssocSelectorVC"))
				.putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.INSTITUTION_URL_PROD)));
		assertEquals("State Bar Association\nCounty Lawyers' Association\n", rows(selector));
		tapRow(selector, "County Lawyers' Association");
		assertTrue(selector.isFinishing());
		// Choosing finishes the selector and starts a new HomeScreen. That screen fills its tiles
		// asynchronously, so the test waits for the modules table.
		HomeScreen home = (HomeScreen) launchNext(selector);
		assertTrue(AppRunner.idleUntil(() -> ((TableLayout) home.findViewById(R.id.modulesTable)).getChildCount() > 0, WAIT));
		assertTrue(ApplicationContextManager.getInstance().getConfig() != stale);
		assertEquals(moduleTitles(), tiles(home));
		assertText("County Lawyers", home, R.id.brandname);
	}

	/**
	 * The bar opens the user's notifications, newest first; a notification's details step
	 * through the list with previous and next, and its link opens in the browser.
	 */
	@Test
	public void notificationsListAndDetails() {
		HomeScreen home = startHome();
		Activity login = open(home, R.id.logbutton);
		logIn(login, "jdoe", "ethics2024");
		backTo(home, login);
		assertTrue(AppRunner.idleUntil(() -> text(home, R.id.notificationNo).equals(BAR), WAIT));
		Activity list = open(home, R.id.notification_border);
		String rows = rows(list);
		// The newest-first order is checked by position. Because latest must be at least 0 and
		// each index must be below the next, a missing title also fails: for example, meeting = -1
		// makes latest < meeting false. The rows string serves as the failure message.
		int latest = rows.indexOf("Opinion 1019 is published");
		int meeting = rows.indexOf("Ethics Committee meeting moved to May 14");
		assertTrue(rows, latest >= 0 && latest < meeting && meeting < rows.indexOf("Renew your membership"));

		tapRow(list, "Ethics Committee meeting moved to May 14");
		Activity details = launchNext(list);
		// Tapping the second row shows "2 of 3": the one-based position and the list size.
		assertText("2 of 3", details, R.id.index_title);
		assertText("Ethics Committee meeting moved to May 14", details, R.id.text1);
		// The body is loaded into a WebView as data with a base URL. The test reads that HTML back
		// from the WebView's shadow and looks for a fragment of it.
		assertTrue(shadowOf((WebView) details.findViewById(R.id.text4)).getLastLoadDataWithBaseURL().data.contains("May 14</b> at 4 pm"));
		assertText("See the meeting page", details, R.id.textlink);
		// Tapping the link row hands on an ACTION_VIEW intent whose data is the notification's
		// link.
		details.findViewById(R.id.linklayout).performClick();
		Intent browser = handedOn(details);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.bar-association.example/ethics/meetings", browser.getDataString());

		details.findViewById(R.id.buttonNext).performClick();
		assertText("3 of 3", details, R.id.index_title);
		assertText("Renew your membership", details, R.id.text1);
		assertText("Renew now", details, R.id.textlink);
		// On the last notification Next is disabled. Two Prev taps go back to the first, where
		// Prev is disabled and the link row is INVISIBLE.
		assertFalse(details.findViewById(R.id.buttonNext).isEnabled());
		details.findViewById(R.id.buttonPrev).performClick();
		details.findViewById(R.id.buttonPrev).performClick();
		assertText("1 of 3", details, R.id.index_title);
		assertText("Opinion 1019 is published", details, R.id.text1);
		assertEquals(View.INVISIBLE, details.findViewById(R.id.linklayout).getVisibility());
		assertFalse(details.findViewById(R.id.buttonPrev).isEnabled());
	}

	/**
	 * Logged out, the bar asks for login and then opens the user's notifications.
	 */
	@Test
	public void notificationsBarLogsInThenListsNotifications() {
		HomeScreen home = startHome();
		// When logged out, the bar opens login. After backTo, Home goes straight on to the
		// notification list.
		Activity login = open(home, R.id.notification_border);
		logIn(login, "jdoe", "ethics2024");
		backTo(home, login);
		assertTrue(rows(launchNext(home)).contains("Opinion 1019 is published"));
	}

	/**
	 * Starts the portal from its launcher entry and waits until its tiles show.
	 */
	private static HomeScreen startHome() {
		// Launches Home by its class rather than an action. The tiles appear only after the config
		// loads, hence the wait.
		HomeScreen home = (HomeScreen) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		assertTrue("tiles shown", AppRunner.idleUntil(() -> ((TableLayout) home.findViewById(R.id.modulesTable)).getChildCount() > 0, WAIT));
		return home;
	}

	/**
	 * The titles of the config's home modules, one a line, in their order.
	 */
	private static String moduleTitles() {
		// The modules map is keyed by position strings "0", "1", and so on. The loop relies on
		// keys running without gaps from 0; a gap makes get return null and the getString call
		// throws.
		Map<String, Module> modules = ApplicationContextManager.getInstance().getConfig("homemodule").getModules();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < modules.size(); i++) {
			sb.append(modules.get(String.valueOf(i)).getString("title", null)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The titles of the home tiles, one a line, row by row.
	 */
	private static String tiles(HomeScreen home) {
		TableLayout table = home.findViewById(R.id.modulesTable);
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				// Each tile is a ViewGroup whose child at index 1 is the title TextView; child 0
				// is not read.
				sb.append(((TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(1)).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	private static View tile(HomeScreen home, String title) {
		TableLayout table = home.findViewById(R.id.modulesTable);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				ViewGroup tile = (ViewGroup) row.getChildAt(c);
				// contentEquals is used because getText returns a CharSequence that may not be a
				// String.
				if (title.contentEquals(((TextView) tile.getChildAt(1)).getText())) {
					return tile;
				}
			}
		}
		// A missing tile fails the test with the title that was asked for, instead of returning
		// null.
		throw new AssertionError("no tile " + title);
	}

	private static Activity tapTile(HomeScreen home, String title) {
		tile(home, title).performClick();
		return launchNext(home);
	}

	/**
	 * Types the user name and password on the login screen and taps Login.
	 */
	private static void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Runs the work the click queued on the main looper, such as a dialog or the start of a
		// request, before the caller checks anything.
		AppRunner.idle();
	}

	/**
	 * Returns to the parent as the system does when the child finishes: restarts it, then hands it
	 * the child's result.
	 */
	private static void backTo(Activity parent, Activity child) {
		// Waits for the child to finish, because a login request may still be in flight after the
		// click.
		assertTrue(AppRunner.idleUntil(child::isFinishing, WAIT));
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(parent);
		returnTo(parent, child);
	}

	private static Activity openSettings(HomeScreen home) {
		// Uses the same menu shortcut as the info item, with the settings id.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		return launchNext(home);
	}

	/**
	 * Opens the settings from the menu, ticks the box, applies and returns to home.
	 */
	private static void applySettings(HomeScreen home, int box) {
		Activity settings = openSettings(home);
		((CheckBox) settings.findViewById(box)).setChecked(true);
		settings.findViewById(R.id.apply).performClick();
		// Unlike backTo, this only hands back the result. Home is not restarted.
		returnTo(home, settings);
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or it has been dismissed, so idleUntil can poll
		// until the expected message appears.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : null;
	}
}
