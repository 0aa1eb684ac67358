/*
 * Gives the launcher tests a fresh start and the helpers to drive screens. Before each test it
 * clears the config and the category choice kept in the manager singletons, starts the server on
 * the app's port and points the tracking and people-search endpoints at it; after each test it
 * stops the server. launchNext and open follow the activities a screen starts, handedOn reads
 * intents meant for other apps, returnTo delivers a finished child's result, and rows and tapRow
 * read and click list rows through the adapter. A screen a tap starts must be launched with
 * launchNext before it can be driven.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.RobolectricTestBase;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.CategoryManager;
import com.zaldenex.poweredbydub.assoc.mm.model.CategoryDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.FileNotificationDataItem;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import start.AppRunner;

/**
 * Base of the launcher flow's tests: runs the stand-in server on the app's port around each test,
 * starts each test as a new process would (the managers are singletons that outlive a test's
 * Application), and drives the screens as a user would through AppRunner.
 */
public abstract class LauncherTestBase extends RobolectricTestBase {

	/**
	 * The limit passed to every AppRunner wait.
	 */
	protected static final long WAIT = 10000;

	/**
	 * Null once a test has stopped the server itself; startApp and stopServer check for that.
	 */
	protected StandInServer mServer;

	@Before
	public void startServer() throws IOException {
		// The config would otherwise carry over from an earlier test, since the manager is a
		// singleton.
		ApplicationContextManager.getInstance().setConfig(null);
		// The item's own mark and the manager's reference are both cleared, so the category list
		// starts with nothing chosen.
		CategoryDataItem selected = (CategoryDataItem) CategoryManager.getInstance().getSelectedCategory();
		if (selected != null) {
			selected.setSelected(-1);
			CategoryManager.getInstance().setSelectedCategory(null);
		}
		// The app's file paths use this port, as the details test's path shows.
		mServer = StandInServer.start(8765);
		FrameworkConfig.getInstance().setTrackingEndpointUrl(mServer.getBaseUrl() + "/track");
		Track.doProfileData();
		// The people tests' directory searches reach the server through this field.
		C.PEOPLE_SEARCH_ENDPOINT = mServer.getBaseUrl() + "/d/?v=1.1&c=";
	}

	@After
	public void stopServer() {
		// Skips the stop when the test already stopped the server and nulled the field.
		if (mServer != null) {
			mServer.stop();
		}
	}

	/**
	 * Starts the app from its launcher activity and returns the search screen the splash opens.
	 * With the server up, first waits until the server's 3 new files are stored.
	 */
	protected SearchScreen startApp() {
		// The splash screen is launched by an explicit intent as the launcher would.
		Activity splash = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
		// The cast fails if the splash started anything other than the search screen.
		SearchScreen search = (SearchScreen) launchNext(splash);
		// With the server down nothing new can arrive, so there is no wait.
		if (mServer != null) {
			assertTrue("new files stored", AppRunner.idleUntil(() -> FileNotificationDataItem.getNotificationCount() == 3, WAIT));
		}
		return search;
	}

	/**
	 * Launches the activity the given one has started.
	 */
	protected static Activity launchNext(Activity from) {
		// Waits for the next activity the given one starts; null if none comes in time.
		Intent next = AppRunner.nextStarted(from, WAIT);
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		// The started intent is launched as a new activity through AppRunner so it runs its
		// lifecycle.
		return AppRunner.launch(next);
	}

	/**
	 * Clicks the view and launches the activity that starts.
	 */
	protected static Activity open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return launchNext(from);
	}

	/**
	 * The intent the activity hands on next (to another app, or unlaunched).
	 */
	protected static Intent handedOn(Activity from) {
		// Each call takes the intent off the queue, so successive calls see successive intents.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/**
	 * Hands the result of the finished child to the parent that started it for a result.
	 */
	protected static void returnTo(Activity parent, Activity child) {
		// The child must have called finish; its result code and data are then read from its
		// shadow.
		assertTrue(child.isFinishing());
		// A copy of the child's intent with its component cleared, so it matches the intent the
		// parent started for a result and finds its request code.
		shadowOf(parent).receiveResult(new Intent(child.getIntent()).setComponent(null), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Runs the work the parent posts on receiving the result.
		AppRunner.idle();
	}

	/**
	 * Waits until the screen's list has rows; returns the texts each row shows, one a line.
	 */
	protected static String rows(Activity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		// A screen whose list stays empty fails here after WAIT.
		assertTrue("rows shown", AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, WAIT));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for every position, so rows
			// scrolled off screen are read too.
			sb.append(rowText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * Taps the first row of the screen's list that shows the given text.
	 */
	protected static void tapRow(Activity screen, String text) {
		ListView list = screen.findViewById(android.R.id.list);
		// Makes sure the list is filled before searching it.
		rows(screen);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(text)) {
				// The position doubles as the row id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails rather than tapping nothing when no row matches.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Walks the view tree depth first, one line per TextView, while other leaves add nothing: a
	 * row holding a title and a header line gives "title\nheader\n".
	 */
	private static String rowText(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				sb.append(rowText(((ViewGroup) row).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Fails with a ClassCastException if the view is not a TextView.
	 */
	protected static String text(Activity screen, int viewId) {
		return ((TextView) screen.findViewById(viewId)).getText().toString();
	}

	protected static void assertText(String expected, Activity screen, int viewId) {
		assertEquals(expected, text(screen, viewId));
	}
}
