/*
 * Exercises the conference section end to end: Home's first tile, the sponsor screen, the
 * TabActivity with its four tabs, the More list, the module grid, the maps, the news and the
 * notifications. Most steps tap a view and then read the Intent the screen handed on through
 * handedOn. The next screen is launched with AppRunner only when its contents must be checked.
 * Before and after every test, fresh and restore reset the login and conference singletons and pin
 * the default time zone, keeping the previous zone in sZone. These helpers and tabs, tab, openRow,
 * logIn, outline, modules and first are static and package-visible, so other tests in the package
 * can reuse them.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNewsManager;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNotificationManager;
import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.HomeScreen;
import com.zaldenex.poweredbydub.assoc.mm.activities.LauncherTestBase;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsFilterDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import start.AppRunner;

/**
 * The conference (its entry, tabs and grid, the more
 * list, the maps, its news and its notifications) against the stand-in server. The tabs run with
 * the framework's own TabHost, TabActivity and ActivityGroup, so each tab holds its screen.
 */
public class ConferenceTest extends LauncherTestBase {

	/**
	 * Prefix shared by every screen action the app starts, so assertions append only the screen's
	 * name.
	 */
	static final String ACTION = "com.zaldenex.poweredbydub.assoc.intent.action.";

	/**
	 * Holds the zone that was current before fresh, so restore must only run after fresh has saved
	 * it.
	 */
	private static TimeZone sZone;

	@Before
	public void before() {
		fresh();
	}

	@After
	public void after() {
		restore();
	}

	/**
	 * Home's Conference tile opens the sponsor screen, its text a link to the sponsor;
	 * Continue brings the conference's tabs forward; the private My Agenda tab asks for login, to
	 * come back to that tab; More's All Sections opens the grid: a tile per module, a banner that
	 * counts the conference's notifications and opens them, the News tile opens the conference's
	 * news, and the private tile asks for login.
	 */
	@Test
	public void entryThroughTheSponsorIntoTheTabsAndTheGrid() {
		Activity sponsor = sponsor();
		TextView link = sponsor.findViewById(R.id.sponserLink);
		assertEquals("The Annual Meeting is sponsored by the Bar Foundation", link.getText().toString());
		// getSpans over the first character finds the span covering the start of the text, so the
		// whole sentence is one link.
		assertEquals("https://www.bar-foundation.example", ((Spanned) link.getText()).getSpans(0, 1, URLSpan.class)[0].getURL());
		sponsor.findViewById(R.id.btnContinue).performClick();
		Intent root = handedOn(sponsor);
		assertEquals(ACTION + "ConferenceRootVC", root.getAction());
		// Comparing with equals means CLEAR_TOP must be the only flag set on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, root.getFlags());
		TabActivity tabs = (TabActivity) AppRunner.launch(root);
		TabWidget bar = tabs.getTabWidget();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// A tab's indicator is a view tree, so first takes the earliest text in it as the
			// title.
			titles.append(first(bar.getChildTabViewAt(i))).append('\n');
		}
		assertEquals("Sessions\nMy Agenda\nNotifications\nMore\n", titles.toString());
		assertText("Sessions", tabs, R.id.title);
		assertTrue(tab(tabs, "Sessions") instanceof SessionsScreen);

		// Selecting the private tab while logged out still changes the title, and the tabs then
		// hand on a login intent.
		tab(tabs, "My Agenda");
		assertText("My Agenda", tabs, R.id.title);
		Intent login = handedOn(tabs);
		assertEquals(ACTION + "LoginRootVC", login.getAction());
		// The login intent carries the action and tab tag to return to, and these are what bring
		// the user back to that tab after login.
		assertEquals(ACTION + "ConferenceRootVC", login.getStringExtra("nextActivityAction"));
		assertEquals("My Agenda", login.getStringExtra("currentTabTag"));

		Activity grid = openRow(tabs, tab(tabs, "More"), "All Sections");
		// The banner's count arrives asynchronously, so the full screen text is compared only once
		// it shows three.
		assertTrue(AppRunner.idleUntil(() -> text(grid, R.id.notificationNo).equals("( 3 New ) "), WAIT));
		// screenText lists every shown text in order; modules(0) gives one line per conference
		// module, which matches one tile per module.
		assertEquals("Back\nConference\n" + modules(0) + "Notifications\n( 3 New )\nNYSBA\n", AppRunner.screenText(grid));
		grid.findViewById(R.id.notification_border).performClick();
		Intent banner = handedOn(grid);
		assertEquals(ACTION + "NotificationVC", banner.getAction());
		assertEquals("conference", banner.getStringExtra("data"));
		TableLayout table = grid.findViewById(R.id.modulesTable);
		((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
		Intent news = handedOn(grid);
		assertEquals(ACTION + "NewsRootVC", news.getAction());
		assertEquals("conferenceNews", news.getStringExtra("data"));
		((ViewGroup) table.getChildAt(0)).getChildAt(1).performClick();
		login = handedOn(grid);
		assertEquals(ACTION + "LoginRootVC", login.getAction());
		assertEquals(ACTION + "MyAgendaRootVC", login.getStringExtra("nextActivityAction"));
	}

	/**
	 * Logged in from the private My Agenda tab, the conference opens again on that tab, which
	 * now shows the member's agenda.
	 */
	@Test
	public void loginFromAPrivateTabOpensThatTab() {
		TabActivity tabs = tabs();
		tab(tabs, "My Agenda");
		// logIn returns the finished login screen, and launchNext starts what it asked for, which
		// is the conference again.
		TabActivity again = (TabActivity) launchNext(logIn(handedOn(tabs)));
		assertEquals("My Agenda", again.getTabHost().getCurrentTabTag());
		// Logging in is what lets the agenda tab load the member's sessions.
		assertTrue(rows(tab(again, "My Agenda")).contains("Special Needs Trusts"));
	}

	/**
	 * Logged in from the grid's private My Agenda tile, the grid opens the member's agenda.
	 */
	@Test
	public void loginFromAPrivateGridTileOpensItsScreen() {
		TabActivity tabs = tabs();
		Activity grid = openRow(tabs, tab(tabs, "More"), "All Sections");
		((ViewGroup) ((TableLayout) grid.findViewById(R.id.modulesTable)).getChildAt(0)).getChildAt(1).performClick();
		// After login, the result goes back to the grid, which then starts the agenda screen it
		// was asked for.
		returnTo(grid, logIn(handedOn(grid)));
		assertTrue(rows(launchNext(grid)).contains("Special Needs Trusts"));
	}

	/**
	 * The More tab lists the modules past the first three, News and Maps first; News opens
	 * the conference's news, Maps the maps and All Sections the grid, each with More to go back to.
	 */
	@Test
	public void moreListOpensItsItems() {
		TabActivity tabs = tabs();
		Activity more = tab(tabs, "More");
		// modules(3) skips the three modules that have their own tabs; the first two of the rest
		// are News and Maps.
		assertTrue(modules(3).startsWith("News\nMaps\n"));
		assertEquals(modules(3), rows(more));
		String[][] opens = { { "News", "NewsRootVC" }, { "Maps", "MapsRootVC" }, { "All Sections", "TabGroupRootVC" } };
		for (String[] row : opens) {
			tapRow(more, row[0]);
			Intent next = handedOn(tabs);
			assertEquals(ACTION + row[1], next.getAction());
			assertEquals("More", next.getStringExtra("backButtonTitle"));
			// Only News carries a data extra, naming which news set to show; the others carry
			// none.
			assertEquals(row[0].equals("News") ? "conferenceNews" : null, next.getStringExtra("data"));
		}
	}

	/**
	 * The maps list shows each map by name; a tap opens the map's page in the web view.
	 */
	@Test
	public void mapsListOpensAMap() {
		TabActivity tabs = tabs();
		Activity maps = openRow(tabs, tab(tabs, "More"), "Maps");
		assertEquals("Exhibit Hall\nMeeting Rooms, Level 2\nHotel and Convention Center\n", rows(maps));
		tapRow(maps, "Meeting Rooms, Level 2");
		Intent web = handedOn(maps);
		assertEquals(ACTION + "CustomWebViewRootVC", web.getAction());
		assertEquals(mServer.getBaseUrl() + "/conf/maps/meeting-rooms.html", web.getStringExtra("url"));
		assertEquals("Meeting Rooms, Level 2", web.getStringExtra("webViewHeader"));
	}

	/**
	 * The conference's news by feed, each feed's items newest first, without a feed the
	 * config does not show; the private Attendee Bulletin stays empty until the user logs in and
	 * refreshes; an item opens its page.
	 */
	@Test
	public void conferenceNewsByFeedWithThePrivateOneAfterLogin() {
		TabActivity tabs = tabs();
		Hashtable<String, Object> archive = new Hashtable<String, Object>();
		archive.put("title", "News Archive");
		archive.put("url", mServer.getBaseUrl() + "/news/archive.rss");
		archive.put("visible", "false");
		// A feed with visible set to false is added under key 3; the expected outline below leaves
		// it out, which proves the screen drops it.
		ApplicationContextManager.getInstance().getConfig("ConferenceNewsModule").setChild("3", new Module(archive));
		Activity news = openRow(tabs, tab(tabs, "More"), "News");
		ExpandableListView list = news.findViewById(android.R.id.list);
		String open = "Annual Meeting Updates\n  Registration desk opens at 7:30 am\n  Ethics plenary moves to the Grand Ballroom\n"
				+ "Speaker Announcements\n  Keynote speaker confirmed\n  Panel added: generative AI and the duty of competence\nAttendee Bulletin\n";
		// The private bulletin group appears with no items while the user is logged out.
		assertTrue(AppRunner.idleUntil(() -> outline(list, true).equals(open), WAIT));
		logIn(new Intent(ACTION + "LoginRootVC"));
		// The refresh goes through the options menu handler, as a tap on the action would.
		news.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertTrue(AppRunner.idleUntil(() -> outline(list, true).equals(open + "  CLE credit forms are in your attendee packet\n"), WAIT));
		// The group must be expanded so that its child has a flat position in the list.
		list.expandGroup(2);
		// The child view is built only so that the click has a view to pass; the position comes
		// from the packed group and child indexes.
		View item = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
		list.performItemClick(item, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		Intent web = handedOn(news);
		assertEquals(ACTION + "CustomWebViewRootVC", web.getAction());
		assertEquals(mServer.getBaseUrl() + "/conf/news/attendees/cle-credit-forms.html", web.getStringExtra("url"));
	}

	/**
	 * The Notifications tab lists the conference's notifications, newest first; the details
	 * of one show where it stands in the list, and its link opens its destination in the browser.
	 */
	@Test
	public void conferenceNotificationsAndTheirDetails() {
		TabActivity tabs = tabs();
		Activity list = tab(tabs, "Notifications");
		String rows = rows(list);
		// (?s) lets .* cross newlines, so other lines may sit between the three titles while their
		// order is still checked.
		assertTrue(rows, rows.matches("(?s)Welcome to the Annual Meeting\n.*\nShuttle buses run every 20 minutes\n.*\nLunch is served in the Exhibit Hall\n.*"));
		tapRow(list, "Shuttle buses run every 20 minutes");
		Activity details = AppRunner.launch(handedOn(tabs));
		// The details screen shows the tapped notification's position among the three.
		assertText("2 of 3", details, R.id.index_title);
		assertText("Shuttle buses run every 20 minutes", details, R.id.text1);
		assertText("Shuttle timetable", details, R.id.textlink);
		details.findViewById(R.id.linklayout).performClick();
		Intent browser = handedOn(details);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.city-transit.example/shuttle", browser.getDataString());
	}

	/**
	 * Logs the user out, empties the conference's managers and sets the clock to New York's,
	 * where the stand-in's conference is.
	 */
	static void fresh() {
		// The zone is saved before being overwritten, so that restore can put it back.
		sZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		// Clearing the user cache and every conference singleton keeps data from an earlier test
		// out of the screens.
		LoginManager.getInstance().cleanUserCache();
		ConferenceNewsManager.getInstance().emptyNewsData();
		ConferenceNotificationManager.getInstance().clearNotifications();
		SessionsManager.getInstance().resetManager();
		// The selected track filter is static, so it would otherwise carry over into the sessions
		// shown.
		SessionsFilterDataItem.setSelectedSessionTrack(null);
	}

	static void restore() {
		TimeZone.setDefault(sZone);
	}

	/**
	 * Starts the portal and taps its first tile, Conference; returns the sponsor screen.
	 */
	static Activity sponsor() {
		HomeScreen home = (HomeScreen) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		TableLayout table = home.findViewById(R.id.modulesTable);
		// The tiles are built after the config loads, so the test waits until the table has a row
		// before tapping.
		assertTrue("tiles shown", AppRunner.idleUntil(() -> table.getChildCount() > 0, WAIT));
		((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
		// The Conference tile is the first cell of the first row.
		return launchNext(home);
	}

	/**
	 * Enters the conference through the sponsor screen; returns its tabs.
	 */
	static TabActivity tabs() {
		Activity sponsor = sponsor();
		sponsor.findViewById(R.id.btnContinue).performClick();
		return (TabActivity) AppRunner.launch(handedOn(sponsor));
	}

	/**
	 * Shows the tab; returns the screen it shows (in a tab group, the group's screen, or null).
	 */
	static Activity tab(TabActivity tabs, String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag);
		AppRunner.idle();
		Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
		// Tab content runs in the tab host's LocalActivityManager; a tab that is an ActivityGroup
		// is unwrapped one level to reach the screen it shows.
		return screen instanceof ActivityGroup ? ((ActivityGroup) screen).getCurrentActivity() : screen;
	}

	/**
	 * Taps the row of a tab's screen and launches what it starts (which the tabs start for it).
	 */
	static Activity openRow(TabActivity tabs, Activity screen, String row) {
		tapRow(screen, row);
		// The tapped screen runs inside a tab, so the activity it asks for is read from the tabs
		// rather than from the screen.
		return AppRunner.launch(handedOn(tabs));
	}

	/**
	 * Logs in as jdoe on the login screen the intent opens; returns that screen.
	 */
	static Activity logIn(Intent intent) {
		Activity login = AppRunner.launch(intent);
		((EditText) login.findViewById(R.id.username)).setText("jdoe");
		((EditText) login.findViewById(R.id.password)).setText("ethics2024");
		login.findViewById(R.id.login).performClick();
		// The login screen finishes only after a successful login, so isFinishing is the sign that
		// the login went through.
		assertTrue("logged in", AppRunner.idleUntil(login::isFinishing, WAIT));
		return login;
	}

	/**
	 * The list's groups by the first text of each, one a line, with their items' first texts
	 * indented under them, or else with their item counts.
	 */
	static String outline(ExpandableListView list, boolean items) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// For example, a group "A" with items "x" and "y" gives "A\n  x\n  y\n" when items is
			// true and "A: 2\n" when items is false.
			sb.append(first(a.getGroupView(g, true, null, list)));
			for (int c = 0; items && c < a.getChildrenCount(g); c++) {
				sb.append("\n  ").append(first(a.getChildView(g, c, false, null, list)));
			}
			sb.append(items ? "\n" : ": " + a.getChildrenCount(g) + "\n");
		}
		return sb.toString();
	}

	/**
	 * The titles of the conference's modules from the given one on, one a line.
	 */
	static String modules(int from) {
		// The modules map is keyed by index strings, so the loop reads keys from "from" up to size
		// minus one and relies on the keys running consecutively from "0".
		Map<String, Module> modules = ApplicationContextManager.getInstance().getConfig("conferencemodule").getModules();
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < modules.size(); i++) {
			sb.append(modules.get(String.valueOf(i)).getString("title", null)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The first text the view shows, or null.
	 */
	static String first(View v) {
		// TextView subclasses such as buttons count as text, and an empty text is returned as it
		// is.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		// The search is depth first in child order, so the earliest text in the tree wins; a view
		// with no text anywhere gives null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String text = first(((ViewGroup) v).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}
}
