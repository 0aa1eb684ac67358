/*
 * Edits a logged-in user's profile through its per-entry editor screens, then saves it to the
 * server or cancels. open logs in from the My Profile tile and sets mProfile; edit switches the
 * profile into edit mode; entry or add opens an editor for one section row; fill sets its fields;
 * save or delete closes it and hands the result back to mProfile. card flattens the five sections
 * into one string, so each test can compare the whole shown profile while editing and after the
 * server stores a save. Refusals are read from the latest dialog and dismissed, leaving the editor
 * open so it can be refilled and saved again.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import start.AppRunner;

/**
 * Jdoe's own profile, edited entry by entry in the detail screens and saved to
 * the stand-in server, or cancelled.
 */
public class ProfileEditTest extends LauncherTestBase {

	/**
	 * The card the server starts with. Each entry is its label line followed by its value lines;
	 * the bio has an empty label, and the trailing space after "Suite 400" is part of the expected
	 * text.
	 */
	private static final String CARD = "work\n518-555-0117\n"
			+ "work\n12 State Street\nSuite 400 \nAlbany, NY, 12207\nUnited States\n"
			+ "work\njdoe@doe-law.example\n"
			+ "\nTrusts and estates lawyer; member of the Committee on Professional Ethics.\n"
			+ "work\nhttps://www.doe-law.example\n";

	/**
	 * The profile screen under test. open, or the direct openTile call, must set it before any
	 * helper runs, because every editor result is returned to it.
	 */
	private ProfileScreen mProfile;

	/** No user is logged in. */
	@Before
	public void logOut() {
		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		LoginManager.getInstance().cleanUserCache();
	}

	/**
	 * Cancel drops an edit (of the bio, which the save later must not send). Then emails, phones and websites are each added (a label another entry
	 * has is refused), deleted and edited keeping their label (an empty value is refused); Save
	 * sends them and shows the card the server stored.
	 */
	@Test
	public void emailsPhonesAndWebsitesEditedAddedDeletedAndSaved() {
		// Cancelling an edit shows the changed bio while editing, then backButton restores CARD
		// exactly. The bio is therefore left untouched on the server when Save runs later.
		open();
		assertEquals(CARD, card());
		edit();
		Activity editor = entry(R.id.bioContainer, 0);
		fill(editor, R.id.bio, "Cancelled.");
		assertNull(save(editor));
		assertTrue(card().contains("\nCancelled.\n"));
		mProfile.findViewById(R.id.backButton).performClick();
		assertEquals(CARD, card());

		edit();
		editor = add(R.id.emailContainer);
		fill(editor, R.id.value, "jane@home.example", R.id.type_chooser, "work");
		// "work" is refused because the existing email already carries that label.
		assertEquals("Another email already has this label.", save(editor));
		fill(editor, R.id.type_chooser, "home");
		assertNull(save(editor));
		// Deleting entry 0 removes the original work email, so the home email just added becomes
		// entry 0 and is the one edited next.
		delete(entry(R.id.emailContainer, 0));
		editor = entry(R.id.emailContainer, 0);
		fill(editor, R.id.value, "");
		assertEquals("Please enter an email address (and a label, where one is required).", save(editor));
		fill(editor, R.id.value, "jane.doe@home.example");
		assertNull(save(editor));

		editor = add(R.id.phoneContainer);
		fill(editor, R.id.value, "518-555-0199", R.id.type_chooser, "work");
		assertEquals("Another phone number already has this label.", save(editor));
		fill(editor, R.id.type_chooser, "mobile");
		assertNull(save(editor));
		delete(entry(R.id.phoneContainer, 0));
		editor = entry(R.id.phoneContainer, 0);
		fill(editor, R.id.value, "");
		assertEquals("Please enter a phone number and its label.", save(editor));
		fill(editor, R.id.value, "518-555-0123");
		assertNull(save(editor));

		editor = add(R.id.websiteContainer);
		fill(editor, R.id.value, "blog.doe-law.example", R.id.type, "work");
		assertEquals("Another website already has this label.", save(editor));
		fill(editor, R.id.type, "blog");
		assertNull(save(editor));
		delete(entry(R.id.websiteContainer, 0));
		editor = entry(R.id.websiteContainer, 0);
		fill(editor, R.id.value, "");
		assertEquals("Please enter a web address.", save(editor));
		fill(editor, R.id.value, "https://blog.doe-law.example");
		assertNull(save(editor));

		mProfile.findViewById(R.id.saveProfile).performClick();
		String saved = "mobile\n518-555-0123\n"
				+ "work\n12 State Street\nSuite 400 \nAlbany, NY, 12207\nUnited States\n"
				+ "home\njane.doe@home.example\n"
				+ "\nTrusts and estates lawyer; member of the Committee on Professional Ethics.\n"
				+ "blog\nhttps://blog.doe-law.example\n";
		// The server stores the save asynchronously, so the test polls. Each section now shows
		// only its new entry, because the original was deleted and the added one edited.
		assertTrue(AppRunner.idleUntil(() -> card().equals(saved), WAIT));
	}

	/**
	 * The address and the bio: an address is added (one with a label only, or one with another's label is
	 * refused) and saved; then the bio is deleted, the new address deleted and the first edited
	 * keeping its label, and saved.
	 */
	@Test
	public void addressesAndBioEditedAddedDeletedAndSaved() {
		open();
		edit();
		Activity editor = entry(R.id.bioContainer, 0);
		// A lone space is refused like an empty bio, so the check ignores whitespace-only text.
		fill(editor, R.id.bio, " ");
		assertEquals("Please enter your bio.", save(editor));
		fill(editor, R.id.bio, "Estates lawyer.\nEthics committee member.");
		assertNull(save(editor));
		editor = add(R.id.addressContainer);
		fill(editor, R.id.type, "home");
		// A label alone is refused; at least one address field must be filled.
		assertEquals("Please fill in at least one address field (and a label, where one is required).", save(editor));
		fill(editor, R.id.address1, "3 Elm Street", R.id.city, "Troy", R.id.type, "work");
		assertEquals("Another address already has this label.", save(editor));
		fill(editor, R.id.type, "home");
		assertNull(save(editor));
		mProfile.findViewById(R.id.saveProfile).performClick();
		String saved = "work\n518-555-0117\n"
				+ "work\n12 State Street\nSuite 400 \nAlbany, NY, 12207\nUnited States\nhome\n3 Elm Street\nTroy\n"
				+ "work\njdoe@doe-law.example\n"
				+ "\nEstates lawyer.\nEthics committee member.\n"
				+ "work\nhttps://www.doe-law.example\n";
		assertTrue(AppRunner.idleUntil(() -> card().equals(saved), WAIT));

		edit();
		delete(entry(R.id.bioContainer, 0));
		// After the save the addresses are work, then home. Index 1 deletes the one just added.
		delete(entry(R.id.addressContainer, 1));
		editor = entry(R.id.addressContainer, 0);
		// Clearing address2 drops the "Suite 400" line from the card, and the new city takes the
		// place of Albany in the combined city, state and postcode line.
		fill(editor, R.id.address2, "", R.id.city, "Schenectady");
		assertNull(save(editor));
		mProfile.findViewById(R.id.saveProfile).performClick();
		// A deleted bio leaves no lines at all, not even the empty label line.
		String second = "work\n518-555-0117\n"
				+ "work\n12 State Street\nSchenectady, NY, 12207\nUnited States\n"
				+ "work\njdoe@doe-law.example\n"
				+ "work\nhttps://www.doe-law.example\n";
		assertTrue(AppRunner.idleUntil(() -> card().equals(second), WAIT));
	}

	/**
	 * After an address is edited and one added the screen stays in edit mode (its "+" rows show),
	 * and Cancel drops both and keeps the screen open.
	 */
	@Test
	public void addressEditAndAddKeepEditModeAndCancelDropsThem() {
		open();
		edit();
		Activity editor = entry(R.id.addressContainer, 0);
		fill(editor, R.id.city, "Troy");
		assertNull(save(editor));
		editor = add(R.id.addressContainer);
		fill(editor, R.id.address1, "3 Elm Street", R.id.type, "home");
		assertNull(save(editor));
		assertTrue(card().contains("Troy"));
		mProfile.findViewById(R.id.backButton).performClick();
		// Back with unsaved edits cancels them instead of finishing the screen.
		assertFalse(mProfile.isFinishing());
		assertEquals(CARD, card());
	}

	/**
	 * rkim's profile, whose photo link answers with a page and whose entries the server sent
	 * partly without a label: the photo's loading ends; the unlabelled address and a phone and
	 * an email are deleted, the other phone and the website edited, and the primary email edited
	 * keeping its label. Where a label is required, an address or a website without one is
	 * refused, and an address with one but no first line is not.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unlabelledEntriesDeletedAndEditedAndLabelsRequired() {
		// Logs in as a second user through PeopleTest.openTile with explicit credentials. The
		// photo flipper showing child 1 marks the end of loading.
		mProfile = (ProfileScreen) PeopleTest.openTile("My Profile", "rkim", "counsel7");
		ViewFlipper photo = mProfile.findViewById(R.id.contact_photo_container);
		assertTrue("photo loaded", AppRunner.idleUntil(() -> photo.getDisplayedChild() == 1, WAIT));
		edit();
		delete(entry(R.id.addressContainer, 0));
		Activity editor = add(R.id.addressContainer);
		fill(editor, R.id.address1, "5 Park Place");
		// With a label required and none chosen, a first line alone is refused. A city plus the
		// home label, with an empty first line, is accepted.
		assertEquals("Please fill in at least one address field (and a label, where one is required).", save(editor));
		fill(editor, R.id.address1, "", R.id.city, "New York", R.id.type, "home");
		assertNull(save(editor));
		// Deleting the phone at index 1 moves the next phone into index 1, and that one is edited.
		delete(entry(R.id.phoneContainer, 1));
		editor = entry(R.id.phoneContainer, 1);
		fill(editor, R.id.value, "212-555-0193");
		assertNull(save(editor));
		delete(entry(R.id.emailContainer, 2));
		editor = entry(R.id.emailContainer, 0);
		fill(editor, R.id.value, "robert@kim-legal.example");
		assertNull(save(editor));
		editor = entry(R.id.websiteContainer, 0);
		fill(editor, R.id.value, "www.kim.example");
		// The website has a value but no label, and is refused with the web-address message.
		// Choosing "firm" lets it save.
		assertEquals("Please enter a web address.", save(editor));
		fill(editor, R.id.type, "firm");
		assertNull(save(editor));
		// In edit mode each section ends with its "+" row, shown in the card as "+" and an empty
		// line.
		assertEquals("mobile\n212-555-0190\nwork\n212-555-0193\n+\n\n" + "home\nNew York\n+\n\n"
				+ "primary\nrobert@kim-legal.example\nhome\nrobert.kim@mail.example\n+\n\n" + "\nLitigation associate.\n"
				+ "firm\nwww.kim.example\n+\n\n", card());
	}

	/**
	 * Logs in as jdoe from the My Profile tile and opens the profile; a pending copy an earlier
	 * test left is dropped as Cancel drops it.
	 */
	private void open() {
		mProfile = (ProfileScreen) PeopleTest.openTile("My Profile");
		// hasProfileChanged is static, so an edited copy can survive from an earlier test.
		// Entering edit mode and pressing back discards it the way Cancel does.
		if (ProfileScreen.hasProfileChanged()) {
			edit();
			mProfile.findViewById(R.id.backButton).performClick();
		}
	}

	private void edit() {
		// saveProfile also serves as the Edit button: in view mode it switches to edit mode, and
		// the tests press it again to send the save.
		mProfile.findViewById(R.id.saveProfile).performClick();
		AppRunner.idle();
	}

	/**
	 * The entries the profile shows: phones, addresses, emails, bio and websites, label and value.
	 */
	private String card() {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.phoneContainer, R.id.addressContainer, R.id.emailContainer, R.id.bioContainer, R.id.websiteContainer }) {
			sb.append(PeopleTest.shown(mProfile.findViewById(id)));
		}
		return sb.toString();
	}

	/**
	 * Taps the entry of the profile section and opens its editor.
	 */
	private Activity entry(int section, int index) {
		// Entries alternate with separators.
		((ViewGroup) mProfile.findViewById(section)).getChildAt(2 * index).performClick();
		return launchNext(mProfile);
	}

	/**
	 * Taps the section's "+" row, opens its editor and taps its add button.
	 */
	private Activity add(int section) {
		ViewGroup rows = mProfile.findViewById(section);
		// The "+" row is always the section's last child, and it shows only in edit mode.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Activity editor = launchNext(mProfile);
		editor.findViewById(R.id.add_button).performClick();
		return editor;
	}

	/**
	 * Sets the editor's fields: a view id, then its text (for a spinner: the label to choose).
	 */
	private static void fill(Activity editor, Object... idsAndTexts) {
		// Arguments come in pairs, an Integer view id then its String. An odd count throws on the
		// missing partner.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			View v = editor.findViewById((Integer) idsAndTexts[i]);
			if (v instanceof Spinner) {
				Spinner s = (Spinner) v;
				for (int p = 0; p < s.getCount(); p++) {
					// The label is matched with equals against the spinner's items. If nothing
					// matches, the selection is silently left as it was.
					if (idsAndTexts[i + 1].equals(s.getItemAtPosition(p))) {
						s.setSelection(p);
					}
				}
			} else {
				((EditText) v).setText((String) idsAndTexts[i + 1]);
			}
			// Idles after each field, so work the change posts to the looper runs before the next
			// field or the save.
			AppRunner.idle();
		}
	}

	/**
	 * Taps the editor's Save: returns the message it refuses with (and closes it), or null when
	 * it closes and hands its result back to the profile.
	 */
	private String save(Activity editor) {
		View save = editor.findViewById(R.id.saveProfile);
		// Asserting that Save is enabled makes a disabled button fail the test instead of being a
		// silent no-op click.
		assertTrue("save enabled", save.isEnabled());
		save.performClick();
		// An editor that is still open after Save has refused the entry. Tapping OK dismisses the
		// dialog and keeps the editor for the next fill.
		if (!editor.isFinishing()) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
			dialog.findViewById(R.id.buttonok).performClick();
			return message;
		}
		returnTo(mProfile, editor);
		return null;
	}

	/**
	 * Chooses Delete in the editor's menu and hands the result back to the profile.
	 */
	private void delete(Activity editor) {
		Menu menu = new RoboMenu(editor);
		// The menu is built by calling onCreateOptionsMenu on a RoboMenu, so the Delete item can
		// be found and selected directly.
		editor.onCreateOptionsMenu(menu);
		assertNotNull("delete offered", menu.findItem(R.id.deleteItem));
		editor.onOptionsItemSelected(menu.findItem(R.id.deleteItem));
		returnTo(mProfile, editor);
	}
}
