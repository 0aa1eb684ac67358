package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import static com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTest.ACTION;
import static com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTest.first;
import static com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTest.outline;
import static com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTest.tab;
import static com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.mm.activities.LauncherTestBase;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.text.DateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import start.AppRunner;

/**
 * The conference's sessions, a session's details and my agenda against
 * the stand-in server, whose 30 sessions lie on the three days after today in New York.
 */
public class SessionsTest extends LauncherTestBase {

	private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

	@Before
	public void before() {
		ConferenceTest.fresh();
	}

	@After
	public void after() {
		ConferenceTest.restore();
	}

	/**
	 * The Sessions tab shows the first 10 sessions under their days; show more adds 10 at a
	 * time until all 30 show; the filter lists the tracks, and one track keeps its 6 sessions; a
	 * search lists that track's matching sessions, and clearing it shows the track again.
	 */
	@Test
	public void sessionsByDayWithShowMoreTrackFilterAndSearch() {
		TabActivity tabs = tabs();
		SessionsScreen sessions = (SessionsScreen) tab(tabs, "Sessions");
		ExpandableListView list = sessions.getExpandableListView();
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(day(1) + ": 8\n" + day(2) + ": 2\n"), WAIT));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.findViewById(R.id.showmoreLabel).performClick();
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(day(1) + ": 8\n" + day(2) + ": 12\n"), WAIT));
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.findViewById(R.id.showmoreLabel).performClick();
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(day(1) + ": 8\n" + day(2) + ": 12\n" + day(3) + ": 10\n"), WAIT));
		assertEquals(View.GONE, footer.getVisibility());

		sessions.findViewById(R.id.bar).performClick();
		Activity filter = AppRunner.launch(handedOn(tabs));
		assertEquals("View ALL Sessions\nEthics\nLitigation\nPlenary\nTechnology & Practice\nTrusts & Estates\n", rows(filter));
		tapRow(filter, "Trusts & Estates");
		// The framework hands the result to the tab's group that asked for it; Robolectric can't.
		assertTrue(filter.isFinishing());
		((SessionsTabGroupActivity) tabs.getLocalActivityManager().getActivity("Sessions"))
				.onActivityResult(100, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertText("Track : Trusts & Estates", sessions, R.id.label_category);
		String track = day(1) + ": 2\n" + day(2) + ": 2\n" + day(3) + ": 2\n";
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(track), WAIT));

		ListView found = sessions.findViewById(R.id.listview);
		type(sessions, "trust");
		assertTrue(AppRunner.idleUntil(() -> titles(found).equals("Special Needs Trusts\nCharitable Giving Strategies\n"), WAIT));
		type(sessions, "");
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(track), WAIT));

		// Back to all sessions; the track asked for again is fetched, not taken from the list of all.
		sessions.findViewById(R.id.bar).performClick();
		filter = AppRunner.launch(handedOn(tabs));
		tapRow(filter, "View ALL Sessions");
		((SessionsTabGroupActivity) tabs.getLocalActivityManager().getActivity("Sessions"))
				.onActivityResult(100, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(day(1) + ": 8\n" + day(2) + ": 2\n"), WAIT));
		assertNull(SessionsManager.getInstance().getSessions("Trusts & Estates"));
		assertTrue(AppRunner.idleUntil(() -> outline(list, false).equals(track), WAIT));
	}

	/**
	 * A session's details: title, day, time, room, track and speakers; a speaker opens the
	 * speaker's page in the web view; add to calendar, with no calendar on the device, offers the
	 * session as an event to the calendar apps.
	 */
	@Test
	public void sessionDetailsWithSpeakersAndAddToCalendar() {
		TabActivity tabs = tabs();
		ExpandableListView list = ((SessionsScreen) tab(tabs, "Sessions")).getExpandableListView();
		assertTrue(AppRunner.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0, WAIT));
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity details = AppRunner.launch(handedOn(tabs));
		assertTrue(AppRunner.screenText(details).startsWith("View ALL Sessions\nSession Detail\nOpening Plenary: The State of the Profession\n"
				+ "Date\n" + day(1) + "\nTime\n08:30 AM - 09:30 AM\nLocation\nGrand Ballroom\nTrack\nPlenary\nAdd to calendar\nSpeakers (hide)\n"
				+ "Margaret Hart\nChair, Committee on Professional Ethics\nDaniel Alvarez\nPresident of the Association\n"));

		((ViewGroup) details.findViewById(R.id.speakerList)).getChildAt(2).performClick();
		Intent web = handedOn(details);
		assertEquals(ACTION + "CustomWebViewRootVC", web.getAction());
		assertEquals(mServer.getBaseUrl() + "/conf/speakers/dalvarez.html", web.getStringExtra("url"));

		details.findViewById(R.id.add_to_calendar_button).performClick();
		Intent chooser = handedOn(details);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent event = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Opening Plenary: The State of the Profession", event.getStringExtra("title"));
		assertEquals("Empire Hotel, 1 Plaza Way, Albany, NY", event.getStringExtra("eventLocation"));
		assertEquals(at(1, "08:30"), event.getLongExtra("beginTime", 0));
		assertEquals(at(1, "09:30"), event.getLongExtra("endTime", 0));
	}

	/**
	 * The private My Agenda tab asks for login; logged in as jdoe, the conference opens on
	 * that tab with jdoe's 7 sessions in time order; a tap opens one as the agenda's detail.
	 */
	@Test
	public void myAgendaOfTheLoggedInMember() {
		TabActivity tabs = tabs();
		tab(tabs, "My Agenda");
		TabActivity again = (TabActivity) launchNext(ConferenceTest.logIn(handedOn(tabs)));
		Activity agenda = tab(again, "My Agenda");
		ListView list = agenda.findViewById(android.R.id.list);
		assertTrue(AppRunner.idleUntil(() -> titles(list).equals("Opening Plenary: The State of the Profession\nDrafting Wills for Blended Families\n"
				+ "Guardianship Proceedings in Practice\nEstate Tax Planning Update\nSpecial Needs Trusts\n"
				+ "Prospective Clients and Confidentiality\nClosing Session: Ethics Year in Review\n"), WAIT));
		tapRow(agenda, "Special Needs Trusts");
		Activity details = AppRunner.launch(handedOn(again));
		assertText("Agenda Detail", details, R.id.title);
		assertText("Special Needs Trusts", details, R.id.session_title);
		assertText(day(2), details, R.id.session_date);
	}

	/** The date n days after today in New York, as the headings show it. */
	private static String day(int n) {
		return DateFormat.getDateInstance(DateFormat.FULL).format(new Date(at(n, "12:00")));
	}

	/** The time of day on the day n days after today in New York, in milliseconds. */
	private static long at(int n, String time) {
		return ZonedDateTime.of(LocalDate.now(NEW_YORK).plusDays(n), LocalTime.parse(time), NEW_YORK).toInstant().toEpochMilli();
	}

	/** The first text of each row of the list, one a line. */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(first(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** Types the text into the screen's search box and lets its delay pass. */
	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_box)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
