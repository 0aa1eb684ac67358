/*
 * Runs a real JDK HTTP server on a loopback port chosen by the system, so that client code under
 * test makes actual network calls. A test registers canned replies per path with reply, builds
 * addresses with url, and then reads each request back with next, in the order the handler threads
 * queued them. The handler threads and the test thread share only the reply table and the hit
 * queue, and both are synchronized collections. A reply must be set before its request arrives,
 * because handle looks it up at request time. Call stop in a finally block so the port and its
 * threads are released.
 */
package com.zaldenex.framework11;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP server for tests on 127.0.0.1 and a free port: each path answers with the
 * reply set for it (404 otherwise), and every request it gets is recorded in arrival order.
 */
public class LoopbackServer {

	/**
	 * One recorded request.
	 */
	public static class Hit {
		public String mMethod;
		public String mPath;
		public String mQuery;
		/**
		 * This is the first Authorization header value, or null when the request had none.
		 */
		public String mAuthorization;
		/**
		 * This is the whole request body, and it is never null: when nothing was sent it is an
		 * empty array.
		 */
		public byte[] mBody;
	}

	private final HttpServer mServer;
	/**
	 * Keys are exact paths without the query. Each value holds the status as an Integer, the body
	 * as a byte[] and the delay as a Long, in that order, because handle casts them back by index.
	 */
	private final Hashtable<String, Object[]> mReplies = new Hashtable<String, Object[]>();
	/**
	 * The queue is unbounded and thread-safe: handler threads add to it and the test thread polls
	 * it.
	 */
	private final LinkedBlockingQueue<Hit> mHits = new LinkedBlockingQueue<Hit>();

	public LoopbackServer() throws IOException {
		// Port 0 lets the system pick a free port, and url reads the real port back from the bound
		// address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		// A cached pool gives each request its own thread, so a reply delayed with sleep never
		// holds up other requests.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	public String url(String pathAndQuery) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + pathAndQuery;
	}

	/**
	 * Sets what path answers: status and body, after delayMillis.
	 */
	public void reply(String path, int status, byte[] body, long delayMillis) {
		mReplies.put(path, new Object[] { status, body, delayMillis });
	}

	public void reply(String path, String body) {
		reply(path, 200, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), 0);
	}

	/**
	 * The next recorded request, or null when none comes within timeoutMillis.
	 */
	public Hit next(long timeoutMillis) throws InterruptedException {
		return mHits.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * The number of recorded requests not yet taken with next.
	 */
	public int pending() {
		return mHits.size();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Hit hit = new Hit();
		hit.mMethod = ex.getRequestMethod();
		hit.mPath = ex.getRequestURI().getPath();
		hit.mQuery = ex.getRequestURI().getRawQuery();
		hit.mAuthorization = ex.getRequestHeaders().getFirst("Authorization");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = ex.getRequestBody();
		is.transferTo(baos);
		hit.mBody = baos.toByteArray();
		// The hit is queued before the reply is chosen or sent, so a test sees the request even
		// when the client gives up during the delay.
		mHits.add(hit);
		Object[] r = mReplies.get(hit.mPath);
		// A path with no reply set gets 404, an empty body and no delay.
		int status = r == null ? 404 : (Integer) r[0];
		byte[] body = r == null ? new byte[0] : (byte[]) r[1];
		try {
			Thread.sleep(r == null ? 0 : (Long) r[2]);
			// A length of -1 tells the server there is no body, whereas 0 would mean a chunked
			// body of unknown length.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		catch (Exception e) {
			// the client or the test has gone
		}
		finally {
			// The exchange is closed in every case, so the connection is freed even when the sleep
			// or the write failed.
			ex.close();
		}
	}
}
