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

import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.conference.manager.ExhibitorManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.HomeScreen;
import com.zaldenex.poweredbydub.assoc.mm.activities.LauncherTestBase;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;

/**
 * Issue 9's job J25 (exhibitors) against the stand-in server's 30 exhibitors: the list with
 * show-more and search, an exhibitor's details and booths, and a booth on the floor map with its
 * marker.
 */
public class ExhibitorsTest extends LauncherTestBase {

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
		View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 11, WAIT));
		assertEquals("Abacus Legal Billing, Atlas Court Reporting, Bar Foundation Scholarships, Beacon Legal Research, Brightline E-Discovery, "
				+ "Capitol Process Servers, Clearview Case Management, Continental Title Insurance, Docket Watch Services, Empire State Law Library, ",
				names(rows));
		for (int shown = 21; shown <= 31; shown += 10) {
			assertEquals(View.VISIBLE, footer.getVisibility());
			footer.findViewById(R.id.showmoreLabel).performClick();
			int n = shown;
			assertTrue(AppRunner.idleUntil(() -> rows.getCount() == n, WAIT));
		}
		assertTrue(names(rows).endsWith("Trident Records Retrieval, Unity Pro Bono Network, Westbrook Law Firm Marketing, "));
		assertEquals(View.GONE, footer.getVisibility());

		((EditText) list.findViewById(R.id.search_box)).setText("legal");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(AppRunner.idleUntil(() -> rows.getCount() == 6, WAIT));
		assertEquals("Abacus Legal Billing, Beacon Legal Research, Fairway Legal Staffing, Liberty Legal Cloud, Paragon Legal Publishers, ", names(rows));

		tapRow(list, "Beacon Legal Research");
		Activity details = launchNext(list);
		assertText("Beacon Legal Research", details, R.id.exhibitor_title);
		assertText(" 104, 105", details, R.id.exhibitor_booth_text);
		assertTrue(html(details, R.id.description).contains("Case law, statutes and ethics opinions"));
		Activity booths = open(details, R.id.view_on_map_button);
		assertEquals("Exhibit Hall\nBooth Number : 104\nExhibit Hall\nBooth Number : 105\n", rows(booths));

		assertTrue("floor plan", AppRunner.idleUntil(() -> ExhibitorManager.getInstance().getBoothDetail("Booth105") != null, WAIT));
		tapRow(booths, "105");
		Activity map = launchNext(booths);
		assertText("Map", map, R.id.actiontitle);
		String image = mServer.getBaseUrl() + "/conf/floorplan.png";
		assertTrue(html(map, R.id.webview).contains("<img src=\"" + image + "\"><div style=\"position:absolute;left:216px;top:40px;"));

		tapRow(list, "Abacus Legal Billing");
		Intent one = open(launchNext(list), R.id.view_on_map_button).getIntent();
		assertEquals(image + " 24 40", one.getStringExtra("image") + " " + one.getStringExtra("coord_x") + " " + one.getStringExtra("coord_y"));
	}

	/** The names the list shows, each followed by ", ". */
	private static String names(ListView rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getCount() - 1; i++) {
			sb.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text1)).getText()).append(", ");
		}
		return sb.toString();
	}

	/** The HTML the screen's web view was given. */
	private static String html(Activity screen, int viewId) {
		return shadowOf((WebView) screen.findViewById(viewId)).getLastLoadDataWithBaseURL().data;
	}
}
