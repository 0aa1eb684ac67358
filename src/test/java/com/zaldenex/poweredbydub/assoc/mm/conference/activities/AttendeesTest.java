/*
 * Drives the attendees screen under Robolectric against the server in mServer. With the served
 * config, the whole list is loaded once and filtered on the device as the search box changes.
 * After the attendees module is swapped for one holding only a url, the same typing is answered by
 * the server's people search. Every step follows one pattern: launch the screen by its intent
 * action, set the search box, advance the main looper past the input delay, then read the rows or
 * tap one and follow the activity it starts. Both tests wait for Home's config to hold the
 * attendeesmodule entry, because later steps read and replace that entry.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.conference.manager.AttendeesManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.HomeScreen;
import com.zaldenex.poweredbydub.assoc.mm.activities.LauncherTestBase;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.assoc.parsers.AttendeeParser;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;

/**
 * The conference's attendees against the stand-in server, logged in as jdoe.
 */
public class AttendeesTest extends LauncherTestBase {

	/**
	 * In cache mode (the served config) the whole list shows by last name and typing keeps,
	 * on the device, the attendees whose first, last, preferred or full name starts with the text;
	 * in search mode (an attendees module without isCache) typing asks the people search, which
	 * also finds people who do not attend, and the search shows again when the screen is opened
	 * anew; in both a tap opens the person's profile, by the attendees url or the directory's.
	 */
	@Test
	public void filteredOnTheDeviceOrSearchedOnTheServerAndOpened() {
		// Logs in without the login screen by setting the credentials and marking them valid
		// directly on the singleton.
		LoginManager.getInstance().setCredentials("jdoe", "ethics2024");
		LoginManager.getInstance().setValidCredentials(true);
		// AttendeesManager is a singleton, so attendees cached by an earlier test would otherwise
		// be shown instead of the server's list.
		AttendeesManager.getInstance().resetManager();
		AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		ApplicationContextManager config = ApplicationContextManager.getInstance();
		// idleUntil runs the looper until the condition holds or WAIT passes, and it returns
		// whether the condition held.
		assertTrue("config", AppRunner.idleUntil(() -> config.getConfig("attendeesmodule") != null, WAIT));

		Activity list = attendees();
		// The rows are ordered by last name, one name per line.
		assertEquals("William Ashford\nGrace Donnelly\nElena Fairbanks\nThomas Garrity\nKenji Harada\nAnn Lee\n"
				+ "Margaret McAllister\nNadia Nasser\nPatrick O'Brien\nRachel Pereira\nArthur Sullivan\nDiana Vasquez\n", rows(list));
		// A single letter keeps every attendee with some name part starting with "a", whether that
		// part is the first name or the last name.
		type(list, "a");
		assertEquals("William Ashford\nAnn Lee\nArthur Sullivan\n", rows(list));
		// Because the text contains a space, only the full name can match it, so one row is left.
		type(list, "ann l");
		assertEquals("Ann Lee\n", rows(list));
		// The row's label and the name on the opened profile differ, which shows that the profile
		// screen fills its own summary. The url carries the attendee's id under the attendees
		// path.
		assertEquals(mServer.getBaseUrl() + "/conf/attendees?&id=alee", profile(list, "Ann Lee", "Annie Lee"));
		type(list, "zim");
		// When nothing matches, the list is empty and the framework's empty view shows the message
		// instead.
		assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
		assertEquals("No results found.", text(list, android.R.id.empty));

		// The new module copies only the url, so isCache is absent and the screen switches to
		// asking the server.
		Hashtable<String, Object> search = new Hashtable<String, Object>();
		search.put("url", config.getConfig("attendeesmodule").getString("url", null));
		config.getConfig().put("attendeesmodule", new Module(search));
		list = attendees();
		type(list, "zim");
		assertEquals("Zachary Zimmerman\n", rows(list));
		// A freshly launched screen shows the previous search result again without any typing.
		list = attendees();
		assertEquals("Zachary Zimmerman\n", rows(list));
		// In search mode, the profile url comes from the directory with the person's key rather
		// than from the attendees path.
		assertEquals(mServer.getBaseUrl() + "/directory?&k=zzimmerman", profile(list, "Zachary Zimmerman", "Zach Zimmerman"));
	}

	/**
	 * The people search's rows, also unquoted ones, list each attendee by name; a row the
	 * list reuses for an attendee with both names shows it, after an attendee without a last name.
	 */
	@Test
	public void searchedRowsShowTheirNames() {
		AttendeesManager.getInstance().resetManager();
		AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		ApplicationContextManager config = ApplicationContextManager.getInstance();
		assertTrue("config", AppRunner.idleUntil(() -> config.getConfig("attendeesmodule") != null, WAIT));
		Hashtable<String, Object> search = new Hashtable<String, Object>();
		search.put("url", config.getConfig("attendeesmodule").getString("url", null));
		config.getConfig().put("attendeesmodule", new Module(search));

		AttendeesScreen list = (AttendeesScreen) attendees();
		// A parsed response is fed straight to handleResponse, so no network request is made; the
		// second record has an empty last name.
		list.handleResponse(new AttendeeParser().parse("[Ann,Lee,Annie,alee\nCher,,Cher,cher]"));
		AppRunner.idle();
		ListView rows = list.findViewById(android.R.id.list);
		// Position 0 is built without a convertView and comes out hidden.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.GONE, row.getVisibility());
		// The hidden view is handed back as the convertView for position 1, which checks that the
		// adapter makes a reused row visible again and rewrites its text.
		row = rows.getAdapter().getView(1, row, rows);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.text1)).getText().toString());
	}

	/**
	 * The screen is opened by its action string, with the back button titled More as it would be
	 * from the More tab.
	 */
	private static Activity attendees() {
		return AppRunner.launch(new Intent("com.zaldenex.poweredbydub.assoc.intent.action.ConfAttendeesRootVC")
				.putExtra("backButtonTitle", "More"));
	}

	/**
	 * Types the text into the screen's search box and lets its delay pass.
	 */
	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_box)).setText(text);
		// Advancing the paused main looper by a second lets the screen's delayed filter or search
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Taps the row, waits until the profile it opens shows the name; returns the profile's url.
	 */
	private static String profile(Activity list, String row, String name) {
		tapRow(list, row);
		// launchNext starts whatever activity the tap asked for.
		Activity profile = launchNext(list);
		// The test waits because the profile fills its summary only after its own load.
		assertTrue(name, AppRunner.idleUntil(() -> text(profile, R.id.contact_summary).equals(name), WAIT));
		return profile.getIntent().getStringExtra("url");
	}
}
