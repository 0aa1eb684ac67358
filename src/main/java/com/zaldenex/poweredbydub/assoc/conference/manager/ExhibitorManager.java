package com.zaldenex.poweredbydub.assoc.conference.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.Exhibitors.Item;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.ExhibitorComparator;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Manager to provide exhibitors and floorMap data to exhibitors list.
 * 
 *          <p>
 *          Manager class that provides exhibitors data, search etc...
 * 
 */
public class ExhibitorManager {

	public static final String TAG = "EXHIBITOR MANAGER, ";

	private static ExhibitorManager instance = null;
	private static PubSub mPubSub = null;
	private static PubSub mapPubSub = null;
	private Vector<ExhibitorDataItem> dataItems = new Vector<ExhibitorDataItem>();
	private Vector<ExhibitorDataItem> filteredDataItems = new Vector<ExhibitorDataItem>();
	private JsonModel floorMaps = null;
	private Hashtable<?, ?> booths = null;
	private boolean isLoadingInProcess = false;
	private boolean isRefreshInProgress = false;
	private boolean isShowMoreInProgess = false;
	private boolean isScreenVisible = true;
	private boolean isInSearchMode = false;
	private ExhibitorDataItem selectedDataItem;
	private IDubEventListener listener = null;
	private static int mTracker = 0;
	private static int mapTracker = 0;
	private int totalResults = -1;
	private int exhibitorsPageSize = 10;
	private int exhibitorsPageOffset = 1;
	private Map<String, String> values = new Hashtable<String, String>();
	private static SharedPreferences preferences = null;
	private static final String EXHIBITOR_PREFERENCE = "EXHIBITOR_PREFERENCE";
	private static final String LATEST_SEARCH_RESULTS = "LATEST_SEARCH_RESULTS";
	private static final String LATEST_SEARCH_STRING = "LATEST_SEARCH_STRING";

	private ExhibitorManager() {
		// Should not instantiate this way!
	}

	/**
	 * Register a listener to get notified with the response
	 * 
	 * @param listener
	 */
	public void registerListener(IDubEventListener listener) {
		this.listener = listener;
	}

	/**
	 * unRegister a listener to stop getting notified with the response
	 */
	public void unregisterListener() {
		this.listener = null;
	}

	/**
	 * Stop the UI to being updated, though loading will still continue for the
	 * service.
	 */
	public void stopUiUpdates() {
		isScreenVisible = false;
	}

	/**
	 * Allow the UI to be updated.
	 */
	public void startUiUpdates() {
		isScreenVisible = true;
	}

	private void startLoading() {
		isLoadingInProcess = true;
	}

	private void stopLoading() {
		isLoadingInProcess = false;

		setRefreshInProgress(false);
		setShowMoreInProgess(false);
	}

	public boolean isLoadingInProgress() {
		return isLoadingInProcess;
	}

	public int getTotalResults() {
		return totalResults;
	}

	private void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public boolean isRefreshInProgress() {
		return isRefreshInProgress;
	}

	private void setRefreshInProgress(boolean isRefreshInProgress) {
		this.isRefreshInProgress = isRefreshInProgress;
	}

	public boolean isShowMoreInProgess() {
		return isShowMoreInProgess;
	}

	private void setShowMoreInProgess(boolean isShowMoreInProgess) {
		this.isShowMoreInProgess = isShowMoreInProgess;
	}

	public void setSearchMode(boolean isInSearchMode) {
		this.isInSearchMode = isInSearchMode;
	}

	public boolean isInSearchMode() {
		return isInSearchMode;
	}

	public void unregisterPubSub() {
		mPubSub.unregister(C.ACTION_FETCHED);
	}

	/**
	 * Returns the instance to this globally available Manager class.
	 * 
	 * @return ExhibitorManager The singleton instance of this class
	 */
	public static ExhibitorManager getInstance() {

		if (instance == null) {
			instance = new ExhibitorManager();
			// Preferences are opened once, together with the first instance, in private mode.
			preferences = ApplicationContextManager
					.getInstance()
					.getApplicationContext()
					.getSharedPreferences(EXHIBITOR_PREFERENCE,
							Context.MODE_PRIVATE);
		}
		return instance;
	}

	/**
	 * Gets the exhibitors from the network
	 * 
	 * @param localListener
	 */
	private void getExhibitors(final IDubEventListener localListener,
			Map<String, String> values, String searchKeyword) {

		int requestNumber = new Random().nextInt();
		mPubSub = new PubSub() {

			@Override
			protected void handle(int action, int requestId, Response resp) {
				super.handle(action, requestId, resp);
				// Only the reply to the latest exhibitor request is handled. Each new request
				// overwrites mTracker, so a reply tagged with an older random number is ignored.
				// ACTION_FETCHED is the reply; ACTION_FETCH is the action raised to send.
				if ((mTracker == requestId) && (action == C.ACTION_FETCHED)) {
					// Unregistering on the first matching reply keeps any later event from
					// reaching this handler.
					mPubSub.unregister(action);

					// Process our received message
					if (!AndroidUtils.isEmpty(resp.getErrorText())
							&& resp.isError()) {
						localListener.handleResponse(requestId, resp);
					} else if (resp.getPayload() == null) {
						localListener.handleResponse(requestId, null);
					} else if (resp.getPayload() instanceof StringModel) {
						localListener.handleResponse(requestId,
								((StringModel) resp.getPayload()).toString());
					}

					// stopLoading also clears the refresh and show-more flags, so every handled
					// reply ends both modes.
					stopLoading();
				}
			}
		};

		String url = getExhibitorUrl();
		if (!AndroidUtils.isEmpty(url)) {

			// A search keyword takes precedence over paging values. With neither, page 1 of size
			// 10 is requested. Example: "list" plus keyword "a b" gives "list?search=a%20b".
			if (searchKeyword != null) {
				if (url.indexOf('?') > 0) {
					url = url + "&search=" + Uri.encode(searchKeyword);
				} else {
					url = url + "?search=" + Uri.encode(searchKeyword);
				}
			} else if (values != null) {
				if (url.indexOf('?') > 0) {
					url = url + "&pgn=" + values.get("pageOffset") + "&pgs="
							+ values.get("pageSize");
				} else {
					url = url + "?pgn=" + values.get("pageOffset") + "&pgs="
							+ values.get("pageSize");
				}
			} else {
				if (url.indexOf('?') > 0) {
					url = url + "&pgn=1" + "&pgs=10";
				} else {
					url = url + "?pgn=1" + "&pgs=10";
				}
			}

			// Registering and setting mTracker before raising means the handler is already
			// listening and comparing against this request's number.
			mPubSub.register(C.ACTION_FETCHED);

			Request r = new Request(url);
			r.setParserType(C.TYPE_STRING);
			r.setCacheFlag(3);

			startLoading();
			// Every exhibitor request turns UI delivery back on, undoing an earlier stopUiUpdates.
			startUiUpdates();
			mTracker = requestNumber;
			mPubSub.raise(C.ACTION_FETCH, mTracker, r);
		}
	}

	private boolean areLocalExhibitorsAvailable() {
		return false;
	}

	private void setSearchString(String searchString) {
		Editor editor = preferences.edit();
		editor.putString(LATEST_SEARCH_STRING, searchString);
		editor.commit();
	}

	private void updateExhibitorPreferences(String json) {
		Editor editor = preferences.edit();
		editor.putString(LATEST_SEARCH_RESULTS, json);
		editor.commit();
	}

	private String getExhibitorJsonFromPreferences() {
		return null;
	}

	public Object getLatestSearchResultsFromPreferences() {
		Vector<ExhibitorDataItem> filteredDataItems = null;
		// Replaces the contents of the filteredDataItems field with the stored results, sorted.
		// Returns null when nothing is stored.
		String json = preferences.getString(LATEST_SEARCH_RESULTS, null);
		if (json != null) {
			JsonParser parser = new JsonParser();
			JsonModel rootModel = (JsonModel) parser.parse(json);
			Exhibitors exhibitors = Exhibitors.cast(rootModel);
			Item[] items = exhibitors.getChildren();
			this.filteredDataItems.clear();
			for (int exhibitorIndex = 0; exhibitorIndex < items.length; exhibitorIndex++) {
				this.filteredDataItems.add(new ExhibitorDataItem(
						items[exhibitorIndex]));
			}

			Collections.sort(this.filteredDataItems,
					new ExhibitorComparator());
			return this.filteredDataItems;
		}
		return filteredDataItems;
	}

	public String getLatestSearchStringFromPreferences() {
		return preferences.getString(LATEST_SEARCH_STRING, null);
	}

	public void resetExhibitorPreferences() {
		Editor editor = preferences.edit();
		// A null value removes the key from SharedPreferences.
		editor.putString(LATEST_SEARCH_RESULTS, null);
		editor.putString(LATEST_SEARCH_STRING, null);
		editor.commit();
	}
	
	/**
	 * Gets the list of exhibitors available. If list is not available it tries
	 * to refresh by the network.
	 * 
	 * @return Vector<ExhibitorDataItem> or null
	 */
	public Vector<ExhibitorDataItem> getLocalExhibitors() {

		// Returns null while a refresh runs. It also returns null when the list is empty or the
		// screen is hidden, and then starts a refresh whose result arrives through the listener.
		if (!isRefreshInProgress()) {

			Vector<ExhibitorDataItem> exhibitors = getDataItems();
			if (exhibitors.size() > 0 && isScreenVisible) {
				return exhibitors;
			} else {
				refreshExhibitors();
			}
		}
		return null;
	}

	/**
	 * Refresh exhibitors list.
	 */
	public void refreshExhibitors() {
		setRefreshInProgress(true);
		// Paging restarts at 1. getNextExhibitorbunch pre-increments, so the next call asks for
		// pgn=2&pgs=10.
		exhibitorsPageOffset = 1;
		getExhibitorBunch(true, null, null);
	}

	/**
	 * Get next list of exhibitors (page Offset determines the offset)
	 */
	public void getNextExhibitorbunch() {
		setShowMoreInProgess(true);
		// values is a shared field, refilled for each show-more request.
		values.clear();
		values.put("pageOffset", String.valueOf(++exhibitorsPageOffset));
		values.put("pageSize", String.valueOf(exhibitorsPageSize));
		getExhibitorBunch(false, values, null);
	}

	/**
	 * Search exhibitors
	 * 
	 * @param searchKeyword
	 */
	public void searchExhibitors(String searchKeyword) {
		isInSearchMode = true;
		setSearchString(searchKeyword);
		getExhibitorBunch(false, null, searchKeyword);
	}

	/**
	 * Gets list of exhibitors from network. If this request can be fresh or
	 * next page request or normal search.
	 * 
	 * @param isRefresh
	 * @param values
	 * @param searchKeyword
	 */
	private void getExhibitorBunch(final boolean isRefresh,
			Map<String, String> values, String searchKeyword) {
		try {
			// With no listener nothing is sent; the exception is only logged.
			if (listener == null) {
				throw new Exception("No Listener Registered Exception");
			}

			// An earlier request still in flight loses its handler, so only the newest request can
			// deliver.
			if (isLoadingInProcess) {
				if (mPubSub != null) {
					mPubSub.unregister(C.ACTION_FETCHED);
				}
			}

			getExhibitors(new IDubEventListener() {

				@Override
				public void handleResponse(int action, Object response) {

					if (response instanceof String) {
						String json = (String) response;

						// A refresh empties the full list first, and show-more appends to it. A
						// search empties the filtered list and stores the raw JSON for
						// getLatestSearchResultsFromPreferences.
						if (isRefresh) {
							dataItems.clear();
						} else if (isInSearchMode) {
							filteredDataItems.clear();
							updateExhibitorPreferences(json);
						}

						processResponseJson(json);
						if (isScreenVisible && listener != null) {
							if (isInSearchMode) {
								listener.handleResponse(action,
										filteredDataItems);
								// Search mode lasts for one delivered reply; later replies fill
								// dataItems.
								isInSearchMode = false;
							} else {
								listener.handleResponse(action, dataItems);
							}
						}
					} else if (response instanceof Response && listener != null) {
						listener.handleResponse(action, response);
					} else if (response == null && listener != null) {
						listener.handleResponse(action, null);
					}

				}

			}, values, searchKeyword);

		} catch (Exception e) {
			Log.e("ExhibitorManager ", e.getMessage());
		}
	}

	/**
	 * This method will parse the json, set the totalResults and generate the
	 * data items
	 * 
	 * @param json
	 */
	private void processResponseJson(String json) {
		JsonParser parser = new JsonParser();
		JsonModel rootModel = (JsonModel) parser.parse(json);
		Exhibitors exhibitors = Exhibitors.cast(rootModel);
		String exhibitorCount = exhibitors.getString("ttlResults");

		// The total is taken only from non-search replies, so a search never changes it. A missing
		// count sets 0, and a non-numeric one makes Integer.parseInt throw.
		if (!AndroidUtils.isEmpty(exhibitorCount)) {
			if (!isInSearchMode) {
				setTotalResults(Integer.parseInt(exhibitorCount.trim()));
			}
		} else {
			if (!isInSearchMode) {
				setTotalResults(0);
			}
		}
		generateDataItems(exhibitors);
	}

	/**
	 * Generates ExhibitorDataItems
	 * 
	 * @param exhibitors
	 */
	private void generateDataItems(Exhibitors exhibitors) {
		if (exhibitors != null) {
			Item[] items = exhibitors.getChildren();

			if (isInSearchMode) {
				for (int exhibitorIndex = 0; exhibitorIndex < items.length; exhibitorIndex++) {
					filteredDataItems.add(new ExhibitorDataItem(
							items[exhibitorIndex]));
				}

				// The list is re-sorted after every append, so pages merge into
				// ExhibitorComparator order rather than arrival order.
				Collections.sort(filteredDataItems, new ExhibitorComparator());
			} else {
				for (int exhibitorIndex = 0; exhibitorIndex < items.length; exhibitorIndex++) {
					dataItems.add(new ExhibitorDataItem(items[exhibitorIndex]));
				}

				Collections.sort(dataItems, new ExhibitorComparator());
			}
		}
	}

	/**
	 * Filters the loaded exhibitors whose name starts with the given string.
	 * 
	 * @param searchString
	 */
	public void filterExhibitor(String searchString) {
		// An empty string, or no loaded exhibitors, leaves the filtered list as it was and
		// notifies no one.
		if (AndroidUtils.isEmpty(searchString)) {
			return;
		}

		if (dataItems.size() > 0) {
			filteredDataItems.clear();
			for (int dataItemIndex = 0; dataItemIndex < dataItems.size(); dataItemIndex++) {
				ExhibitorDataItem dataItem = dataItems.get(dataItemIndex);
				if (dataItem.isNameStartWith(searchString)) {
					// Filtered entries are the same objects held in dataItems.
					filteredDataItems.add(dataItem);
				}
			}

			if (isScreenVisible && listener != null) {
				listener.handleResponse(0, filteredDataItems);
			}
		}
	}

	/**
	 * To get Floor Maps data
	 */
	public void getFloorMapsData() {
		// Floor maps are fetched only while none are held.
		if (floorMaps == null) {
			fetchFloorMaps(false, listener);
		}
	}

	/**
	 * To get the flooMap data.
	 * 
	 * @param forceUpdate
	 * @param listener
	 */
	public void fetchFloorMaps(boolean forceUpdate,
			final IDubEventListener listener) {
		String url = getFloorMapUrl();
		int requestNumber = new Random().nextInt();
		// A fetch still waiting for its reply stops listening; only the newest one is handled.
		if (mapPubSub != null) {
			mapPubSub.unregister(C.ACTION_FETCHED);
		}
		mapPubSub = new PubSub() {

			@Override
			protected void handle(int action, int requestId, Response resp) {
				super.handle(action, requestId, resp);
				if ((mapTracker == requestId) && (action == C.ACTION_FETCHED)) {
					mapPubSub.unregister(action);

					// Process our received message
					booths = null;
					if (resp.isError() || resp.getErrorText() != null) {
						floorMaps = null;
					} else {

						if (resp.getPayload() == null) {
							floorMaps = null;
						} else {
							floorMaps = (JsonModel) resp.getPayload();
							if(floorMaps!=null)
							{
								booths = floorMaps.getData();
							}
						}
					}
				}
			}
		};

		if (!AndroidUtils.isEmpty(url)) {
			// A URL without '?' gets one appended with no parameters after it.
			if (url.indexOf('?') < 0) {
				url = url + "?";
			}

			mapPubSub.register(C.ACTION_FETCHED);

			Request r = new Request(url);
			// The cache flag is set only when an update is forced; otherwise the Request default
			// applies.
			if (forceUpdate) {
				r.setCacheFlag(3);
			}

			mapTracker = requestNumber;
			mapPubSub.raise(C.ACTION_FETCH, mapTracker, r);

		}
	}
	
	/**
	 * Gets specific booth detail from booth number.
	 * 
	 * @param boothKey - Booth Key(Number)
	 * @return Hashtable of booth detial if required booth key is available
	 */
	public Hashtable getBoothDetail(String boothKey) {
		Hashtable boothInfo = null;
		// Matching ignores case and expects String keys. If several keys match, the last one
		// iterated wins.
		if ((booths != null) && (booths.size() > 0)) {
			Set<?> keys = booths.keySet();
			Iterator<?> itKeys = keys.iterator();
			String boothNumber;
			while (itKeys.hasNext()) {
				boothNumber = (String) itKeys.next();
				if (boothKey.equalsIgnoreCase(boothNumber)) {
					boothInfo = (Hashtable) booths.get(boothNumber);
				}
			}
		}
		return boothInfo;

	}

	/**
	 * Get the filtered data items
	 * 
	 * @return the filteredDataItems
	 */
	public Vector<ExhibitorDataItem> getFilteredDataItems() {
		return filteredDataItems;
	}

	/**
	 * Get all the data items(list of exhibitors
	 * 
	 * @return the dataItems
	 */
	public Vector<ExhibitorDataItem> getDataItems() {
		return dataItems;
	}

	/**
	 * @return the selectedDataItem
	 */
	public ExhibitorDataItem getSelectedDataItem() {
		return selectedDataItem;
	}

	/**
	 * @param selectedDataItem
	 *            the selectedDataItem to set
	 */
	public void setSelectedDataItem(ExhibitorDataItem selectedDataItem) {
		this.selectedDataItem = selectedDataItem;
	}

	private Module getModule() {
		Module exhibitorModule = ApplicationContextManager.getInstance()
				.getConfig("exhibitorsmodule");
		return exhibitorModule;
	}

	private String getExhibitorUrl() {
		// An empty default means no request is sent when no url is configured.
		String url = getModule().getString("url", "");
		return url;
	}

	private String getFloorMapUrl() {
		String url = getModule().getString("mappingfile",
				"imageMap", "");
		return url;
	}

	public void clearAllData() {
		if (dataItems != null && filteredDataItems != null) {
			dataItems.clear();
			filteredDataItems.clear();
		}
		floorMaps = null;
		booths = null;
		resetExhibitorPreferences();
	}
}
