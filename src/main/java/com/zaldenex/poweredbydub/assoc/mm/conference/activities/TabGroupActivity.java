package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Base of the conference tab groups: an activity group that shows one child activity after
 * another in its own window, so a tab of ConferenceTabScreen can hold a screen. A child that
 * finishes, or back, shows the child before it again; the group finishes with its last child.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * The ids of the children started, oldest first; the last one is on screen.
	 */
	private ArrayList<String> mChildIds = new ArrayList<String>();

	/**
	 * Starts the activity the intent names as the child with this id and shows its window in
	 * place of the one before. A child already running under the id is kept when the intent is
	 * the same, and started anew when it differs.
	 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent);
		if (window != null) {
			mChildIds.remove(id);
			mChildIds.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Called when a child finishes: destroys it and shows the child before it again, or, when it
	 * was the last, finishes the group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int last = mChildIds.size() - 1;
		if (last < 1) {
			finish();
			return;
		}
		manager.destroyActivity(mChildIds.remove(last), true);
		String id = mChildIds.get(last - 1);
		// Its own intent, unless that asks for CLEAR_TOP, resumes the child as it was.
		Window window = manager.startActivity(id, manager.getActivity(id).getIntent());
		setContentView(window.getDecorView());
	}

	/**
	 * Back finishes the child on screen, which shows the one before it; with one child or none it
	 * leaves the group.
	 */
	@Override
	public void onBackPressed() {
		int count = mChildIds.size();
		if (count > 1) {
			getLocalActivityManager().getActivity(mChildIds.get(count - 1)).finish();
		} else {
			finish();
		}
	}
}
