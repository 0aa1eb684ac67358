/*
 * Clears PubSub's static listener table by reflection after each test, holding the table's own
 * monitor while doing so. Hashtable's methods lock that same monitor.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.service.PubSub;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of every Robolectric test. Each test gets a new Application whose onCreate makes a new
 * Backend that registers with PubSub again; the listener table is static, so it is emptied
 * after each test to keep earlier tests' registrations from handling later tests' requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricTestBase {

	@After
	public void clearPubSubListeners() throws Exception {
		// The field is looked up by name, so renaming it in PubSub makes every test fail at
		// teardown.
		Field field = PubSub.class.getDeclaredField("mListeners");
		field.setAccessible(true);
		// Passing null to get works only because the field is static.
		Hashtable listeners = (Hashtable) field.get(null);
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
