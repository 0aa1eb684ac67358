/*
 * Turns the asynchronous FETCH/FETCHED exchange over PubSub into a blocking call. A temporary
 * subscriber stores the reply whose id matches in a shared one-slot array and wakes the waiting
 * thread.
 */
package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

/**
 * Fetching through the backend from a thread that waits for the answer.
 */
public class EndpointUtil {

	/**
	 * Raises FETCH and waits for its FETCHED; null when none came within timeoutMillis.
	 */
	public static Response synchronousFetch(Request req, long timeoutMillis) {
		final int id = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
		// The array both holds the reply and serves as the monitor for wait and notifyAll.
		final Response[] rc = new Response[1];
		PubSub listener = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response resp) {
				if (requestId == id) {
					synchronized (rc) {
						rc[0] = resp;
						rc.notifyAll();
					}
				}
			}
		};
		// Registering before raising also catches a reply delivered inside raise itself, since
		// PubSub hands events on synchronously.
		listener.register(C.ACTION_FETCHED);
		try {
			listener.raise(C.ACTION_FETCH, id, req);
			long end = System.currentTimeMillis() + timeoutMillis;
			synchronized (rc) {
				long left;
				// The loop handles spurious wakeups and a reply that came before waiting began; a
				// timeoutMillis of 0 or less never waits.
				while (rc[0] == null && (left = end - System.currentTimeMillis()) > 0) {
					rc.wait(left);
				}
			}
		}
		catch (InterruptedException e) {
			// gives what came so far
		}
		finally {
			// Runs on every path, so the subscriber never stays in PubSub's static table.
			listener.unregister(C.ACTION_FETCHED);
		}
		return rc[0];
	}
}
