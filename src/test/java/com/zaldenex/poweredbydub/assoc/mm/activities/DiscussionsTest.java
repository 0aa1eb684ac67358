/*
 * Runs the discussions screens end to end through AppRunner. Each test sets credentials on
 * LoginManager, opens Home, taps the Discussions tile and then drives the list, the details and
 * the post screens. It uses taps, menu items and launchNext, and it waits with idleUntil for
 * background loads and posts. The @Before method resets LoginManager's user cache and
 * DiscussionManager, which are shared singletons. Without that, one test's messages or group list
 * would carry into the next. The second user is switched in mid-test only to check who sees which
 * replies.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.DiscussionManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.model.DiscussionsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.time.Instant;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import start.AppRunner;

/**
 * The discussions (list, details, posting and replying) against the stand-in
 * server. jdoe is a member of "Professional Ethics" and "Trusts and Estates Section", rkim of
 * "Professional Ethics" and "Litigation Section".
 */
public class DiscussionsTest extends LauncherTestBase {

	/**
	 * This is the subject of a message in the list both users share. It is used to find its row
	 * and to build reply subjects.
	 */
	private static final String CLOUD = "Cloud storage of client files";

	/** Nothing of an earlier test's user is held or cached. */
	@Before
	public void forget() {
		LoginManager.getInstance().cleanUserCache();
		DiscussionManager.resetDisussionManager();
	}

	/**
	 * The messages of jdoe's lists, newest first, with author and list; none of a list jdoe is
	 * not a member of.
	 */
	@Test
	public void listShowsTheUsersMessagesNewestFirst() {
		// rows joins all row texts, and every row starts with its author line. So the indexes of
		// three author lines give the messages' order, and rising indexes mean newest first.
		String rows = rows(openDiscussions("jdoe", "ethics2024"));
		int cloud = rows.indexOf("Annie Lee\n");
		int fees = rows.indexOf("Robert Kim\n");
		int assets = rows.indexOf("Jane Doe\n");
		assertTrue(rows, cloud >= 0 && cloud < fees && fees < assets);
		// After the author, each row shows the subject, then the list, then the body.
		assertTrue(rows, rows.contains(CLOUD + "\nProfessional Ethics\nOpinion 1019 is out."));
		assertTrue(rows, rows.contains("Digital assets in estate plans\nTrusts and Estates Section\n"));
		// E-filing belongs to a list only the second user is in, so it must not appear for the
		// first.
		assertFalse(rows, rows.contains("E-filing"));
	}

	/**
	 * A message's details: author, date, subject, list, body and the author's picture.
	 */
	@Test
	public void messageDetails() {
		DiscussionsScreen list = openDiscussions("jdoe", "ethics2024");
		rows(list);
		// Index 1 is the second message in the manager's list, the one shown second. Its picture
		// loads in the background, so the wait comes before the row is opened.
		DiscussionsDataItem fees = (DiscussionsDataItem) DiscussionManager.getInstance().getDisscusions().get(1);
		assertTrue("picture loaded", AppRunner.idleUntil(() -> fees.getImage() != null, WAIT));
		tapRow(list, "Advance fee agreements");
		Activity details = launchNext(list);
		assertText("Robert Kim", details, R.id.text1);
		// The expected date goes through the app's own long format, so the check follows the
		// device's locale and zone.
		assertText(AndroidUtils.getDateLong(details, new Date(Instant.parse("2024-05-06T14:20:00Z").toEpochMilli())), details, R.id.date);
		assertText("Advance fee agreements", details, R.id.text2);
		assertText("Professional Ethics", details, R.id.text3);
		assertText("Does anyone have a sample engagement letter that follows Opinion 1016 on advance fees?", details, R.id.text4);
		// A drawable shows that the loaded picture reached the details screen.
		assertNotNull(((ImageView) details.findViewById(R.id.author_image)).getDrawable());
	}

	/**
	 * A new message: the list is chosen in the group list (only jdoe's lists), then it is sent,
	 * stored and listed.
	 */
	@Test
	public void postToListChosenInGroupList() {
		DiscussionsScreen list = openDiscussions("jdoe", "ethics2024");
		Activity post = open(list, R.id.postMessageButton);
		Activity groups = openGroups(post);
		// The chooser offers only the user's own lists, in this order.
		assertEquals("Professional Ethics\nTrusts and Estates Section\n", rows(groups));
		tapRow(groups, "Trusts and Estates Section");
		returnTo(post, groups);
		// The chosen list shows on the post screen only after returnTo delivers the result.
		assertText("Trusts and Estates Section", post, R.id.groupName);
		send(post, "Pet trusts", "Any forms for a pet trust?");
		returnTo(list, post);
		// The new post appears first once the list has reloaded.
		assertTrue(AppRunner.idleUntil(() -> rows(list).startsWith("Jane Doe\n"), WAIT));
		assertTrue(rows(list).contains("Pet trusts\nTrusts and Estates Section\nAny forms for a pet trust?"));
	}

	/**
	 * Replies from the details: to the list (listed for its members) and to the sender (listed
	 * only for the sender and the recipient), the latter with its subject edited.
	 */
	@Test
	public void replyToListAndToSender() {
		DiscussionsScreen list = openDiscussions("jdoe", "ethics2024");
		tapRow(list, CLOUD);
		Activity details = launchNext(list);
		Activity post = reply(details, R.id.reply_to_list);
		// Reply to list prefills the subject with RE: and no space, and it keeps the message's
		// list.
		assertText("RE:" + CLOUD, post, R.id.subject);
		assertText("Professional Ethics", post, R.id.groupName);
		// A null subject keeps the prefilled one.
		send(post, null, "We moved to an encrypted vendor.");
		returnTo(details, post);
		post = reply(details, R.id.reply_to_sender);
		// A reply to the sender goes to no list, so the list chooser is hidden.
		assertEquals(View.GONE, post.findViewById(R.id.groupContainer).getVisibility());
		send(post, "Our ethics checklist", "Happy to share our checklist.");
		returnTo(details, post);
		details.finish();
		returnTo(list, details);
		assertTrue(AppRunner.idleUntil(() -> rows(list).contains("Happy to share our checklist."), WAIT));
		assertTrue(rows(list).contains("Our ethics checklist\n"));
		assertTrue(rows(list).contains("RE:" + CLOUD + "\nProfessional Ethics\nWe moved to an encrypted vendor."));

		// After switching users and refreshing, the reply to the list is visible to the other
		// member. The reply to the sender is not.
		LoginManager.getInstance().setCredentials("rkim", "counsel7");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertTrue(AppRunner.idleUntil(() -> rows(list).contains("E-filing"), WAIT));
		assertTrue(rows(list).contains("We moved to an encrypted vendor."));
		assertFalse(rows(list).contains("Happy to share our checklist."));
	}

	/**
	 * Without a list, or with a list and no subject, Send alerts and posts nothing.
	 */
	@Test
	public void messageWithoutListOrSubjectIsRefused() {
		DiscussionsScreen list = openDiscussions("jdoe", "ethics2024");
		Activity post = open(list, R.id.postMessageButton);
		((EditText) post.findViewById(R.id.subject)).setText("No list");
		// Send with a subject but no list must alert and keep the screen open.
		post.findViewById(R.id.sendButton).performClick();
		assertEquals("Please select a group", dialogMessage());
		assertFalse(post.isFinishing());

		// The compose menu item is the second way to open a new post screen.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.compose));
		post = launchNext(list);
		Activity groups = openGroups(post);
		tapRow(groups, "Professional Ethics");
		returnTo(post, groups);
		// Now a list is set but the subject is empty, so the subject alert is expected.
		post.findViewById(R.id.sendButton).performClick();
		assertEquals("Please enter the subject", dialogMessage());
		assertFalse(post.isFinishing());
	}

	/**
	 * Logs the user in, starts Home and opens the discussions with its tile.
	 */
	private static DiscussionsScreen openDiscussions(String user, String password) {
		// The credentials are set directly, with no login screen involved.
		LoginManager.getInstance().setCredentials(user, password);
		LoginManager.getInstance().setValidCredentials(true);
		Activity home = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		TableLayout table = home.findViewById(R.id.modulesTable);
		// Tiles are added after the modules load, so the table is waited for before it is
		// searched.
		assertTrue(AppRunner.idleUntil(() -> table.getChildCount() > 0, WAIT));
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				ViewGroup tile = (ViewGroup) row.getChildAt(c);
				// A tile's second child holds its title. Every tile with this title is clicked,
				// and launchNext then returns the screen that was started.
				if ("Discussions".contentEquals(((TextView) tile.getChildAt(1)).getText())) {
					tile.performClick();
				}
			}
		}
		return (DiscussionsScreen) launchNext(home);
	}

	/**
	 * Waits until the post screen has the user's lists, then opens the group list with the arrow.
	 */
	private static Activity openGroups(Activity post) {
		// The user's lists load in the background, so opening the chooser earlier would show none.
		assertTrue(AppRunner.idleUntil(() -> DiscussionManager.getInstance().getGroupList() != null, WAIT));
		return open(post, R.id.arrow_circle_right);
	}

	private static Activity reply(Activity details, int item) {
		// RoboMenuItem feeds the item straight to onOptionsItemSelected, with no menu inflated.
		details.onOptionsItemSelected(new RoboMenuItem(item));
		return launchNext(details);
	}

	/**
	 * Types the subject (unless null) and body, taps Send and waits until the post succeeds.
	 */
	private static void send(Activity post, String subject, String body) {
		if (subject != null) {
			((EditText) post.findViewById(R.id.subject)).setText(subject);
		}
		((EditText) post.findViewById(R.id.body)).setText(body);
		post.findViewById(R.id.sendButton).performClick();
		// The post screen finishes only after the send succeeds, so isFinishing marks the post as
		// done.
		assertTrue("posted", AppRunner.idleUntil(post::isFinishing, WAIT));
	}

	private static String dialogMessage() {
		// This throws a NullPointerException when no dialog has been shown, because
		// getLatestDialog then gives null.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}
}
