package com.zaldenex.poweredbydub.listeners;

/**
 * Receiver of the answer to a request made through a manager. The answer may be null (no data), a
 * Response (an error, or a marker telling the listener to read the data from the manager) or the
 * data itself; it may arrive on any thread.
 */
public interface IDubEventListener {

	/**
	 * Called once per request with the answer. The action code is the caller's; the screens ignore
	 * it.
	 */
	void handleResponse(int action, Object response);
}
