/*
 * Tests the people screens: the directory search, the friends list, a person's profile and the
 * embedded map. openTile starts the home screen, taps a private tile, logs in through the login
 * screen it opens and returns the screen the tile starts after login; type sets a search box and
 * advances the main looper past its delay. Before each test the login and the kept directory
 * search are cleared, since they live in singletons and preferences that outlast a test. Server
 * setup and teardown come from LauncherTestBase.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.zaldenex.poweredbydub.assoc.manager.DirectorySearchManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.model.DirectoryResultEntry;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.overlays.BuildingsOverlay;
import com.zaldenex.poweredbydub.assoc.parsers.DirectoryParser;

import java.time.Duration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import start.AppRunner;

/**
 * People: the directory search, friends, someone's profile and the embedded map, against the stand-in server, logged in as jdoe.
 */
public class PeopleTest extends LauncherTestBase {

	/** No user is logged in and no earlier search is kept. */
	@Before
	public void forget() {
		// Clearing the credentials makes every private tile ask for a login again.
		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		// Drops any cached user data from an earlier test.
		LoginManager.getInstance().cleanUserCache();
		// The kept directory search would otherwise show again when the screen opens.
		DirectorySearchManager.resetDirectoryPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Typing finds people, 25 a page by last name; "show more" adds the next page; the kept
	 * search shows again when the screen is opened anew; a tap opens the person's profile; a text
	 * nobody matches shows the empty view.
	 */
	@Test
	public void directorySearchPagesRestoresAndOpensAPerson() {
		Activity search = openTile("Directory");
		ListView list = search.findViewById(android.R.id.list);
		// A single letter matches many people.
		type(search, "a");
		// The first page holds 25 rows.
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 25, WAIT));
		// Rows are ordered by last name.
		assertTrue(rows(search).startsWith("Bill Ashford\nMarcus Bellamy\n"));
		// The menu item is passed straight to onOptionsItemSelected, without opening a menu.
		search.onOptionsItemSelected(new RoboMenuItem(R.id.showmore));
		// The next page adds the remaining 4: 25 + 4 = 29.
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 29, WAIT));
		String all = rows(search);
		assertTrue(all, all.endsWith("Chloe Tanaka\nDiana Vasquez\nFred Whitaker\nYasmin Yilmaz\nZach Zimmerman\n"));

		// A new screen from the same intent should restore the kept search.
		Activity again = AppRunner.launch(search.getIntent());
		// Lets the restore's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(all, rows(again));
		// The box shows the kept text again.
		assertText("a", again, R.id.search_box);
		tapRow(again, "Pat O'Brien");
		Activity details = launchNext(again);
		// The profile's summary shows the person's name once loaded.
		assertTrue(AppRunner.idleUntil(() -> text(details, R.id.contact_summary).equals("Pat O'Brien"), WAIT));

		// A text matching nobody.
		type(again, "xyz");
		View empty = again.findViewById(R.id.empty);
		assertTrue(AppRunner.idleUntil(() -> empty.getVisibility() == View.VISIBLE, WAIT));
		// The list empties instead of keeping the earlier rows.
		assertEquals(0, ((ListView) again.findViewById(android.R.id.list)).getCount());
	}

	/**
	 * The keyboard's search action and the menu's Search search the text the box holds, at
	 * once, before the box reports it by itself.
	 */
	@Test
	public void directorySearchFromKeyboardAndMenuSearchesTheBox() {
		Activity search = openTile("Directory");
		ListView list = search.findViewById(android.R.id.list);
		EditText box = search.findViewById(R.id.search_box);
		box.setText("zimm");
		// The keyboard's search action searches at once, without the typing delay.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// One person matches.
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 1, WAIT));
		assertEquals("Zach Zimmerman\n", rows(search));
		box.setText("tanaka");
		// The menu's Search also searches the box's current text at once.
		search.onOptionsItemSelected(new RoboMenuItem(R.id.search));
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 1, WAIT));
		assertEquals("Chloe Tanaka\n", rows(search));
	}

	/**
	 * The search's rows read unquoted, the first as the others.
	 */
	@Test
	public void directoryRowsReadUnquoted() {
		// Parsed directly, without the server: the rows sit between square brackets, one a line,
		// fields separated by commas.
		Vector<?> rows = (Vector<?>) new DirectoryParser().parse("[Ann,Lee,Annie,alee\nBo,Tran,Bo,btran]");
		DirectoryResultEntry first = (DirectoryResultEntry) rows.get(0);
		// The first row's first field reads without the opening bracket, just as the second row's
		// does.
		assertEquals("Ann Lee Annie alee", first.getString("firstname") + " " + first.getString("lastname") + " "
				+ first.getString("preferredname") + " " + first.getString("username"));
		assertEquals("Bo", ((DirectoryResultEntry) rows.get(1)).getString("firstname"));
	}

	/**
	 * Jdoe's friends in sections by the first letter of the last name; typing keeps those
	 * whose first, last or preferred name starts with the text; a tap opens the friend's profile.
	 */
	@Test
	public void friendsGroupedFilteredAndOpened() {
		Activity friends = openTile("Friends");
		// Each section starts with its letter; each friend row shows the name and an empty text,
		// hence the blank line after it.
		assertEquals("B\nMarcus Bellamy\n\nC\nDan Castellano\n\nPriya Chandran\n\nD\nGrace Donnelly\n\nG\nHannah Goldberg\n\n"
				+ "L\nAnnie Lee\n\nO\nPat O'Brien\n\nR\nSofia Ramirez\n\nBen Rosenthal\n\nW\nFred Whitaker\n\n", rows(friends));
		// "d" keeps one match on a first name and one on a last name.
		type(friends, "d");
		assertEquals("C\nDan Castellano\n\nD\nGrace Donnelly\n\n", rows(friends));
		tapRow(friends, "Grace Donnelly");
		// Tapping a friend opens the same profile screen as the directory.
		Activity details = launchNext(friends);
		assertTrue(AppRunner.idleUntil(() -> text(details, R.id.contact_summary).equals("Grace Donnelly"), WAIT));
	}

	/**
	 * A person's profile: name, organisation, photo, phones, address, email, bio and website;
	 * a phone places a call (a fax does not), an email opens a mail chooser, the address the map
	 * and the website the web view.
	 */
	@Test
	public void someonesProfileShowsTheCardAndHandsOnItsEntries() {
		Activity search = openTile("Directory");
		type(search, "ashford");
		tapRow(search, "Bill Ashford");
		Activity details = launchNext(search);
		ImageView photo = details.findViewById(R.id.contact_photo);
		// The initial drawable is kept so the wait below can tell when the photo replaces it.
		Drawable blankPerson = photo.getDrawable();
		// Waits until the loaded photo has replaced the blank person.
		assertTrue("photo", AppRunner.idleUntil(() -> photo.getDrawable() != blankPerson, WAIT));
		// Every text on the screen, in order, one a line.
		assertEquals("Directory\nDetails\nBill Ashford\nPartner\nAshford & Quinn LLP\nwork\n518-555-0200\nFax\n518-555-0300\n"
				+ "Address\n10 Main Street\nAlbany, NY, 12000\nUnited States\nwork\nwashford@ashford-law.example\n"
				+ "Bio\nPartner of Ashford & Quinn LLP, practising in Albany.\nwww.ashford-law.example\nNYSBA\n", AppRunner.screenText(details));

		// The first phone entry places a call directly.
		Intent call = tap(details, R.id.phoneContainer, 0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:518-555-0200", call.getDataString());
		// Entry 2 hands nothing on.
		assertNull(tap(details, R.id.phoneContainer, 2));
		// The email entry hands on a chooser wrapping SENDTO.
		Intent mail = tap(details, R.id.emailContainer, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:washford@ashford-law.example", mail.getDataString());
		// The address entry starts the embedded map by its custom action, with the address joined
		// into one string.
		Intent map = tap(details, R.id.addressContainer, 0);
		assertEquals("com.zaldenex.poweredbydub.assoc.intent.action.EmbeddedMapViewRootVC", map.getAction());
		assertEquals("10 Main Street Albany , NY 12000", map.getStringExtra("address"));
		Intent web = tap(details, R.id.websiteContainer, 0);
		assertEquals("com.zaldenex.poweredbydub.assoc.intent.action.CustomWebViewRootVC", web.getAction());
		assertEquals("http://www.ashford-law.example", web.getStringExtra("url"));
	}

	/**
	 * A profile's address row opens the map, titled "Location", on the geocoded point of the
	 * address with a pin holding it; the menu turns my location on (the map follows the first fix)
	 * and off (back to the pin), and switches between satellite and map view. An address that the
	 * geocoder does not find gets the app's alert; a map without a location ignores its menu.
	 */
	@Test
	public void embeddedMapPinsTheAddressAndTogglesItsViews() {
		Activity search = openTile("Directory");
		type(search, "ashford");
		tapRow(search, "Bill Ashford");
		Activity details = launchNext(search);
		ViewGroup addresses = details.findViewById(R.id.addressContainer);
		// The address rows are added once the profile loads, so the test waits for them.
		assertTrue(AppRunner.idleUntil(() -> addresses.getChildCount() > 0, WAIT));
		addresses.getChildAt(0).performClick();
		Activity screen = launchNext(details);
		MapView map = screen.findViewById(R.id.mapview);
		// Albany, NY in the geocoder stand-in's places file
		String albany = "42652600,-73756200";
		// The map's title bar reads "Location".
		assertText("Location", screen, R.id.actiontitle);
		assertEquals(albany, at(map.getMapCenter()));
		// The map opens at zoom level 15.
		assertEquals(15, map.getZoomLevel());
		// The pin is the first item of the first overlay.
		OverlayItem pin = ((BuildingsOverlay) map.getOverlays().get(0)).getItem(0);
		assertEquals(albany, at(pin.getPoint()));
		assertEquals("10 Main Street Albany , NY 12000", pin.getSnippet());

		// my_location toggles the location overlay, which sits second among the overlays.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.my_location));
		MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(1);
		assertTrue(me.isMyLocationEnabled());
		// A GPS fix at 40.75, -74 is 40750000, -74000000 in microdegrees, as the center check
		// below expects.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.75);
		fix.setLongitude(-74);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Delivers the simulated fix to the map's listener.
		AppRunner.idle();
		assertEquals("40750000,-74000000", at(map.getMapCenter()));
		// Toggling again turns location off and recentres on the pin.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.my_location));
		assertFalse(me.isMyLocationEnabled());
		assertEquals(albany, at(map.getMapCenter()));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.sat_view));
		assertTrue(map.isSatellite());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.map_view));
		assertFalse(map.isSatellite());

		// An address the geocoder does not know shows the app's alert dialog.
		AppRunner.launch(new Intent(map.getContext(), ViewEmbeddedMapScreen.class).putExtra("address", "1 Elm Street Springfield , IL 62701"));
		assertEquals("Google could not display correct Address at this time - Please try again",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		// Opened without a location, the map is not set up and its menu items change nothing.
		Activity none = AppRunner.launch(new Intent(map.getContext(), ViewEmbeddedMapScreen.class));
		// Without an address the map is not set up, so these items leave it unchanged.
		none.onOptionsItemSelected(new RoboMenuItem(R.id.my_location));
		none.onOptionsItemSelected(new RoboMenuItem(R.id.sat_view));
		assertFalse(((MapView) none.findViewById(R.id.mapview)).isSatellite());
	}

	/**
	 * A profile whose photo link answers with a page, not an image: the loading ends, the
	 * profile shows and the blank person stays.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoThatIsNoImageLeavesTheBlankPerson() {
		// Native graphics mode lets the page body go through real bitmap decoding.
		Activity search = openTile("Directory");
		type(search, "eze");
		tapRow(search, "Sam Eze");
		Activity details = launchNext(search);
		ViewFlipper photo = details.findViewById(R.id.contact_photo_container);
		// The flipper moves to child 1 once loading ends, even without an image.
		assertTrue("photo loaded", AppRunner.idleUntil(() -> photo.getDisplayedChild() == 1, WAIT));
		assertText("Sam Eze", details, R.id.contact_summary);
	}

	/** The point as "latitude,longitude" in microdegrees. */
	private static String at(GeoPoint p) {
		// GeoPoint stores coordinates as microdegree integers.
		return p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

	/**
	 * Taps the entry of the profile section; returns the intent it hands on, or null.
	 */
	private static Intent tap(Activity details, int section, int entry) {
		((ViewGroup) details.findViewById(section)).getChildAt(entry).performClick();
		// Null when the tap hands nothing on; the intent is taken off the queue.
		return shadowOf(details).getNextStartedActivity();
	}

	/**
	 * Starts the portal, taps the private tile, logs in as jdoe and returns the screen the tile
	 * opens then.
	 */
	static Activity openTile(String title) {
		// Logs in with the default test user.
		return openTile(title, "jdoe", "ethics2024");
	}

	/**
	 * Starts the portal, taps the private tile, logs in as the user and returns the screen the
	 * tile opens then.
	 */
	static Activity openTile(String title, String user, String password) {
		HomeScreen home = tapTile(title);
		// A private tile first opens the login screen.
		Activity login = launchNext(home);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// The login screen finishes once the login succeeds.
		assertTrue("logged in", AppRunner.idleUntil(login::isFinishing, WAIT));
		// The home screen goes through onRestart before the login's result arrives, as when it
		// comes back to the foreground.
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(home);
		returnTo(home, login);
		// After the login the home screen starts the tile's own screen.
		return launchNext(home);
	}

	/**
	 * Starts the portal, taps its tile of the given title and returns the home screen.
	 */
	static HomeScreen tapTile(String title) {
		HomeScreen home = (HomeScreen) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		TableLayout table = home.findViewById(R.id.modulesTable);
		// The tiles are added once the home screen's modules load.
		assertTrue("tiles shown", AppRunner.idleUntil(() -> table.getChildCount() > 0, WAIT));
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				// Matches a tile only when its whole text is the title, and clicks every such
				// tile.
				if (shown(row.getChildAt(c)).equals(title + "\n")) {
					row.getChildAt(c).performClick();
				}
			}
		}
		return home;
	}

	/**
	 * Types the text into the screen's search box and lets its delay pass.
	 */
	static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_box)).setText(text);
		// Advances the looper clock past the box's delay, so the search runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The texts the view shows, one a line.
	 */
	static String shown(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		// The loop condition also ends the walk for views that are neither TextViews nor
		// ViewGroups, which add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
