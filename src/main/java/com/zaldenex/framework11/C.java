package com.zaldenex.framework11;

import com.zaldenex.framework11.model.FrameworkConfig;

/**
 * This class holds constants used throughout the system.
 */
public class C {

    ////////////////////////////////////////////////////////////
    //////////////////// Constants
    ////////////////////////////////////////////////////////////

    /**
     * The current version of the framework.
     */
    public static String FRAMEWORK_VERSION = "1.1.35";

    public final static long    GUID = 410699132109314107L;

    /**
     * If set to true, debug code can be run.
     */
    public static boolean DEBUG = false;

    /**
     * If debugging is on, this flag turns on debugging of the logging type.
     */
    public static int DEBUG_LOG = FrameworkConfig.LOG_NATIVE;

    /**
     * These are the key names used in Bundles.
     */
    public static String KEY_DTOCollection = "DTOCollection";
    /**
     * These values are the literal keys written into Bundles; writer and reader must use the same
     * constant.
     */
    public static String KEY_ErrorCollection = "ErrorCollection";
    public static String KEY_DTOType = "DTOType";
    public static String KEY_DTOJson = "DTOJson";
    public static String KEY_ListFilterData = "ListFilterData";
    public static String KEY_CategoryData = "CategoryData";
    public static String KEY_IdentifierData = "IdentifierData";

    // actions
    public static final int ACTION_FETCH      = 1000; // initiate a fetch
    /**
     * The action codes are compile-time constants so they can serve as switch case labels in the
     * backend. All three must stay distinct. FETCHED carries the request id and a Response holding
     * either a model or an error text and code.
     */
    public static final int ACTION_FETCHED    = 1001; // fetched data
    /**
     * The payload is parsed as decimal text with Long.parseLong; a missing or unparsable payload
     * gives age 0.
     */
    public static final int ACTION_CLEAR_CACHE = 1002; // delete contents of cache, payload has the time it needs to be older than, or null for everything

    // error codes
    public static final int ERROR_OK          = 200;  // everything's a-okay
    /**
     * The network layer also reports 996 for a cache-only request with no cached copy; new codes
     * must stay clear of it.
     */
    public static final int ERROR_SERVICE     = 980;

    public static final int ERROR_TIMEOUT     = 981;

    // content type indicators
    public static final int TYPE_BINARY       = 2007; // blob of unknown binary data
    /**
     * A request's parser type overrides sniffing only when it is above zero, so every type code
     * must stay positive. TYPE_BINARY has no case of its own in processStream and, like any
     * unknown code, takes the binary branch.
     */
    public static final int TYPE_ICALENDAR    = 2000;
    public static final int TYPE_VCARD        = 2001;
    public static final int TYPE_RSS          = 2003;
    public static final int TYPE_ATOM         = 2004;
    public static final int TYPE_PLIST        = 2005;
    public static final int TYPE_STRING       = 2006; // must be content-encoding we can work with
    public static final int TYPE_XML          = 2008;
    public static final int TYPE_JSON         = 2009;
    public static final int TYPE_APP_PROVIDED = 2010;
    /**
     * Detection returns this when no bytes could be read; processStream turns it into an empty
     * JSON object model.
     */
    public static final int TYPE_NULL         = 2011;

    //////////////////// ICalendar

    /**
     * Window, in days, after the current date for included calendar events.
     */
    public static int ICALENDAR_WINDOW_DAYS = 90;

    /**
     * Window, in days, before the current date for included calendar events.
     */
    public static int ICALENDAR_WINDOW_DAYS_BEGIN = 0;

    ////////////////////////////////////////////////////////////
    //////////////////// Cache management
    ////////////////////////////////////////////////////////////

    /**
     * Timeout, in milliseconds, used when attempting an IP call.
     */
    public static long CONNECTION_TIMEOUT = 1000l * 15l; // 15 seconds default

    /**
     * Cache entries can be periodically reclaimed using this max age.
     * 4 hours default.
     */
    public static long CACHE_MAX_AGE = 1000l * 60l * 60l * 4l; // 4 hours default

    /**
     * Value used to denote the JSON content type.
     */
    public static String CONTENT_TYPE_JSON = "text/json";

    /**
     * By default, all encodings are considered to be this value.
     */
    public static String DEFAULT_ENCODING = "UTF-8";

    ////////////////////////////////////////////////////////////
    //////////////////// External control values
    ////////////////////////////////////////////////////////////

    /**
     * API key used by the external tracking API.
     */
    public static String DUB_EXTERNAL_API_KEY = "not set";

    /**
     * This version of this value controls some of the encoding on the
     * external tracking API.
     */
    public static String DUB_API_VERSION = "3.0";

    /**
     * Should pretty much always be External.
     */
    public static String DUB_SOURCE = "External";

    /**
     * Should pretty much always be POST.
     */
    public static String DUB_ACTION_VERB = "POST";

    /**
     * Endpoint of the external usage tracking API.
     */
    public static String TRACK_USAGE_ENDPOINT = "https://www.usage-capture.example:8000/activity/capture/mobile";

    /**
     * Endpoint of the external people search service, ending in its text parameter: the
     * URL-encoded search text is appended to it.
     */
    public static String PEOPLE_SEARCH_ENDPOINT = "https://search.example/d/?v=1.1&c=";

    /**
     * This value is the service tag used in the external tracking API
     */
    public static String SERVICE_TAG = "not set";

    /**
     * This value is the organization tag used in the external tracking API
     */
    public static String ORGANIZATION = "not set";

}
