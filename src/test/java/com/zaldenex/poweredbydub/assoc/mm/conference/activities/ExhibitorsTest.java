/*
 * Tests the exhibitor list's paging and search, an exhibitor's details and booths, and a booth on
 * the floor map, all against mServer. It also tests how the list recovers when the server stops or
 * accepts a connection but never replies. The list's last adapter position is the show-more
 * footer, so every expected row count is the number of exhibitors plus one, and names skips that
 * position. ExhibitorManager is a singleton that keeps the loaded exhibitors, the search and the
 * selected exhibitor between screens. fresh empties it before each test, and select sets the
 * selected exhibitor directly so that details can be opened without the list.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.conference.manager.ExhibitorManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.HomeScreen;
import com.zaldenex.poweredbydub.assoc.mm.activities.LauncherTestBase;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;
import start.AppRunner;

/**
 * Exhibitors against the stand-in server's 30 exhibitors: the list with
 * show-more and search, an exhibitor's details and booths, and a booth on the floor map with its
 * marker.
 */
public class ExhibitorsTest extends LauncherTestBase {

	/** Each test starts with no exhibitors loaded and no search stored. */
	@Before
	public void fresh() {
		ExhibitorManager.getInstance().clearAllData();
	}

	/**
	 * The list shows 10 exhibitors by name and 10 more at each "show more" until all 30 are there;
	 * a search lists those whose name holds the text. An exhibitor's details show its name,
	 * description and booths; with two booths the map button lists them, and a booth opens the
	 * floor plan with the marker on that booth; with one booth it opens the map at once.
	 */
	@Test
	public void listShowsMoreSearchesAndOpensABoothOnTheFloorMap() throws Exception {
		AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		assertTrue("config", AppRunner.idleUntil(() -> ApplicationContextManager.getInstance().getConfig("exhibitorsmodule") != null, WAIT));
		Activity list = AppRunner.launch(new Intent(DubIntents.getDubIntent("ConfExhibitorsRootVC")));
		ListView rows = list.findViewById(android.R.id.list);
		// The footer is built once, before the first page arrives, and the same view is checked
		// and clicked throughout.
		View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
		// Eleven positions means the first page of ten exhibitors plus the footer.
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 11, WAIT));
		assertEquals("Abacus Legal Billing, Atlas Court Reporting, Bar Foundation Scholarships, Beacon Legal Research, Brightline E-Discovery, "
				+ "Capitol Process Servers, Clearview Case Management, Continental Title Insurance, Docket Watch Services, Empire State Law Library, ",
				names(rows));
		// Each pass expects ten more exhibitors: 21 and then 31 positions. After the third page
		// all 30 are shown and the footer hides.
		for (int shown = 21; shown <= 31; shown += 10) {
			assertEquals(View.VISIBLE, footer.getVisibility());
			footer.findViewById(R.id.showmoreLabel).performClick();
			int n = shown;
			assertTrue(AppRunner.idleUntil(() -> rows.getCount() == n, WAIT));
		}
		assertTrue(names(rows).endsWith("Trident Records Retrieval, Unity Pro Bono Network, Westbrook Law Firm Marketing, "));
		assertEquals(View.GONE, footer.getVisibility());

		((EditText) list.findViewById(R.id.search_box)).setText("legal");
		// The search runs only after the input delay, so the looper clock is moved past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Five names contain "legal", plus the footer, gives six positions.
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 6, WAIT));
		assertEquals("Abacus Legal Billing, Beacon Legal Research, Fairway Legal Staffing, Liberty Legal Cloud, Paragon Legal Publishers, ", names(rows));

		tapRow(list, "Beacon Legal Research");
		Activity details = launchNext(list);
		assertText("Beacon Legal Research", details, R.id.exhibitor_title);
		// The booth numbers are joined by ", " after a leading space.
		assertText(" 104, 105", details, R.id.exhibitor_booth_text);
		assertTrue(html(details, R.id.description).contains("Case law, statutes and ethics opinions"));
		Activity booths = open(details, R.id.view_on_map_button);
		assertEquals("Exhibit Hall\nBooth Number : 104\nExhibit Hall\nBooth Number : 105\n", rows(booths));

		// The floor plan's booth details load separately, and the marker needs Booth105's entry,
		// so the test waits for it before tapping.
		assertTrue("floor plan", AppRunner.idleUntil(() -> ExhibitorManager.getInstance().getBoothDetail("Booth105") != null, WAIT));
		tapRow(booths, "105");
		Activity map = launchNext(booths);
		assertText("Map", map, R.id.actiontitle);
		String image = mServer.getBaseUrl() + "/conf/floorplan.png";
		// The map page places a positioned marker div right after the floor plan image.
		assertTrue(html(map, R.id.webview).contains("<img src=\"" + image + "\"><div style=\"position:absolute;left:216px;top:40px;"));

		tapRow(list, "Abacus Legal Billing");
		Intent one = open(launchNext(list), R.id.view_on_map_button).getIntent();
		// With a single booth, the map button goes straight to the map, passing the image and the
		// marker's x and y as extras.
		assertEquals(image + " 24 40", one.getStringExtra("image") + " " + one.getStringExtra("coord_x") + " " + one.getStringExtra("coord_y"));
	}

	/**
	 * A search that failed and was cancelled keeps no later "show more" from adding its page. A
	 * refresh whose list was closed before the reply failed leaves the next list its exhibitors.
	 * Back from an exhibitor's details, clearing a search shows the exhibitors already loaded.
	 */
	@Test
	public void listAfterAFailedSearchAClosedRefreshAndDetails() throws Exception {
		AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		assertTrue("config", AppRunner.idleUntil(() -> ApplicationContextManager.getInstance().getConfig("exhibitorsmodule") != null, WAIT));
		Intent intent = new Intent(DubIntents.getDubIntent("ConfExhibitorsRootVC"));
		// An ActivityController is kept so the test can drive pause, stop, destroy and restart
		// itself.
		ActivityController<ExhibitorScreen> screen = Robolectric.buildActivity(ExhibitorScreen.class, intent).setup();
		ExhibitorScreen list = screen.get();
		ListView rows = list.findViewById(android.R.id.list);
		View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 11, WAIT));

		// With the server stopped, the search fails and the empty view shows the error.
		mServer.stop();
		type(list, "bar");
		assertTrue(AppRunner.idleUntil(() -> text(list, android.R.id.empty).startsWith("Unable to process request"), WAIT));
		// The server is restarted on the same port before the cancel, so the next page can load.
		mServer = StandInServer.start(8765);
		list.findViewById(R.id.cancel_search_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Cancelling restores the first page that was already loaded.
		assertEquals(11, rows.getCount());
		footer.findViewById(R.id.showmoreLabel).performClick();
		// Exactly one page is added to give 21, so the failed search contributed no page.
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 21, WAIT));

		mServer.stop();
		// The socket accepts connections but never answers, so the refresh hangs while its screen
		// is destroyed. Closing the socket when the block ends lets the request fail.
		try (ServerSocket silent = new ServerSocket(8765, 50, InetAddress.getLoopbackAddress())) {
			list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
			screen.pause().stop().destroy();
			// The wait's result is not asserted; it only gives the refresh time to settle.
			AppRunner.idleUntil(() -> !ExhibitorManager.getInstance().isLoadingInProgress(), WAIT);
		}
		mServer = StandInServer.start(8765);
		screen = Robolectric.buildActivity(ExhibitorScreen.class, intent).setup();
		ExhibitorScreen again = screen.get();
		ListView shown = again.findViewById(android.R.id.list);
		// The new screen gets the 21 exhibitors the manager still holds, even though the refresh
		// failed after its screen was gone.
		assertTrue(AppRunner.idleUntil(() -> shown.getCount() == 21, WAIT));

		type(again, "legal");
		assertTrue(AppRunner.idleUntil(() -> shown.getCount() == 6, WAIT));
		// Pause, stop, restart and resume replay what happens when the user comes back from an
		// exhibitor's details.
		screen.pause().stop();
		screen.restart().resume();
		again.findViewById(R.id.cancel_search_button).performClick();
		AppRunner.idle();
		// Clearing the search shows the 21 exhibitors already loaded, with no new request.
		assertEquals(21, shown.getCount());
	}

	/**
	 * Booths without a venue key: an exhibitor whose booths all lack one shows its details
	 * without booth numbers; in the booth list a row reused for a booth with one shows its number.
	 */
	@Test
	public void boothsWithoutVenueKeys() {
		AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		assertTrue("config", AppRunner.idleUntil(() -> ApplicationContextManager.getInstance().getConfig("exhibitorsmodule") != null, WAIT));
		Intent intent = new Intent("com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorDetailRootVC");
		select("{\"name\":\"Legal Aid Society\",\"booths\":[{\"venueName\":\"Exhibit Hall\"}]}");
		Activity details = AppRunner.launch(intent);
		assertText("Legal Aid Society", details, R.id.exhibitor_title);
		// With no venue key on any booth, the booth label is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.exhibitor_booth_label).getVisibility());

		select("{\"name\":\"Court Watch\",\"booths\":[{\"venueName\":\"Exhibit Hall\"},{\"venueKey\":\"Booth120\",\"venueName\":\"Exhibit Hall\"}]}");
		details = AppRunner.launch(intent);
		// Only booths that have a venue key contribute numbers, so the text lists just 120.
		assertText(" 120", details, R.id.exhibitor_booth_text);
		ListView booths = open(details, R.id.view_on_map_button).findViewById(android.R.id.list);
		View row = booths.getAdapter().getView(0, null, booths);
		assertEquals(View.GONE, row.findViewById(R.id.text2).getVisibility());
		// The first booth's row hides its number, and reusing that row for the second booth must
		// show the number again.
		row = booths.getAdapter().getView(1, row, booths);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text2).getVisibility());
		assertEquals("Booth Number : 120", ((TextView) row.findViewById(R.id.text2)).getText().toString());
	}

	/** Makes the exhibitor the JSON describes the one the list's tap selects. */
	private static void select(String json) {
		// The object is wrapped in an exhibitors array, parsed, and the first child is taken as
		// the selected exhibitor.
		JsonModel exhibitors = (JsonModel) new JsonParser().parse("{\"exhibitors\":[" + json + "]}");
		ExhibitorManager.getInstance().setSelectedDataItem(new ExhibitorDataItem(Exhibitors.cast(exhibitors).getChildren()[0]));
	}

	/** Types the text into the screen's search box and lets its delay pass. */
	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_box)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The names the list shows, each followed by ", ". */
	private static String names(ListView rows) {
		StringBuilder sb = new StringBuilder();
		// The last position is the footer, so it is left out.
		for (int i = 0; i < rows.getCount() - 1; i++) {
			sb.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text1)).getText()).append(", ");
		}
		return sb.toString();
	}

	/** The HTML the screen's web view was given. */
	private static String html(Activity screen, int viewId) {
		// Reads the data from the view's most recent loadDataWithBaseURL call.
		return shadowOf((WebView) screen.findViewById(viewId)).getLastLoadDataWithBaseURL().data;
	}
}
