/*
 * Exercises the Backend against a LoopbackServer that is created before each test and stopped
 * after it. Replies are queued per path with reply. Requests go out either by raising ACTION_FETCH
 * over PubSub and waiting for the matching ACTION_FETCHED, or through
 * EndpointUtil.synchronousFetch. What the server received is then read back with next or counted
 * with pending. Cache flags decide whether a fetch reads or writes the Cache, so their order
 * within a test matters.
 */
package com.zaldenex.framework11;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.EndpointUtil;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Backend that MMDubApp makes at start, fetching from a loopback server: FETCH answered by
 * FETCHED, the cache flags and clearing, credentials, transcoding and the synchronous fetch.
 */
public class BackendTest extends RobolectricTestBase {

	/**
	 * Static, so ids stay distinct across all tests in the run; each raiseFetch takes the next
	 * one.
	 */
	private static int mNextId = 1;
	private LoopbackServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = new LoopbackServer();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void fetchIsAnsweredOnceWithTheParsedModelOrAnError() throws Exception {
		mServer.reply("/news", "{\"title\":\"Caf\u00e9\",\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
		LinkedBlockingQueue<Response> answers = raiseFetch(new Request(mServer.url("/news")));
		JsonModel news = (JsonModel) answers.poll(10, TimeUnit.SECONDS).getPayload();
		assertEquals("Caf\u00e9", news.getString("title"));
		assertEquals(2, news.getChildren("items").length);
		assertEquals("GET", mServer.next(0).mMethod);
		// A further 300 wait catches any second answer carrying the same id.
		assertNull("one FETCHED per FETCH", answers.poll(300, TimeUnit.MILLISECONDS));

		int closed;
		// Closing a socket bound to port 0 frees a port that nothing listens on, so the connection
		// fails and the answer is C.ERROR_SERVICE rather than an HTTP status.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertError(C.ERROR_SERVICE, new Request("http://127.0.0.1:" + closed + "/x"));
		// With no reply queued for the path the server answers 404, which comes back as the error
		// code, and the request still reached the server.
		assertError(404, new Request(mServer.url("/missing")));
		assertEquals("/missing", mServer.next(0).mPath);

		// cache only, and nothing cached: 996 without a request to the server
		Request cacheOnly = new Request(mServer.url("/news?never"));
		cacheOnly.setCacheFlag(1);
		assertError(996, cacheOnly);
		// pending counts received requests not yet taken by next; 0 shows the cache-only request
		// never left.
		assertEquals(0, mServer.pending());
	}

	@Test
	public void unparsableReplyIsAnError() throws Exception {
		mServer.reply("/broken", "{\"title\":");
		Response r = fetch("/broken", 0);
		assertTrue(r.toString(), r.isError());
	}

	@Test
	public void cacheFlagsReadAndWriteTheCacheAsDescribed() throws Exception {
		mServer.reply("/c", "v1");
		assertEquals("v1", text(fetch("/c", 3))); // online: from the network, and stored
		mServer.reply("/c", "v2");
		assertEquals("v1", text(fetch("/c", 0))); // default: the cached copy
		assertEquals("v2", text(fetch("/c", 2))); // 2 neither reads ...
		assertEquals("v1", text(fetch("/c", 1))); // ... nor writes; 1 reads
		assertEquals("v2", text(fetch("/c", 3))); // online: the network
		ConnectivityManager cm = (ConnectivityManager) Backend.APP_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the fetch counts as offline, so flag 3 falls back to the cached
		// copy.
		shadowOf(cm).setActiveNetworkInfo(null);
		mServer.reply("/c", "v3");
		assertEquals("v2", text(fetch("/c", 3))); // offline: the cached copy
		// Three requests reached the server: the two online flag-3 fetches and the flag-2 fetch.
		// Flags 0 and 1 were served from the cache, and the offline fetch never connected.
		assertEquals(3, mServer.pending());

		Cache.getInstance().put("k", "old");
		Cache.getInstance().put("k", "new"); // a second put replaces the first
		assertEquals("new", Cache.getInstance().getString("k"));
	}

	@Test
	public void clearCacheDropsEntriesOlderThanTheGivenAge() throws Exception {
		mServer.reply("/old", "old");
		mServer.reply("/new", "new");
		fetch("/old", 0);
		// 700 between the two fetches against a maximum age of 350 leaves /old past the limit and
		// /new within it, as long as the clear follows promptly.
		Thread.sleep(700);
		fetch("/new", 0);
		Request clear = new Request(null);
		// The maximum age travels as the decimal text of the payload bytes; this action needs no
		// URL.
		clear.setPayload("350".getBytes());
		new PubSub().raise(C.ACTION_CLEAR_CACHE, clear);
		// 996 is the cache-only miss, so /old is gone while /new survives.
		assertEquals(996, fetch("/old", 1).getErrorCode());
		assertEquals("new", text(fetch("/new", 1)));

		// no age: everything goes
		new PubSub().raise(C.ACTION_CLEAR_CACHE);
		assertEquals(996, fetch("/new", 1).getErrorCode());
	}

	@Test
	public void synchronousFetchWaitsUpToItsTimeout() throws Exception {
		mServer.reply("/fast", "fast");
		// The slow reply is held back 2000, far longer than the 300 the second call allows.
		mServer.reply("/slow", 200, "slow".getBytes(), 2000);
		assertEquals("fast", text(EndpointUtil.synchronousFetch(new Request(mServer.url("/fast")), 5000)));
		long t = System.currentTimeMillis();
		assertNull(EndpointUtil.synchronousFetch(new Request(mServer.url("/slow")), 300));
		t = System.currentTimeMillis() - t;
		// The upper bound of 1500 shows the call returned on its own timeout instead of waiting
		// for the delayed reply.
		assertTrue("waited " + t, t >= 300 && t < 1500);
	}

	@Test
	public void credentialsAddTheTokenOrTheBasicHeader() throws Exception {
		mServer.reply("/t", "ok");
		// A token is URL-encoded into a token query parameter: the space becomes + and + becomes
		// %2B.
		EndpointUtil.synchronousFetch(new Request(mServer.url("/t"), new Credentials("a b+c")), 10000);
		assertEquals("token=a+b%2Bc", mServer.next(0).mQuery);
		EndpointUtil.synchronousFetch(new Request(mServer.url("/t?x=1"), new Credentials("tok")), 10000);
		// With a query already present the token is appended after &.
		assertEquals("x=1&token=tok", mServer.next(0).mQuery);
		EndpointUtil.synchronousFetch(new Request(mServer.url("/t?token=mine"), new Credentials("tok")), 10000);
		// A token already in the URL is kept and not added a second time.
		assertEquals("token=mine", mServer.next(0).mQuery);

		// User and password credentials go into a Basic Authorization header instead, and the
		// query is left as it was.
		EndpointUtil.synchronousFetch(new Request(mServer.url("/t?b"), new Credentials("u", "p")), 10000);
		LoopbackServer.Hit basic = mServer.next(0);
		assertEquals("Basic dTpw", basic.mAuthorization);
		assertEquals("b", basic.mQuery);
	}

	@Test
	public void repliesInAnotherEncodingAreTranscoded() throws Exception {
		mServer.reply("/latin", 200, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><p>caf\u00e9</p>".getBytes(ISO_8859_1), 0);
		// Flag 2 neither reads nor writes the cache, so each encoding is fetched fresh and stored
		// nowhere.
		assertTrue(text(fetch("/latin", 2)).endsWith("<p>caf\u00e9</p>"));
		// UTF-16BE with a leading byte-order mark; the result must still parse as a JsonModel with
		// the character intact.
		mServer.reply("/utf16", 200, "\ufeff{\"a\":\"\u00e9\"}".getBytes(UTF_16BE), 0);
		Response r = fetch("/utf16", 2);
		assertTrue(r.toString(), r.getPayload() instanceof JsonModel);
		assertEquals("\u00e9", ((JsonModel) r.getPayload()).getString("a"));
	}

	@Test
	public void feedsAndPlistsDeclaredInAnotherEncodingKeepTheirText() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
		mServer.reply("/rss", 200, (xml + "<rss version=\"2.0\"><channel><item><title>Caf\u00e9 CLE deadline</title></item></channel></rss>").getBytes(ISO_8859_1), 0);
		mServer.reply("/plist", 200, (xml + "<plist><dict><key>name</key><string>Caf\u00e9</string></dict></plist>").getBytes(ISO_8859_1), 0);
		// RSS and plist text must come out in the declared encoding, not as misread single bytes.
		assertEquals("Caf\u00e9 CLE deadline", News.cast(fetch("/rss", 2).getPayload()).getChildren()[0].getTitle());
		assertEquals("Caf\u00e9", Dictionary.cast(fetch("/plist", 2).getPayload()).getValue("name"));
	}

	/**
	 * Raises FETCH as the app's managers do and collects the FETCHED answers to it.
	 */
	private static LinkedBlockingQueue<Response> raiseFetch(Request req) {
		final LinkedBlockingQueue<Response> answers = new LinkedBlockingQueue<Response>();
		// Each call takes a new id. The FETCH carries it as its type, and the listener keeps only
		// FETCHED answers of that type, so answers to other requests stay out of this queue.
		final int id = mNextId++;
		PubSub listener = new PubSub() {
			@Override
			protected void handle(int action, int type, Response resp) {
				if (type == id) {
					answers.add(resp);
				}
			}
		};
		// The listener is registered before the raise so that an answer arriving at once is not
		// missed.
		listener.register(C.ACTION_FETCHED);
		listener.raise(C.ACTION_FETCH, id, req);
		return answers;
	}

	private static void assertError(int code, Request req) throws InterruptedException {
		// Waits up to 10 seconds; a null here means no answer came.
		Response r = raiseFetch(req).poll(10, TimeUnit.SECONDS);
		assertNotNull(r);
		assertTrue(r.toString(), r.isError());
		assertEquals(r.toString(), code, r.getErrorCode());
	}

	private Response fetch(String path, int cacheFlag) {
		Request r = new Request(mServer.url(path));
		r.setCacheFlag(cacheFlag);
		// 10000 is the wait limit; synchronousFetch gives null if it passes, as the timeout test
		// shows.
		return EndpointUtil.synchronousFetch(r, 10000);
	}

	private static String text(Response r) {
		// String.valueOf turns a null payload into "null" instead of throwing.
		return String.valueOf(r.getPayload());
	}
}
