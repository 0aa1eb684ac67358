/*
 * Drives the app's launcher flow through its real screens: each test calls startApp to reach the
 * search screen, then fills in fields, taps views and launches whatever activity a tap starts,
 * reading back texts, list rows and the intents handed to other apps. The private helpers search,
 * find and pickCategory wrap the search form and the category list, so one test can chain several
 * searches on the same search screen. The counts rest on five bundled files and three more the
 * server adds, eight in all. LauncherTestBase resets the shared manager singletons before each
 * test.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.model.FileNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import start.AppRunner;

/**
 * The launcher flow through the app's own screens, managers and provider,
 * against the stand-in server (bundled database: files 1016-1020; server: 1016-1023).
 */
public class LauncherFlowTest extends LauncherTestBase {

	/**
	 * The first start copies the database, loads the config and stores the server's 3 new
	 * files; a second start (a new process, server down) copies nothing and still opens the search.
	 */
	@Test
	public void startInstallsDatabaseLoadsConfigAndFetchesNewFiles() {
		// startApp only returns once three notifications are stored, so the checks below read the
		// state after the fetch has finished.
		startApp();
		// The default of false makes this fail unless the copy step recorded its flag in shared
		// preferences.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("DATABASE_COPY_STATE", Context.MODE_PRIVATE)
				.getBoolean("is_database_copied", false));
		assertNotNull(ApplicationContextManager.getInstance().getConfig("SearchModule"));
		// The five bundled files (1016-1020) plus the server's three new ones (1021-1023) give 8;
		// files the server sends that are already bundled are not stored twice.
		assertEquals(8, FileManager.getInstance().getFileCount());

		// Stopping the server and nulling the field makes startApp skip its wait for three
		// notifications and makes stopServer skip a second stop.
		mServer.stop();
		mServer = null;
		// The manager is a singleton that outlives the first start, so clearing its config lets
		// the second start behave as a new process.
		ApplicationContextManager.getInstance().setConfig(null);
		assertNotNull(startApp());
		// With the server down no config loads, yet the search screen still opens.
		assertNull(ApplicationContextManager.getInstance().getConfig());
		// The copied database is kept: the second start neither copies again nor loses the fetched
		// files, so the count stays 8.
		assertEquals(8, FileManager.getInstance().getFileCount());
	}

	/**
	 * Search by keyword (also finding a downloaded file), by opinion number, in the
	 * descriptions, and all files when every field is empty; reset clears fields and category.
	 */
	@Test
	public void searchShowsCountAndRows() {
		// All searches in this test reuse this one search screen; each opens a fresh result list.
		SearchScreen search = startApp();
		// Each row's texts are joined by newlines, so a title and its header line appear next to
		// each other in the returned string.
		String rows = search(search, "Confidential", "", false, "Found 2 Results");
		assertTrue(rows, rows.contains("Storing client files with a cloud provider\nOpinion 1018 - March 21, 2023"));
		assertTrue(rows, rows.contains("Responding to a negative online review by a former client"));
		// The spaces around the number still give a match, so the opinion field is matched after
		// trimming.
		rows = search(search, "", " 1019 ", false, "Found 1 Result");
		assertTrue(rows, rows.contains("Representing both buyer and seller in a home sale"));
		// "online" is a keyword prefix of 1021 only, but in the descriptions of 1018 and 1020.
		assertTrue(search(search, "online", "", false, "Found 1 Result").contains("Opinion 1021"));
		// With the box checked the count drops from what the keywords gave to 2, and 1021 is no
		// longer among them: the keyword is then matched in the descriptions instead.
		rows = search(search, "online", "", true, "Found 2 Results");
		assertTrue(rows, rows.contains("Opinion 1018") && rows.contains("Opinion 1020"));
		// 1016 is both bundled and on the server, yet only one row comes back.
		search(search, "", "1016", false, "Found 1 Result");
		// find rather than search, since rows waits for at least one row and would fail on an
		// empty list.
		find(search, "zzz", "", false, "No Results Found");

		// The chosen category stays on the search screen and narrows every search after it until
		// reset.
		pickCategory(search, "fees");
		// With every field empty, the category alone narrows the list to one file.
		search(search, "", "", false, "Found 1 Result");
		((CheckBox) search.findViewById(R.id.searchOption)).setChecked(true);
		((EditText) search.findViewById(R.id.searchBox)).setText("x");
		// Reset is tapped after the checkbox and box were changed, so the checks below prove it
		// clears both as well as the category.
		search.findViewById(R.id.resetBtn).performClick();
		assertText("Select Category", search, R.id.category);
		assertText("", search, R.id.searchBox);
		assertFalse(((CheckBox) search.findViewById(R.id.searchOption)).isChecked());
		// Searching with every field empty and no category starts the list with the Show_All extra
		// rather than a query.
		search.findViewById(R.id.searchBtn).performClick();
		// launchNext instead of find, because find would set the fields again before tapping
		// Search.
		Activity list = launchNext(search);
		assertTrue(list.getIntent().getBooleanExtra("Show_All", false));
		// Show_All lists every file on the device: 5 bundled plus 3 fetched.
		assertTrue(AppRunner.idleUntil(() -> text(list, R.id.searchResultCount).equals("Found 8 Results"), WAIT));
	}

	/**
	 * The category list shows the categories by name; the chosen one shows on the search
	 * screen and narrows the search; choosing it again clears it.
	 */
	@Test
	public void categoryNarrowsSearch() {
		SearchScreen search = startApp();
		// The category list activity is returned even though it has finished, so its rows can
		// still be read.
		Activity categories = pickCategory(search, "technology");
		// One row per category, in alphabetical order.
		assertEquals("advertising\nconfidentiality\nconflicts of interest\nfees\nlaw firm management\nreal estate\n"
				+ "technology\ntrusts and estates\n", rows(categories));
		assertText("technology", search, R.id.category);
		// With no text and only the category set, 1018 and 1023 match.
		String rows = search(search, "", "", false, "Found 2 Results");
		assertTrue(rows, rows.contains("Opinion 1018") && rows.contains("Opinion 1023"));
		// Keyword and category combine: "attorney" within this category gives one file, while
		// without the category (below) it gives two.
		assertTrue(search(search, "attorney", "", false, "Found 1 Result").contains("Sponsored social media posts"));

		// Tapping the already chosen category again clears the choice rather than keeping it.
		pickCategory(search, "technology");
		assertText("Select Category", search, R.id.category);
		search(search, "attorney", "", false, "Found 2 Results");
	}

	/**
	 * The device's Back key leaves the category list keeping the choice, which the search
	 * screen still shows and searches by.
	 */
	@Test
	public void backKeyKeepsTheCategory() {
		SearchScreen search = startApp();
		pickCategory(search, "technology");
		// The category list is opened a second time, with a choice already made.
		Activity categories = open(search, R.id.categoryWrapper);
		// rows waits until the list is filled, so Back reaches a fully set-up screen.
		rows(categories);
		// Both the down and the up event are sent, because an Activity only treats Back as pressed
		// once the key comes up after a tracked key down.
		categories.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		categories.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// returnTo asserts the list is finishing, which only the Back key can have caused here,
		// and delivers its result to the search screen.
		returnTo(search, categories);
		assertText("technology", search, R.id.category);
		search(search, "attorney", "", false, "Found 1 Result");
	}

	/**
	 * A file's digest, header, topic and description show; email and download hand on the
	 * file's path.
	 */
	@Test
	public void fileDetailsShowAndHandOnThePath() {
		SearchScreen search = startApp();
		// Opinion 1016 alone matches, so the list has a single row to tap.
		Activity list = find(search, "", "1016", false, "Found 1 Result");
		tapRow(list, "Opinion 1016");
		Activity details = launchNext(list);
		// The details container only becomes visible once the file's details have loaded.
		assertTrue(AppRunner.idleUntil(() -> details.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(text(details, R.id.digest).startsWith("Digest: A lawyer may serve as trustee of a trust"));
		assertText("File Header: Opinion 1016 - January 12, 2023", details, R.id.file_header);
		assertText("Topic: Lawyer serving as trustee of a client's trust", details, R.id.topic);
		// The description goes into the WebView through loadDataWithBaseURL, whose data the shadow
		// records.
		assertTrue(shadowOf((WebView) details.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data
				.contains("revocable trust"));

		// The same path is handed on by both email and download, built from the server's base URL
		// and the file number.
		String path = "http://127.0.0.1:8765/pdf/1016.pdf";
		details.findViewById(R.id.sendAsEmailWrapper).performClick();
		// The email is wrapped in a chooser; the SENDTO intent sits in its EXTRA_INTENT.
		Intent email = handedOn(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// A bare mailto leaves the recipient for the user to fill in.
		assertEquals("mailto:", email.getDataString());
		assertEquals("File Path: " + path, email.getStringExtra(Intent.EXTRA_TEXT));
		// The subject joins the file header and the topic with " / ".
		assertEquals("Opinion 1016 - January 12, 2023 / Lawyer serving as trustee of a client's trust",
				email.getStringExtra(Intent.EXTRA_SUBJECT));
		details.findViewById(R.id.downloadFileWrapper).performClick();
		// getNextStartedActivity takes each intent off the queue, so after the email's chooser was
		// read this returns the download intent.
		Intent download = handedOn(details);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(path, download.getDataString());
	}

	/**
	 * The badge shows for the new files; the list shows them; one opened shows the complete
	 * file and leaves the list on return.
	 */
	@Test
	public void newFileNotifications() {
		SearchScreen search = startApp();
		// The badge only appears once the notification count is known, so the test waits for it.
		assertTrue(AppRunner.idleUntil(() -> search.findViewById(R.id.notificationNo).getVisibility() == View.VISIBLE, WAIT));
		assertEquals(View.VISIBLE, search.findViewById(R.id.iconalert).getVisibility());
		assertText("Notification", search, R.id.notificationNo);

		// The notification border opens the list of new files.
		Activity notifications = open(search, R.id.notification_border);
		tapRow(notifications, "Added New File: Opinion 1022");
		// Read after the tap: the list still holds all three rows until the opened file returns.
		String shown = rows(notifications);
		assertTrue(shown, shown.contains("Added New File: Opinion 1021") && shown.contains("Added New File: Opinion 1023"));
		// The notification opens the same details screen as a search row, showing the complete
		// file.
		Activity details = launchNext(notifications);
		assertTrue(AppRunner.idleUntil(() -> details.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE, WAIT));
		assertText("File Header: Opinion 1022 - October 2, 2023", details, R.id.file_header);
		assertText("Topic: Hiring a paralegal who worked for opposing counsel", details, R.id.topic);
		assertTrue(text(details, R.id.digest).startsWith("Digest: "));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data
				.contains("screen the paralegal"));

		// The details screen's own back view finishes it, so returnTo can hand its result to the
		// list.
		details.findViewById(R.id.des_back).performClick();
		// The delete runs in the background before the list hears of it: meanwhile the list keeps
		// the count it was told, as a ListView must when it lays out its rows.
		PausedExecutorService background = new PausedExecutorService();
		// Routes every AsyncTask into the paused executor, so the idle inside returnTo cannot run
		// the delete.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Delivering the result starts the delete, which waits in the paused executor.
		returnTo(notifications, details);
		// Runs the delete off the main thread; its result has not reached the list yet.
		background.runAll();
		ListView list = notifications.findViewById(android.R.id.list);
		// The ListView's count and its adapter's count must still agree after the delete ran but
		// before the list heard of it.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Restores the default AsyncTask executor so the rest of this test and later tests run
		// their tasks normally.
		ShadowPausedAsyncTask.reset();
		// The progress bar hides once the list has reloaded after the delete.
		assertTrue(AppRunner.idleUntil(() -> notifications.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE, WAIT));
		// Three new files minus the opened 1022 leaves 2.
		assertEquals(2, FileNotificationDataItem.getNotificationCount());
		shown = rows(notifications);
		assertFalse(shown, shown.contains("Opinion 1022"));
		assertTrue(shown, shown.contains("Opinion 1021") && shown.contains("Opinion 1023"));
	}

	/**
	 * The search screen watches the notifications only while started, with one observer.
	 */
	@Test
	public void searchWatchesNotificationsWhileStarted() {
		SearchScreen search = startApp();
		// The shadow resolver lists the observers registered for each URI.
		ShadowContentResolver resolver = shadowOf(search.getContentResolver());
		assertEquals(1, resolver.getContentObservers(FileData.Notification.CONTENT_URI).size());
		// Stopping the screen unregisters its observer.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(search);
		assertEquals(0, resolver.getContentObservers(FileData.Notification.CONTENT_URI).size());
		// Restart then start, the order Android uses after a stop; exactly one observer afterwards
		// shows the restart does not leave a second one registered.
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(search);
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(search);
		assertEquals(1, resolver.getContentObservers(FileData.Notification.CONTENT_URI).size());
	}

	/**
	 * The info screen shows the config's about text, email, site and phone (and hands them
	 * on), the version and the number of files on the device.
	 */
	@Test
	public void infoShowsConfigVersionAndFileCount() {
		// The info screen is opened from the search screen's info icon.
		Activity info = open(startApp(), R.id.infoIcon);
		assertTrue(text(info, R.id.about_text_view).startsWith("The Committee on Professional Ethics answers"));
		// The version text begins with a newline.
		assertEquals("\nVersion: 1.0", text(info, R.id.about_text_view2));
		// The same count of 8 as FileManager reports after the start.
		assertText("File Count on Device: 8", info, R.id.fileCount);
		assertText("Email the Ethics Committee", info, R.id.emailHelpDeskButton);
		assertText("Ethics Committee web site", info, R.id.helpDeskWebSiteButton);
		assertText("Call the Ethics Hotline", info, R.id.callHelpDeskButton);

		info.findViewById(R.id.emailHelpDeskButton).performClick();
		// As with file details, the email is wrapped in a chooser.
		Intent email = handedOn(info).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:ethics@bar-association.example", email.getDataString());
		// The body carries the app version.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));
		info.findViewById(R.id.callHelpDeskButton).performClick();
		Intent call = handedOn(info);
		// ACTION_CALL places the call directly rather than opening the dialler.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:212-555-0142", call.getDataString());
		// The website opens inside the app's own WebViewActivity, so open launches it rather than
		// handedOn reading it.
		Activity web = open(info, R.id.helpDeskWebSiteButton);
		assertTrue(web instanceof WebViewActivity);
		assertEquals("https://www.bar-association.example/ethics", web.getIntent().getStringExtra("url"));
	}

	/**
	 * The web view loads the URL it is given; Back closes it; the browser button hands the URL
	 * on.
	 */
	@Test
	public void webViewLoadsUrlBackAndBrowser() {
		// Any URL the server answers will do; the config file is used here.
		String url = mServer.getBaseUrl() + "/config.plist";
		// The URL is padded with spaces, and the button's label comes from the buttonText extra.
		Activity web = AppRunner.launch(new Intent("com.zaldenex.poweredbydub.assoc.intent.action.CustomWebViewRootVC")
				.putExtra("url", " " + url + " ").putExtra("buttonText", "Info"));
		// The loaded URL equals the unpadded one, so the screen trims the extra.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertText("Info", web, R.id.backButton);
		web.findViewById(R.id.browserbutton).performClick();
		// The browser gets the trimmed URL too.
		Intent browser = handedOn(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		web.findViewById(R.id.backButton).performClick();
		// The back view finishes the screen.
		assertTrue(web.isFinishing());
	}

	/**
	 * Searches (see find) and returns the texts the file list's rows show.
	 */
	private static String search(SearchScreen search, String keyword, String opinion, boolean inDescription,
			String count) {
		// rows waits for at least one row, so this helper only suits searches expected to find
		// something.
		return rows(find(search, keyword, opinion, inDescription, count));
	}

	/**
	 * Fills in the search form, taps Search, waits for the file list and checks its count.
	 */
	private static Activity find(SearchScreen search, String keyword, String opinion, boolean inDescription,
			String count) {
		((EditText) search.findViewById(R.id.searchBox)).setText(keyword);
		((EditText) search.findViewById(R.id.opinionBox)).setText(opinion);
		((CheckBox) search.findViewById(R.id.searchOption)).setChecked(inDescription);
		// open taps Search and launches the result list it starts.
		Activity list = open(search, R.id.searchBtn);
		// The count reads "Loading…" until the search finishes, so the test waits for it to change
		// before checking it.
		assertTrue(AppRunner.idleUntil(() -> !text(list, R.id.searchResultCount).startsWith("Loading"), WAIT));
		assertText(count, list, R.id.searchResultCount);
		// The list is returned so callers can read or tap its rows.
		return list;
	}

	/**
	 * Opens the category list from the search screen, taps the named category and returns to
	 * the search screen; returns the category list.
	 */
	private static Activity pickCategory(SearchScreen search, String name) {
		// The category list is started for a result by the search screen.
		Activity categories = open(search, R.id.categoryWrapper);
		// Tapping a category records the choice and finishes the list.
		tapRow(categories, name);
		// Delivering the result is what makes the search screen show the chosen category.
		returnTo(search, categories);
		return categories;
	}
}
