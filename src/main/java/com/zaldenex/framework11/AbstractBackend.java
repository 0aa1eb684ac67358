/*
 * Turns FETCH requests into FETCHED responses on a single worker thread. handle() appends each
 * request to one of two static queues and wakes the worker, which drains the normal queue before
 * the low-priority one. For each request the worker calls getFromCache(), whose answer depends on
 * the request's cache flag. A hit is parsed here by processCached(); a miss goes to the network
 * object, which calls back into addToCache() and processStream(). processStream() chooses a parser
 * through getStreamDataType(), which reads the first bytes and then rewinds the stream, so the
 * stream it gets must support reset.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.AtomRssParser;
import com.zaldenex.framework11.parser.ICalendarParser;
import com.zaldenex.framework11.parser.IParser;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.parser.StringParser;
import com.zaldenex.framework11.parser.VCardParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The backend service is responsible for fetching data.  The system listens
 * to the publish/subscribe FETCH signal for requests and queues them for a
 * worker thread.  The worker first checks the local cache (depending on the
 * request's cache flag) and falls back to the network when nothing cached is
 * available.  The fetched stream is translated into a model by a parser
 * chosen from the request or detected from the content; unknown data is
 * returned as a BinaryModel.  The result is sent with the FETCHED signal.
 */
public abstract class AbstractBackend extends PubSub {

    ////////////////////////////////////////////////////////////
    //////////////////// Fields
    ////////////////////////////////////////////////////////////

    private static Cache mCache;
    /**
     * Normal-priority requests in arrival order. Only the worker thread removes elements, so
     * reading element 0 and then removing it is never raced by another remover.
     */
    private static Vector mWorkQueue;
    /**
     * Requests whose priority is 1. They are taken only when the normal queue is empty, so a
     * steady flow of normal requests keeps them waiting.
     */
    private static Vector mLowPriorityWorkQueue;

    /**
     * Loops forever, serving each request from the cache or the network on this thread, so one
     * slow network fetch holds back every queued request. When both queues are empty it waits on
     * its own monitor.
     */
    private Thread mWorkThread = new Thread() {
        @Override
        public void run() {
            while (true) {
                Request req = null;
                if (mWorkQueue.size() > 0) {
                    req = (Request) mWorkQueue.elementAt(0);
                    mWorkQueue.removeElementAt(0);
                }
                else if (mLowPriorityWorkQueue.size() > 0) {
                    req = (Request) mLowPriorityWorkQueue.elementAt(0);
                    mLowPriorityWorkQueue.removeElementAt(0);
                }

                if (req != null) {
                    // A null stream means either the cache flag ruled out the cache or nothing is
                    // stored for the URI. Both cases go to the network.
                    InputStream is = getFromCache(req);
                    if (is == null) {
                        // no cache data, initiate network get
                        mNetwork.doNetwork(req);
                    }
                    else {
                        processCached(req, is);
                    }
                }
                else {
                    synchronized (mWorkThread) {
                        try {
                            // wait() is called on the anonymous thread object, which is the object
                            // mWorkThread refers to, so the monitor held above is the one waited
                            // on and the one handle() notifies. The queues are looked at again
                            // under it, so a FETCH queued since the check above is not slept on.
                            if (mWorkQueue.isEmpty() && mLowPriorityWorkQueue.isEmpty()) {
                                wait();
                            }
                        }
                        catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private static Network mNetwork;


    ////////////////////////////////////////////////////////////
    //////////////////// Methods
    ////////////////////////////////////////////////////////////

    protected void init(Backend app) {
        mCache = Cache.getInstance();
        mNetwork = new Network(app);
        mWorkQueue = new Vector();
        mLowPriorityWorkQueue = new Vector();
        // The worker starts only after both queues exist, because its loop reads them at once.
        // Registering afterwards means no FETCH arrives before the queues and the thread are
        // ready.
        mWorkThread.start();
        register(C.ACTION_FETCH);
        register(C.ACTION_CLEAR_CACHE);
    }

    @Override
    protected void handle(int action, int ignored, Request req) {
        switch (action) {
        case C.ACTION_FETCH:
            // priority 1 requests go to the low priority queue
            if (req.getPriority() == 1) {
                mLowPriorityWorkQueue.addElement(req);
            }
            else {
                mWorkQueue.addElement(req);
            }
            // notify() must be called while holding the monitor the worker waits on. Without this
            // call an idle worker would sleep past the new request.
            synchronized (mWorkThread) {
                mWorkThread.notify();
            }
            break;

        case C.ACTION_CLEAR_CACHE:
            // The payload is read as a decimal age for reclaim(). Example: payload bytes "3600000"
            // give an age of 3600000. With no request, no payload or non-numeric text, the age
            // stays 0.
            long age = 0;
            if (req != null) {
                byte[] b = req.getPayload();
                if (b != null) {
                    String s = new String(b);
                    try {
                        age = Long.parseLong(s);
                    }
                    catch (Exception e) {
                        // don't care
                    }
                    req.setPayload((byte[])null);
                }
            }
            mCache.reclaim(age);
            break;
        }
    }

    /**
     * The static lock is shared with addToCache(), so cache writes and parsing never overlap. An
     * empty stream is typed TYPE_NULL and yields the model of an empty JSON object. An
     * unrecognised type goes to parseBinary().
     */
    protected static synchronized IModel processStream(Request req, InputStream is) {
        IModel rc;
        IParser localParser;
        int t = getStreamDataType(req, is);
        switch (t) {
        case C.TYPE_ICALENDAR:
            ICalendarParser icp = new ICalendarParser();
            rc = icp.parse(is);
            break;

        case C.TYPE_NULL:
            rc = new JsonParser().parse("{}");
            break;

        case C.TYPE_VCARD:
            VCardParser vcp = new VCardParser();
            rc = vcp.parse(is);
            break;

        case C.TYPE_PLIST:
            PlistParser plp = new PlistParser();
            rc = plp.parse(is);
            break;

        case C.TYPE_RSS:
        case C.TYPE_ATOM:
            AtomRssParser arp = new AtomRssParser();
            rc = arp.parse(is);
            break;

        case C.TYPE_JSON:
            JsonParser jp = new JsonParser();
            rc = jp.parse(StringParser.toString(is));
            break;

        case C.TYPE_XML:
        case C.TYPE_STRING:
            StringParser sp = new StringParser();
            rc = sp.parse(is);
            break;

        case C.TYPE_APP_PROVIDED:
            localParser = req.getParser();
            if (localParser == null) {
                rc = new StringParser().parse(is);
            }
            else {
                rc = localParser.parse(StringParser.toString(is));
            }
            break;

        default:
            rc = parseBinary(is);
            break;
        }
        return rc;
    }

    protected static synchronized void addToCache(Request r, InputStream v) {
        // Flags 1 and 2 keep the response out of the cache; any other flag stores it under the
        // request URI.
        switch (r.getCacheFlag()) {
        case 1:
        case 2:
            break;

        default:
            mCache.put(r.getUri(), v);
            break;
        }
    }

    /**
     * Copies the stream into memory in 8192-byte chunks. A null stream or a read error yields
     * null, which doNetwork() turns into an error response.
     */
    private static BinaryModel parseBinary(InputStream is) {
        BinaryModel rc = null;

        if (is != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                int c;
                byte[] b = new byte[8192];
                while ((c = is.read(b)) > 0) {
                    baos.write(b,0,c);
                }
                rc = new BinaryModel(baos.toByteArray());
            }
            catch (Throwable e) {
                ;//We don't care
            }
            finally {
                U.closeOut(baos);
            }
        }
        return rc;
    }

    /**
     * A positive parser type on the request wins outright. Otherwise up to 256 bytes are
     * lowercased and tested for markers in the order below, and the first match decides. Example:
     * "<?xml ...><rss" matches "rss" before "<?xml" is tested, so it is treated as RSS.
     */
    private static int getStreamDataType(Request req, InputStream is) {
        int rc = C.TYPE_NULL;

        if (req.getParserType() > 0) {
            rc = req.getParserType();
        }
        else {
            byte[] b = new byte[256];
            try {
                int c = is.read(b);

                if (c > 0) {
                    String s = new String(b).toLowerCase();

                    if (s.indexOf("vcalendar") > 0) {
                        rc = C.TYPE_ICALENDAR;
                    }
                    else if (s.indexOf("vcard") > 0) {
                        rc = C.TYPE_VCARD;
                    }
                    else if (s.indexOf("rss") > 0) {
                        rc = C.TYPE_RSS;
                    }
                    else if ((s.indexOf("<feed") > 0) ||
                            (s.indexOf("atom") > 0)) {
                        rc = C.TYPE_ATOM;
                    }
                    else if (s.indexOf("<plist") > 0) {
                        rc = C.TYPE_PLIST;
                    }
                    else if (s.indexOf("<?xml") > 0) {
                        rc = C.TYPE_XML;
                    }
                    else if (s.indexOf('{') >= 0 || s.indexOf('[') >= 0) {
                        rc = C.TYPE_JSON;
                    }
                    else {
                        rc = C.TYPE_STRING;
                        // only the bytes actually read can mark the data as binary
                        for (int i=0; i<c; i++) {
                            if (b[i] == 0) {
                                rc = C.TYPE_BINARY;
                                break;
                            }
                        }
                    }

                    // A no-parse request is returned as a string unless a zero byte marked it
                    // binary.
                    if (req.isNoParse()&& rc != C.TYPE_BINARY) {
                        rc = C.TYPE_STRING;
                    }

                    // Rewinds so the chosen parser sees the stream from its first byte. If reset
                    // fails, the exception is swallowed and the type found so far is kept.
                    is.reset();
                }
            }
            catch (Throwable e) {}
        }

        return rc;
    }

    /**
     * Serves a cache hit by logging through U.d with flag true (doNetwork() passes false) and
     * raising FETCHED tagged with the request id.
     */
    private void processCached(Request req, InputStream is) {
        U.d(req.getRequestId(), req, true);
        IModel model = processStream(req, is);
        Response resp = new Response(model);
        U.d(req.getRequestId(), resp, true);
        raise(C.ACTION_FETCHED, req.getRequestId(), resp);
    }

    /**
     * Flag 2 never reads the cache, and flag 3 reaches the cache read only when Network reports no
     * connectivity. A ByteArrayInputStream's reset() returns to the start, as getStreamDataType()
     * requires.
     */
    private InputStream getFromCache(Request r) {
        InputStream rc = null;
        switch (r.getCacheFlag()) {
        case 2:
            break;

        case 3:
            // only read from the cache when offline
            if (Network.hasConnectivity()) {
                break;
            }

        default:
            byte[] b = mCache.getBytes(r.getUri());
            if (b != null) {
                rc = new ByteArrayInputStream(b);
            }
            break;
        }
        return rc;
    }

}
