package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.mm.model.EventDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.EventsDataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to manage Events related activities
 */
public class EventsManager {

    /**
     * Holds the last complete set of groups. It is replaced only when every group has left stage
     * 0.
     */
    private List<DataGroup>      objectGroups;
    private static PubSub           mPubSub;
    
    private LoginManager loginManager = LoginManager.getInstance();
    
    /**
     * Method to get the list of events and all events list items using hte URL
     * given in configuration.
     * @param forceUpdate 
     *            for forced fetch (cache will be ignored if this parameter is
     *            set)
     * @param listener
     *            Listener Handler
     */
    @SuppressWarnings("unchecked")
    public synchronized void getEventsGroups( boolean forceUpdate, final IDubEventListener listener){

        // The list is emptied at the start of every fetch, so getNonEmptyEventGroup returns
        // nothing until the new set is complete.
        if (objectGroups == null) {
            objectGroups = new ArrayList<DataGroup>();
        } else {
            objectGroups.clear();
        }
        // One registration serves all requests. If no module is visible nothing is registered and
        // the listener is called at once, below.
        boolean pubNeedRegister = true;
        int index = 0;
        final List<DataGroup> eventsGroups = new ArrayList<DataGroup>();

        Map<String, Module> eventsItems = getEventsVector();
        
        mPubSub = new PubSub() {

            @Override
            protected void handle(final int action, final int type, final Response resp) {
                // Each matching reply fills its group. Once all groups are processed, the handler
                // unregisters and signals completion.
                // Handled once getEventsGroups has added every group.
                if (action == C.ACTION_FETCHED) synchronized (EventsManager.this) {
                    if (isEventGroupResponse(eventsGroups, type)) {
                    	final Events e = Events.cast(resp.getPayload());
                        if (e != null) {
                            final Events.Item[] items = e.getChildren();
                            setEventGroupResponse(eventsGroups, type, items);
                        }
                    }
                    if (isRequestProcessed(eventsGroups)) {
                        unregister(C.ACTION_FETCHED);
                        // The Response carries no data; callers read the groups through
                        // getNonEmptyEventGroup.
                        listener.handleResponse(action, new Response(null));
                    }
                }
            }
        };

        for (Map.Entry<String, Module> entries : eventsItems.entrySet()) {
            final Module entry = entries.getValue();
            final String url = entry.getString("url", null);
            
            if (url != null) {
                // index counts only modules that have a URL, so group ids are consecutive from 0.
                final EventsDataGroup eventsGroup = new EventsDataGroup(index++,entry);
                final boolean isVisible = entry.getBoolean("visible",false);
                // Only a visible module is requested, so only its group waits for a reply.
                if (isVisible) {
                    eventsGroups.add(eventsGroup);
                    if (pubNeedRegister) {
                        mPubSub.register(C.ACTION_FETCHED);
                        pubNeedRegister = false;
                    }
                    final Request r = new Request(url,loginManager.getCredentials());
                    if(forceUpdate){
                        r.setCacheFlag(3);
                    }
                    r.setTimeoutSeconds(20);
                    // The id is stored on the group before raise so the handler can route the reply
                    // to it.
                    int tracker = new java.util.Random().nextInt();
                    eventsGroup.setRequestEvent(tracker);
                    mPubSub.raise(C.ACTION_FETCH, tracker, r);
                }
            }
        }
        // Nothing was requested, so the set, left empty above, is complete at once.
        if (pubNeedRegister) {
            listener.handleResponse(C.ACTION_FETCHED, new Response(null));
        }
    }

    /**
     * Method to return the configured event modules.
     * 
     * @return Map containing the event modules, empty if there is no events module
     */
    private Map<String, Module> getEventsVector() {
        Module eventsModule = ApplicationContextManager.getInstance()
                .getConfig("eventsmodule");
        if(eventsModule!=null){
            return eventsModule.getModules();
        }else{
            return new java.util.HashMap<String, Module>();
        }

    }

    /**
     * Method to check if current response was expected in this list of events
     * 
     * @param eventsGroups
     * @param type
     * @return boolean : TRUE if it is a response, FALSE      otherwise
     */
    protected boolean isEventGroupResponse(final List<DataGroup> eventsGroups, final int type) {

        // Marks the group stage 1 even when its payload is not Events, so a failed reply still
        // counts toward completion.
        boolean isResponse = false;
        for (DataGroup g : eventsGroups) {
            if (g.getRequestEvent() == type) {
                g.setStage(1);
                isResponse = true;
                break;
            }
        }
        return isResponse;
    }

    /**
     * Method to process all the child items of same group.
     * 
     * @param eventsGroups
     *            Current Group of processings
     * @param type
     *            Event Id
     * @param eventArray
     *            Array containing all the items of same group
     * @return boolean : always FALSE
     */
    protected boolean setEventGroupResponse(final List<DataGroup> eventsGroups, final int type,
            final Events.Item[] eventArray) {

        boolean isResponse = false;
        // Items are appended to the first group whose request id matches.
        for (DataGroup g : eventsGroups) {
            if (g.getRequestEvent() != type) {
                continue;
            }
            for (int i = 0; i < eventArray.length; i++) {
                g.setItem(new EventDataItem(eventArray[i]));
            }
            break;
        }
        return isResponse;
    }

    /**
     * Method to check if we have responses of all the sent requests
     * 
     * @param eventsGroups
     *            List of data groups which contain request ID
     * @return boolean TRUE - If all response are recieved, FALSE - Otherwise
     */
    protected boolean isRequestProcessed(final List<DataGroup> eventsGroups) {
        boolean isCompletelyProcessed = true;
        for (DataGroup g : eventsGroups) {
            if (g.getStage() == 0) {
                isCompletelyProcessed = false;
            }
        }

        // Side effect: publishes the finished list to objectGroups.
        if (isCompletelyProcessed) {
            objectGroups = eventsGroups;

        }
        return isCompletelyProcessed;
    }

    /**
     * API to return only non-empty events group list.
     * 
     * @return The filtered list of groups
     */
    public List<DataGroup> getNonEmptyEventGroup() {
        List<DataGroup> nonEmptyEventGroups = new ArrayList<DataGroup>();
        // objectGroups is created by getEventsGroups, which must have run first.
        for (DataGroup group : objectGroups) {
            if (group.getItems() != null && group.getItems().size() > 0) {
                nonEmptyEventGroups.add(group);
            }
        }
        return nonEmptyEventGroups;
    }

}
