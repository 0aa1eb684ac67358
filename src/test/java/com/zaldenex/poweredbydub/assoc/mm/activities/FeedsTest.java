/*
 * Exercises the news, messages, web view and events screens. It launches each with AppRunner,
 * expands their ExpandableListViews and reads every row's text. The served dates are relative to
 * now, so expected dates are computed with java.time in New York. @Before sets New York as the
 * default zone and @After restores the earlier default, so the zone change does not outlast the
 * test. Login is toggled through LoginManager to reveal private feeds and calendars. Screens that
 * hand off to a player, to mail, to the calendar or to the web view are checked through the intent
 * they started, with handedOn. The web view's clients are driven directly through their shadows.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import start.AppRunner;

/**
 * The news, the messages and the events calendar against the stand-in
 * server's feeds and calendars, dated relative to now. Native graphics give images their pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest extends LauncherTestBase {

	/**
	 * This is the action of the app's web view screen, which pages open in.
	 */
	private static final String WEB = "com.zaldenex.poweredbydub.assoc.intent.action.CustomWebViewRootVC";
	private static final ZoneId NY = ZoneId.of("America/New_York");
	/**
	 * It matches the app's long date format in US English.
	 */
	private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);

	/**
	 * This holds the default zone from before the test, which restoreZone puts back.
	 */
	private TimeZone mZone;

	/** No user is logged in; the device is in New York. */
	@Before
	public void forget() {
		// The tests start logged out and call logIn when they need the private feeds.
		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		LoginManager.getInstance().cleanUserCache();
		mZone = TimeZone.getDefault();
		// The served event times and the XSD date checks both assume a device in New York.
		TimeZone.setDefault(TimeZone.getTimeZone(NY));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	/**
	 * The visible feeds in config order, each newest first, the private one only when logged
	 * in; a row shows the date, the age and the image; a page opens in the web view with the
	 * credentials, a podcast and a video in a player.
	 */
	@Test
	public void newsGroupedNewestFirstAndOpened() {
		Activity news = openTile("News");
		// Groups come in config order, each feed's entries newest first, and the private bulletin
		// is absent while logged out.
		String open = "Association News\nAnnual Meeting registration opens\nHouse of Delegates adopts new pro bono guidelines\n"
				+ "Ethics in Practice podcast: conflicts of interest\nVideo: the new e-filing rules explained\nBar examination results released\n"
				+ "Ethics Opinions\nOpinion 1019: a lawyer's use of cloud storage\nOpinion 1018: fee sharing with non-lawyers\n"
				+ "Opinion 1017: reply to an online review\n";
		assertEquals(open, titles(news));
		String meeting = "Annual Meeting registration opens";
		// The row shows the title, the date and the age. The entry is five hours old, so both its
		// date and "5h ago" follow from now.
		assertEquals(meeting + "\n" + ZonedDateTime.now(NY).minusHours(5).format(LONG) + "\n5h ago\n", PeopleTest.shown(row(news, meeting)));
		// Drawing a row without its image asks anew, so it is drawn again only after a change.
		boolean[] changed = { false };
		((ExpandableListView) news.findViewById(android.R.id.list)).getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		// Each poll clears the flag, so the row is rebuilt once per adapter change. The pixel
		// check shows that the decoded bitmap was drawn.
		assertTrue("image", AppRunner.idleUntil(() -> {
			ImageView image = changed[0] ? row(news, meeting).findViewById(R.id.news_image) : null;
			changed[0] = false;
			return image != null && image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 3) == 0xFFB8412C;
		}, WAIT));

		tapRow(news, meeting);
		// While logged out, a page opens with null credentials.
		assertOpened(news, "/news/association/annual-meeting-registration.html", null, null);
		// Audio and video links go to a player with a MIME type, not to the web view.
		assertPlays(news, "Ethics in Practice podcast", "/media/ethics-podcast-12.mp3", "audio/*");
		assertPlays(news, "Video: the new e-filing rules", "/media/e-filing-rules.mp4", "video/*");

		logIn();
		// Relaunching with the same intent reads the feeds again, now with the login.
		Activity again = AppRunner.launch(news.getIntent());
		assertEquals(open + "Members' Bulletin\nMember rates for malpractice insurance renewal\nDues reminder: renew by June 30\n", titles(again));
		tapRow(again, "Member rates");
		assertOpened(again, "/news/members/malpractice-renewal.html", "jdoe", "ethics2024");
	}

	/**
	 * The private forum (with the login's credentials), then the announcements, each newest
	 * first; refresh loads them again; a tap opens the message's page with the credentials.
	 */
	@Test
	public void messagesGroupedAndOpenedWithCredentials() {
		Activity messages = PeopleTest.openTile("Messages");
		String all = "Ethics Forum\nRE: Retainer agreements for flat fees\nConflicts check software recommendations?\n"
				+ "RE: Advertising rules for social media\nCommunity Announcements\nScheduled maintenance this weekend\n"
				+ "Community forum guidelines updated\n";
		assertEquals(all, titles(messages));
		// A refresh must reload to the same groups, without duplicating them.
		messages.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertEquals(all, titles(messages));
		tapRow(messages, "RE: Retainer");
		assertOpened(messages, "/messages/forum/flat-fee-retainers.html", "jdoe", "ethics2024");
	}

	/**
	 * The web view opened on a private message answers its server's login request with the
	 * credentials it was given.
	 */
	@Test
	public void webViewAnswersLoginWithCredentials() {
		Activity messages = PeopleTest.openTile("Messages");
		titles(messages);
		tapRow(messages, "RE: Retainer");
		// The web view screen is launched from the handed-on intent, so its client can be driven
		// directly.
		WebView view = AppRunner.launch(handedOn(messages)).findViewById(R.id.webview);
		String[] given = new String[1];
		// The stub handler records the user and password that the client answers with.
		shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public boolean useHttpAuthUsernamePassword() {
				return true;
			}

			@Override
			public void proceed(String user, String password) {
				given[0] = user + " " + password;
			}
		}, "127.0.0.1", "Members");
		assertEquals("jdoe ethics2024", given[0]);
	}

	/**
	 * The web view's loading dialog closes when its page finishes, also after a fast load
	 * whose progress goes from 10 straight to 100.
	 */
	@Test
	public void webViewDialogClosesWhenAFastPageFinishes() {
		// The page is opened straight from its URL, without a list screen in between.
		String url = mServer.getBaseUrl() + "/messages/forum/flat-fee-retainers.html";
		Activity web = AppRunner.launch(new Intent(WEB).putExtra("url", url));
		WebView view = web.findViewById(R.id.webview);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Progress jumps from 10 to 100 with nothing between, which is the fast-load case.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		// idle runs the pending main-looper work, so the dialog has been dismissed before the
		// check.
		AppRunner.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * One group per visible calendar (the config's hidden one is left out), occurrences by
	 * start within the next 90 days (recurrences less their exceptions, the past ones of a series
	 * dropped); the committee's only when logged in. The details show date, time with zone,
	 * location and description, and hand the event on to mail and to the calendar.
	 */
	@Test
	public void eventsWithinWindowAndDetailsHandedOn() {
		Activity events = openTile("Events");
		String lunch = "Ethics Lunch & Learn\n";
		String webinar = "CLE webinar: Trust accounting\n";
		// Rows are grouped by calendar and sorted by start. A recurring event shows one row per
		// remaining occurrence, interleaved with the single events.
		String open = "Association Events\n" + lunch + lunch + "Annual Meeting\n" + lunch + "Law Day Celebration\n" + lunch + lunch
				+ "Bar Leaders Conference\nCLE Programs\n" + webinar + "CLE: Ethics for the Solo Practitioner\n" + webinar.repeat(5);
		assertEquals(open, titles(events));

		tapRow(events, "Annual Meeting");
		Activity details = launchNext(events);
		LocalDate day = LocalDate.now(NY).plusDays(12);
		String shown = AppRunner.screenText(details);
		// The pattern matches in DOTALL mode. The zone abbreviation may be EDT or EST, depending
		// on the day twelve days ahead.
		assertTrue(shown, shown.matches("(?s).*\nAnnual Meeting\nDate:\n" + day.format(LONG) + "\nTime:\n9:00 AM - 5:00 PM E[DS]T\n"
				+ "Location:\nEmpire Hotel, 1 Plaza Way, Albany, NY\nThe Annual Meeting of the Association: .*"));

		details.findViewById(R.id.send_as_email_wrapper).performClick();
		Intent mail = handedOn(details).getParcelableExtra(Intent.EXTRA_INTENT);
		// Mail is started through a chooser, whose wrapped intent carries the subject and the
		// text.
		assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getDataString());
		assertEquals("Annual Meeting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Location: Empire Hotel"));
		details.findViewById(R.id.save_calender_wrapper).performClick();
		Intent save = handedOn(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event", save.getAction() + " " + save.getType());
		// The calendar gets the start at 9:00 New York time in epoch milliseconds, and an end
		// eight hours later, matching 9 AM to 5 PM.
		long begin = day.atTime(9, 0).atZone(NY).toInstant().toEpochMilli();
		assertEquals(begin, save.getLongExtra("beginTime", 0));
		assertEquals(begin + 8 * 3600000L, save.getLongExtra("endTime", 0));

		logIn();
		// Logged in, a committee calendar adds seven occurrences after the open groups.
		assertEquals(open + "Committee Meetings\n" + "Committee on Professional Ethics\n".repeat(7), titles(AppRunner.launch(events.getIntent())));
	}

	/**
	 * An event with only an end date shows that date, all day, and one with no date
	 * shows all day; news opened without its source loads nothing on refresh.
	 */
	@Test
	public void eventDetailsWithOneDateOrNoneAndNewsWithoutSource() {
		LocalDate day = LocalDate.now(NY).plusDays(3);
		Intent event = new Intent(RuntimeEnvironment.getApplication(), EventDetailsScreen.class).putExtra("event_title", "Law Day Celebration");
		// A copy of the intent gets the end date, which leaves the original without dates for the
		// second launch.
		String shown = AppRunner.screenText(AppRunner.launch(new Intent(event)
				.putExtra("event_end_date", day.atTime(17, 0).atZone(NY).toInstant().toEpochMilli())));
		// With only an end date, that date is shown and the time reads all day.
		assertTrue(shown, shown.contains("\nLaw Day Celebration\nDate:\n" + day.format(LONG) + "\nTime:\nAll-day\n"));
		shown = AppRunner.screenText(AppRunner.launch(event));
		assertTrue(shown, shown.contains("\nLaw Day Celebration\nDate:\nTime:\nAll-day\n"));

		// Launched without the extras the list screen would pass, refresh has no source, so the
		// empty view keeps its loading text.
		Activity news = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NewsScreen.class));
		news.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertText("Loading...", news, android.R.id.empty);
	}

	/**
	 * With no calendars in the config, as when the screen comes back before the config is
	 * read again, the screen shows that there are no events.
	 */
	@Test
	public void eventsWithoutCalendarsShowNone() {
		// The screen is started directly rather than from a tile, and its empty view must become
		// visible.
		Activity events = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EventsScreen.class));
		assertTrue("no events shown", AppRunner.idleUntil(() -> events.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, WAIT));
	}

	/**
	 * A feed's XSD timestamp that ends in Z is UTC on a device in New York; a date alone is the
	 * device's midnight.
	 */
	@Test
	public void xsdTimestampEndingInZIsUtc() {
		// The trailing Z must be read as UTC, not as the default zone.
		assertEquals(Instant.parse("2013-04-05T14:30:15Z").toEpochMilli(), Utils.readXSDate("2013-04-05T14:30:15Z").getTime());
		// Without a time, the result is midnight in the default zone.
		assertEquals(LocalDate.of(2013, 4, 5).atStartOfDay(NY).toInstant().toEpochMilli(), Utils.readXSDate("2013-04-05").getTime());
	}

	private static void logIn() {
		LoginManager.getInstance().setCredentials("jdoe", "ethics2024");
		LoginManager.getInstance().setValidCredentials(true);
	}

	/**
	 * Starts the portal and opens its public tile of the given title.
	 */
	private static Activity openTile(String title) {
		// launchNext returns the screen that the tile tap started.
		return launchNext(PeopleTest.tapTile(title));
	}

	/**
	 * Waits until the screen's groups show, expands them all and returns the group and entry
	 * titles, one a line.
	 */
	private static String titles(Activity screen) {
		ExpandableListView list = screen.findViewById(android.R.id.list);
		// The adapter appears only after the load, so its group count is polled.
		assertTrue("groups shown", AppRunner.idleUntil(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0, WAIT));
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// Every group is expanded, so the flat adapter lists all the children.
			list.expandGroup(i);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the first line of each row, its title, is kept.
			sb.append(PeopleTest.shown(list.getAdapter().getView(i, null, list)).split("\n")[0]).append('\n');
		}
		return sb.toString();
	}

	/** The list row whose title is the given one. */
	private static View row(Activity screen, String title) {
		ExpandableListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView, so it reflects the current data.
			View row = list.getAdapter().getView(i, null, list);
			if (PeopleTest.shown(row).startsWith(title + "\n")) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private void assertPlays(Activity news, String title, String path, String type) {
		tapRow(news, title);
		// The player must be started with the media's full address and type.
		Intent play = handedOn(news);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(mServer.getBaseUrl() + path, play.getDataString());
		assertEquals(type, play.getType());
	}

	/** The screen opened the page in the web view with the credentials. */
	private void assertOpened(Activity screen, String path, String user, String password) {
		Intent page = handedOn(screen);
		assertEquals(WEB, page.getAction());
		assertEquals(mServer.getBaseUrl() + path, page.getStringExtra("url"));
		// For logged-out pages null is expected, because getStringExtra gives null for a missing
		// extra.
		assertEquals(user, page.getStringExtra("userID"));
		assertEquals(password, page.getStringExtra("password"));
	}
}
