/*
 * Drives the tracking singleton against a LoopbackServer. The endpoint is set in FrameworkConfig,
 * the singleton and its persisted buffer are reset by reflection, and each posted JSON body is
 * read back through message in arrival order. The second test rebuilds the Persistence singleton
 * over a database whose properties table has been dropped. It checks that put and getString still
 * work there.
 */
package com.zaldenex.framework11.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zaldenex.framework11.LoopbackServer;
import com.zaldenex.framework11.RobolectricTestBase;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.ObjectArray;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Usage tracking against a loopback receiver: the profile message, events kept through a restart,
 * and the batch posted once the buffer passes its size; the store that keeps them.
 */
public class TrackTest extends RobolectricTestBase {

	@Test
	public void tracksProfileAndBatchesAndKeepsUnsentEventsThroughARestart() throws Exception {
		LoopbackServer receiver = new LoopbackServer();
		try {
			// The reply is registered before any post, or the tracker's posts would get 404.
			receiver.reply("/capture", "{}");
			FrameworkConfig.getInstance().setTrackingEndpointUrl(receiver.url("/capture"));
			Field instance = Track.class.getDeclaredField("mThis");
			instance.setAccessible(true);
			// The stored buffer is emptied before the singleton is dropped, so the next
			// getInstance loads nothing from earlier tests.
			Persistence.getInstance().put("TRACKER_DATA", "");
			instance.set(null, null);
			Track.getInstance(); // a new one with an empty buffer: no earlier test's events, and it sends the profile
			Hashtable profile = (Hashtable) message(receiver, "profile").get("Profile");
			assertEquals("android", profile.get("Platform"));
			assertEquals("Test", profile.get("AppName"));

			Track.getInstance().add("Kept");
			// Clearing mThis discards the in-memory tracker, so only what Persistence holds
			// carries over.
			instance.set(null, null);
			Track track = Track.getInstance(); // a new one, as after a restart: it loads what was kept
			// Each new instance posts its profile, so that post is consumed here, before the batch
			// is looked for.
			assertNotNull(message(receiver, "profile").get("Profile"));

			int adds = 0;
			// Events are added until the stored buffer empties, which happens once a batch is
			// sent. The cap of 100 ends the loop if it never empties.
			do {
				track.add(Track.K_Home);
				adds++;
			}
			while (Persistence.getInstance().getString("TRACKER_DATA").length() > 0 && adds < 100);
			Hashtable batch = message(receiver, "batch");
			assertEquals("Test", batch.get("ApiKey"));
			ObjectArray events = (ObjectArray) batch.get("Activities");
			String text = new JsonWriter().write(events);
			assertTrue(text.length() > 2048); // sent only past the size
			// The event added before the restart is in the batch, so it was reloaded from storage.
			assertTrue(text, text.indexOf("\"Kept\"") > 0);
			Hashtable last = (Hashtable) events.get(events.length() - 1);
			assertEquals(Track.K_Home, last.get("Name"));
			// CreatedDate has the form /Date(millis)/ with thirteen digits of milliseconds.
			assertTrue(((String) last.get("CreatedDate")).matches("/Date\\(\\d{13}\\)/"));
			// Nothing else was posted: only the two profiles and the one batch.
			assertEquals(0, receiver.pending());
		}
		finally {
			receiver.stop();
		}
	}

	@Test
	public void propertiesAreStoredAfterAnUpgradeDroppedTheirTable() throws Exception {
		SQLiteDatabase db = Backend.APP_CONTEXT.openOrCreateDatabase("dubproperties.db", 0, null);
		db.execSQL("DROP TABLE IF EXISTS `_properties`"); // as onUpgrade leaves it, at the current version
		// Version 1 is set on a database with no properties table, so the store finds the table
		// missing when it opens the file.
		db.setVersion(1);
		db.close();
		Field instance = Persistence.class.getDeclaredField("mThis");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance open the database again.
		instance.set(null, null);
		Persistence.getInstance().put("TRACKER_DATA", "[");
		assertEquals("[", Persistence.getInstance().getString("TRACKER_DATA"));
	}

	private static Hashtable message(LoopbackServer receiver, String what) throws InterruptedException {
		// This waits up to ten seconds for the next request, and a null hit fails with the name of
		// the missing message.
		LoopbackServer.Hit hit = receiver.next(10000);
		assertNotNull(what + " not posted", hit);
		assertEquals("POST", hit.mMethod);
		// The body is decoded as UTF-8 and parsed. JsonReader gives null for bad JSON, which the
		// cast passes through.
		return (Hashtable) new JsonReader().read(new String(hit.mBody, UTF_8));
	}
}
