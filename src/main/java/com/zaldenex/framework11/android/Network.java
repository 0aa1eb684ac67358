/*
 * Checks whether the device is online and runs one HTTP exchange for the base class.
 * authorize(req) gives the URL, the request's properties become headers, and a payload turns the
 * call into a C.DUB_ACTION_VERB upload. A 2xx reply is read whole into memory. Failures never
 * throw: they come back as null, with the reason in the mLastErrorCode and mLastErrorText fields
 * shared with AbstractNetwork. Those fields are reset at the start of each call, so they must be
 * read after the call and before the next one.
 */
package com.zaldenex.framework11.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenex.framework11.AbstractNetwork;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * HTTP through HttpURLConnection: a GET, or a POST of the request's payload.
 */
public class Network extends AbstractNetwork {

	public Network(Backend app) {
		super(app);
	}

	/**
	 * True unless the device reports that it has no active network.
	 */
	public static boolean hasConnectivity() {
		// Without an application context there is nothing to ask, so the check answers yes and
		// leaves it to the request itself to fail.
		if (Backend.APP_CONTEXT == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) Backend.APP_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either a missing service or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The whole reply, or null with mLastErrorCode and mLastErrorText set: the HTTP status for
	 * a reply other than 2xx, 999 for an unresolved host, C.ERROR_TIMEOUT for a timeout and
	 * C.ERROR_SERVICE for any other failure.
	 */
	@Override
	protected InputStream getHttpStream(Request req) {
		HttpURLConnection con = null;
		// Cleared first so a failure left from an earlier call is never reported for this one.
		mLastErrorCode = C.ERROR_OK;
		mLastErrorText = null;
		try {
			String uri = authorize(req);
			// Seconds from the request win when positive; e.g. 20 gives 20000 ms for both connect
			// and read, while 0 falls back to C.CONNECTION_TIMEOUT, which is already in
			// milliseconds.
			int timeout = req.getTimeoutSeconds() > 0 ? req.getTimeoutSeconds() * 1000 : (int) C.CONNECTION_TIMEOUT;
			con = (HttpURLConnection) new URL(uri).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			// Every property is sent as a header; values are cast to String, so each must be one.
			for (Enumeration e = req.getProperties().keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				con.setRequestProperty(name, (String) req.getProperties().get(name));
			}
			byte[] payload = req.getPayload();
			// With no payload the connection keeps HttpURLConnection's default method, GET.
			if (payload != null) {
				con.setRequestMethod(C.DUB_ACTION_VERB);
				con.setDoOutput(true);
				OutputStream os = con.getOutputStream();
				os.write(payload);
				os.close();
			}
			// Getting the code sends the request and waits for the status line, so the read
			// timeout applies here.
			int code = con.getResponseCode();
			if (code < 200 || code > 299) {
				mLastErrorCode = code;
				mLastErrorText = con.getResponseMessage();
				return null;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int c;
			// Copies in 8 KB chunks until read reports the end of the body.
			while ((c = is.read(b)) > 0) {
				baos.write(b, 0, c);
			}
			is.close();
			// The body is buffered so the finally block can disconnect before the caller reads it.
			return new ByteArrayInputStream(baos.toByteArray());
		}
		catch (UnknownHostException e) {
			mLastErrorCode = 999;
			mLastErrorText = "Host is unresolved";
		}
		catch (SocketTimeoutException e) {
			mLastErrorCode = C.ERROR_TIMEOUT;
			mLastErrorText = "Timed out";
		}
		catch (Exception e) {
			mLastErrorCode = C.ERROR_SERVICE;
			// String.valueOf turns a missing message into the text "null" rather than leaving the
			// field null.
			mLastErrorText = String.valueOf(e.getMessage());
		}
		finally {
			// Runs on every path, the successful return included.
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}
}
