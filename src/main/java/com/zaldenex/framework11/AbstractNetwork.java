/*
 * Fetches a request's bytes either over HTTP, through the subclass's getHttpStream(), or from a
 * class resource, and reports the outcome to the backend as a FETCHED signal. doNetwork() drives
 * the path: getInputStream() opens the source, buffers it so it can be rewound, and re-encodes it
 * to UTF-8 when needed; the backend then caches and parses it. Failures are carried in
 * mLastErrorCode and mLastErrorText, set before a null stream is returned. authorize() builds the
 * URI and headers from the request's credentials.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Contains the network portions of the backend.
 */
public abstract class AbstractNetwork {

    ////////////////////////////////////////////////////////////
    //////////////////// Methods
    ////////////////////////////////////////////////////////////

    public AbstractNetwork(Backend app) {
        mBackend = app;
    }

    /**
     * Each call raises one FETCHED signal. It carries the parsed model, or the last error code and
     * text when no stream opened or parsing returned null.
     */
    protected void doNetwork(Request req) {
        U.d(req.getRequestId(), req, false);
        InputStream is = getInputStream(req);
        Response resp;

        if (is != null) {
            Backend.addToCache(req, is);
            IModel model = Backend.processStream(req, is);
            if (model != null) {
                resp = new Response(model);
                mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
            }
            else {
                resp = new Response(mLastErrorText, mLastErrorCode);
                mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
            }
        }
        else {
            resp = new Response(mLastErrorText, mLastErrorCode);
            mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
        }
        U.d(req.getRequestId(), resp, false);
    }

    private InputStream getInputStream(Request req) {
        InputStream rc = null;

        if (req != null && req.getUri() != null) {
            boolean nodata = false;

            // A type 1 request that carries a payload gets cache flag 2, so addToCache() does not
            // store its response.
            if (req.getRequestType() == 1) {
                // if you give us a payload, don't cache or read from cache
                if (req.getPayload() != null) {
                    req.setCacheFlag(2);
                }
            }

            if (!nodata) {
                // Flag 1 allows cached data only, so reaching here ends in error 996 "NOT CACHED"
                // with no stream.
                if (req.getCacheFlag() == 1) {
                    mLastErrorCode = 996;
                    mLastErrorText = "NOT CACHED";
                }
                else {
                    // check if it's a remote URL
                    if (req.getUri().toLowerCase().startsWith("http")) {
                        rc = getHttpStream(req);
                    }
                    else {
                        // considered local resource
                        rc = getClass().getResourceAsStream(req.getUri());
                    }

                    if (rc != null) {
                        // Gives later steps, such as getStreamDataType(), a stream that supports
                        // mark and reset.
                        rc = getMarkSupportedInputStream(rc);

                        // okay, we mark support the input stream.  Now check
                        // if it's in a different encoding, and if so,
                        // translate it for better handling everywhere
                        // (on non-UTF-8 devices).
                        String enc = U.getContentEncoding(rc);
                        // Example: a stream reported as ISO-8859-1 is decoded with that charset
                        // and rewritten as UTF-8 bytes.
                        if (!C.DEFAULT_ENCODING.equals(enc)) {
                            rc = transcode(rc, enc);
                        }
                    }
                }
            }
        }
        return rc;
    }

    /**
     * A stream that already supports mark is returned as is. Any other stream is read fully into
     * memory in 8192-byte chunks and closed; a read failure keeps the bytes read so far.
     */
    private InputStream getMarkSupportedInputStream(InputStream is) {
        InputStream rc = null;

        if (is != null) {
            if (!is.markSupported()) {
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    int c;
                    byte[] b = new byte[8192];
                    try {
                        while ((c = is.read(b)) > 0) {
                            baos.write(b,0,c);
                        }
                    }
                    catch (Exception e) {
                        ; // we don't care
                    }
                    finally {
                        rc = new ByteArrayInputStream(baos.toByteArray());
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                finally {
                    U.closeOut(baos);
                    U.closeIn(is);
                }
            }
            else {
                rc = is;
            }
        }

        return rc;
    }

    /**
     * Closes the source. An IOException, including an unsupported encoding name, leaves the result
     * null, which doNetwork() reports as an error.
     */
    private InputStream transcode(InputStream is, String enc) {
        InputStream rc = null;

        if (is != null) {
            InputStreamReader rdr = null;
            OutputStreamWriter wtr = null;
            ByteArrayOutputStream baos = null;
            char[] chars = new char[8192];            

            try {
                baos = new ByteArrayOutputStream();
                rdr = new InputStreamReader(is, enc);
                int c;
                wtr = new OutputStreamWriter(baos, C.DEFAULT_ENCODING);
                while ((c = rdr.read(chars)) > 0) {
                    wtr.write(chars,0,c);
                }
                // Flushing moves characters still held by the writer's encoder into the buffer
                // before its bytes are taken.
                wtr.flush();
                rc = new ByteArrayInputStream(baos.toByteArray());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (wtr != null) {
                        wtr.close();
                    }
                }
                catch (IOException e) {
                    ;//We don't care
                }
                try {
                    if (rdr != null) {
                        rdr.close();
                    }
                }
                catch (IOException e) {
                    ;//We don't care
                }
                U.closeOut(baos);
                U.closeIn(is);
            }
        }

        return rc;
    }

    protected String authorize(Request r) {
        String rc = null;

        if (r != null) {
            rc = r.getUri();

            Credentials c = r.getCredentials();
            if (c != null) {
                if (c.getType() == 1) {
                    String t = c.getToken();
                    if (t != null &&
                            rc.indexOf("token=") < 0) {
                        // slap token on URI
                        // check for previous params or not
                        if (rc.indexOf('?') > 0) {
                            rc += "&token="+U.URLEncode(t);
                        }
                        else {
                            rc += "?token="+U.URLEncode(t);
                        }
                    }
                }
                else if (c.getType() == 2) {
                    if (c.getUser() != null &&
                            c.getPassword() != null) {
                        // The value is "Basic " followed by the Base64 of user, colon and
                        // password, as HTTP basic authentication expects.
                        String s = U.b64Encode(c.getUser()+":"+c.getPassword());
                        r.addProperty("Authorization", "Basic " + s);
                    }
                }
            }
        }
        return rc;
    }

    protected abstract InputStream getHttpStream(Request req);

    ////////////////////////////////////////////////////////////
    //////////////////// Fields
    ////////////////////////////////////////////////////////////

    protected int mLastErrorCode;
    protected String mLastErrorText;

    /**
     * Receives every FETCHED signal raised here.
     */
    private Backend mBackend;

}
