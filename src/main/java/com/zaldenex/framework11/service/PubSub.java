/*
 * Routes events between instances through one static table from action to subscribers, shared by
 * the whole process. An instance calls register to join an action. Any instance's raise then takes
 * a snapshot of that action's subscribers and calls each one's Request or Response handle
 * overload. Subclasses override handle; the base versions do nothing.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The publish/subscribe bus. An instance registers for actions; raising an action hands the
 * event, synchronously on the raising thread, to every instance registered for it, which
 * filter by the id (the request id) they are given.
 */
public class PubSub {

	/**
	 * Maps an Integer action to a Vector of PubSub; every access synchronizes on this table.
	 */
	private static final Hashtable mListeners = new Hashtable();
	private static final Random mRandom = new Random();

	public void register(int action) {
		synchronized (mListeners) {
			Vector v = (Vector) mListeners.get(Integer.valueOf(action));
			if (v == null) {
				v = new Vector();
				mListeners.put(Integer.valueOf(action), v);
			}
			// Registering twice has no extra effect, so each raise reaches an instance once.
			if (!v.contains(this)) {
				v.addElement(this);
			}
		}
	}

	public void unregister(int action) {
		synchronized (mListeners) {
			Vector v = (Vector) mListeners.get(Integer.valueOf(action));
			if (v != null) {
				v.removeElement(this);
			}
		}
	}

	/**
	 * Raises the request under a new id, which it returns.
	 */
	public int raise(int action, Request req) {
		// nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so the id runs from 1 to MAX_VALUE - 1
		// and is never 0, the id raise(action) uses.
		int id = mRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
		raise(action, id, req);
		return id;
	}

	/**
	 * Raises an action with no request, such as a clear-cache for everything.
	 */
	public int raise(int action) {
		raise(action, 0, (Request) null);
		return 0;
	}

	/**
	 * Raises the request under the caller's id.
	 */
	public void raise(int action, int requestId, Request req) {
		if (req != null) {
			// Stamps the request so it carries the same id the handlers are given.
			req.setRequestId(requestId);
		}
		PubSub[] l = listeners(action);
		for (int i = 0; i < l.length; i++) {
			// Handlers run in registration order on this thread before raise returns; an exception
			// from one skips the rest and reaches the caller.
			l[i].handle(action, requestId, req);
		}
	}

	public void raise(int action, int requestId, Response resp) {
		PubSub[] l = listeners(action);
		for (int i = 0; i < l.length; i++) {
			l[i].handle(action, requestId, resp);
		}
	}

	protected void handle(int action, int requestId, Request req) {
	}

	protected void handle(int action, int requestId, Response resp) {
	}

	/**
	 * A copy, so a handler may unregister while the event is handed on.
	 */
	private static PubSub[] listeners(int action) {
		synchronized (mListeners) {
			Vector v = (Vector) mListeners.get(Integer.valueOf(action));
			// With no subscriber the array is empty, so raising an action nobody registered for
			// does nothing.
			PubSub[] rc = new PubSub[v == null ? 0 : v.size()];
			if (v != null) {
				v.copyInto(rc);
			}
			return rc;
		}
	}
}
