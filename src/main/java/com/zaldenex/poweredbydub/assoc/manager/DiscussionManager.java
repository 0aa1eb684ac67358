/*
 * Fetches the discussion message list and the group list, and posts messages. Each operation
 * builds a fresh PubSub, registers it for C.ACTION_FETCHED, raises C.ACTION_FETCH with a random
 * request id, and forwards only the reply whose id equals the stored tracker to the caller's
 * IDubEventListener. The three endpoint URLs are read lazily from the "discussionsmodule" config
 * module and cached in static fields, alongside the handlers and trackers, so
 * resetDisussionManager clears all of them together with the singleton. Fetched items are wrapped
 * as DiscussionsDataItem or GropuListDataItem objects, kept in instance vectors that the getters
 * return, and handed to the listener.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.dto.DTOMessage;
import com.zaldenex.framework11.model.Forums;
import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.model.DiscussionsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.GropuListDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;
import java.util.Vector;

/**
 * The class contains instance of getting  discussion and its group list  
 */
public class DiscussionManager {

    /**
     * Id of the outstanding discussion request. The handler compares each reply's request id with the
     * current value, so only the reply to the most recent request is accepted.
     */
    private static int              mTracker     = 0;
    /**
     * Handler for the latest discussion fetch; each call to getDiscussionMessages replaces it with
     * a new one.
     */
    private static PubSub           mPubSub      = null;
    private static PubSub           mlistPubSub  = null;
    private static PubSub           mSendMessagePubSub  = null;
    /**
     * Endpoint URLs cached after the first config lookup; while one is null or empty, the next
     * call looks it up again.
     */
    private static String           message_url  = null;
    private static String           group_list_url  = null;
    private static String           send_message_url  = null;
    /**
     * Request id of the latest group list request, matched the same way as mTracker.
     */
    private static int              mListTracker = 0;
 
    /**
     * Request id of the latest send request; the send handler accepts only a reply carrying this
     * id.
     */
    private static int              mSendMessageTracker = 0;    
    /**
     * Looked up once when the class initializes; credentials are read from it for each new
     * request.
     */
    private static LoginManager loginManager = LoginManager.getInstance();
    
    private  static DiscussionManager      instance;

    /**
     * Last parsed discussion list of DiscussionsDataItem objects, null until the first successful
     * fetch.
     */
    private Vector<Object> discussions = null;
    
    /**
     * Last parsed group list of GropuListDataItem objects, null until the first successful fetch.
     */
    private Vector<Object> groupList = null;

    private DiscussionManager() {

        
        
    }
    
    /**
     * Clears every static handler, tracker and cached URL and drops the singleton, so the next
     * getInstance builds a manager with empty lists and the next call rereads the config.
     */
    public static void resetDisussionManager(){
    	
    	mPubSub		= null;
    	mlistPubSub	= null;
    	mSendMessagePubSub = null;
    	
    	mTracker	= 0;
    	mListTracker= 0;
    	mSendMessageTracker=0;    				

    	message_url = null;
    	group_list_url= null;
    	send_message_url = null;
    	
    	instance = null;
    	
    }

    /**
     * Created on the first call; after resetDisussionManager a new instance is built here.
     */
    public static DiscussionManager getInstance(){
        
        if(instance == null){
            instance = new DiscussionManager();
        }
        return instance;
    }

    /**
     * API for getting the all discussions
     * 
     * @param forceUpdate
     *            for forced fetch (cache will be ignored if this parameter is
     *            set)
     * @param listener
     *            The listener handler
     */
    @SuppressWarnings("unchecked")
    public void getDiscussionMessages(final Boolean forceUpdate, final IDubEventListener listener) {
        // A random int tags this request, and the handler accepts only a C.ACTION_FETCHED whose
        // request id equals it.
        final Random gen = new Random();
        final int requestType = gen.nextInt();
        
        if(AndroidUtils.isEmpty(message_url))
        {
        	Module module = ApplicationContextManager.getInstance().getConfig().get("discussionsmodule");
        	
        	// With a null default, a missing "url" key leaves message_url empty, so nothing is
        	// requested and the listener is never called.
        	message_url =	 module.getString("url",null);
        }
        
               
        final String url =  message_url ;
        
        if(!AndroidUtils.isEmpty(url)){
            mPubSub = new PubSub() {

                @Override
                protected void handle(int action, int requestId, Response response) {
                    // The handler unregisters on its first match, so later C.ACTION_FETCHED events
                    // no longer reach it.
                    if (action == C.ACTION_FETCHED && requestId == mTracker) {
                        unregister(C.ACTION_FETCHED);

                        // A payload that does not cast to Messages yields null here.
                        final Messages m = Messages.cast(response.getPayload());
                        
                        if (m != null) {
                            Messages.Item[] arr = m.getChildren();
                            Vector<Object>  discussionDataItems = new Vector<Object>();
                            DiscussionsDataItem  discussionsDataItem = null;
                            for (int index = 0; index < arr.length; index++) {
                                discussionsDataItem = new DiscussionsDataItem(arr[index]);
                                discussionDataItems.add(discussionsDataItem);
                            }
                            
                            // The cached list is replaced only when a Messages payload arrives,
                            // and before the listener runs, so getDisscusions already returns it
                            // inside the callback.
                            discussions = discussionDataItems;
                            
                            listener.handleResponse(action, discussionDataItems);
                        }else{
                        	// When the cast fails, the listener gets the raw Response only if the
                        	// payload is null; a payload of another type produces no callback.
                        	if(response.getPayload()==null){
                        		listener.handleResponse(action, response);
                        	}
                        }
                    }
                }
            };
            // Registering before raise means the handler is already listening when the fetch
            // starts.
            mPubSub.register(C.ACTION_FETCHED);
            final Request r = new Request(url);
            r.setCredentials(loginManager.getCredentials());
            if(forceUpdate){
            	// A forced fetch sets cache flag 3; otherwise the request keeps its default cache
            	// flag.
            	r.setCacheFlag(3);
            }
            // The tracker must hold the new id before raise, or the handler could see an id it
            // does not recognize.
            mTracker = requestType;
            mPubSub.raise(C.ACTION_FETCH, mTracker, r);
        }
    }

    public Vector<Object> getDisscusions() {
        return discussions;
    }
    
    public Vector<Object> getGroupList() {
        return groupList;
    }
    

    public void getGroupList(final IDubEventListener listener) {
        
    	if(AndroidUtils.isEmpty(group_list_url))
        {
        	Module module = ApplicationContextManager.getInstance().getConfig().get("discussionsmodule");
        	
        	// The group endpoint is the "groupUrl" key of the same module; if it is missing, no
        	// request is made.
        	group_list_url=	 module.getString("groupUrl",null);
        	
        }

        final String url= group_list_url;
        if(!AndroidUtils.isEmpty(url))
        {
        	
        mlistPubSub = new PubSub() {

            @Override
            protected void handle(int action, int requestId, Response resp) {
                // As for the discussion request, the tracker is set before raise below.
                if (action == C.ACTION_FETCHED && requestId == mListTracker) {
                    unregister(C.ACTION_FETCHED);
                                      

                    final Forums f = Forums.cast(resp.getPayload());
                    // A payload that does not cast to Forums produces no callback at all.
                    if (f != null) {
                        Forums.Item[] list = f.getChildren();
                        
                        Vector<Object> groupListDataItems = new Vector<Object>();
                        
                        GropuListDataItem groupListDataItem = null;
                        // The shared selected key on GropuListDataItem is reset before the new
                        // items are built.
                        GropuListDataItem.setSelectedListItemKey(null);                        
                        
                        for (int i = 0; i < list.length; i++) {
                        	groupListDataItem = new GropuListDataItem(list[i]);                            
                        	groupListDataItems.add(groupListDataItem);
                        }
                        
                        groupList = groupListDataItems;
                        
                        listener.handleResponse(action, groupListDataItems);
                    }                    
                }
            }
        };
        
        
        Request r = new Request(url, loginManager.getCredentials());
        mlistPubSub.register(C.ACTION_FETCHED);
        // The tracker is assigned inside the argument list, so it already holds the new id when
        // raise runs.
        mlistPubSub.raise(C.ACTION_FETCH, mListTracker = new java.util.Random().nextInt(), r);
        }
     }
    
    /**
     * Selects the action suffix appended to messageUrl: postMessageToList gives "&a=c",
     * replyToList "&a=r", replyToSender "&a=s".
     */
    public enum MessageRecipient{
    	postMessageToList, replyToList, replyToSender
    	
    }
    public void sendMesssage(Messages.Item message,final MessageRecipient recipient,final IDubEventListener listener){
    	
    	if(AndroidUtils.isEmpty(send_message_url))
        {
        	Module module = ApplicationContextManager.getInstance().getConfig().get("discussionsmodule");
        	
        	send_message_url=	 module.getString("messageUrl",null);
        	
        }

        
    	
      // Each suffix starts with '&', so the configured URL must already carry a query. For
      // example, "send.cfm?k=1" with replyToList becomes "send.cfm?k=1&a=r". A null recipient
      // matches neither test and gets "&a=s".
      final String url= (!AndroidUtils.isEmpty(send_message_url))? 
    			  				(
    			  					(recipient==MessageRecipient.postMessageToList)? 
    			  							send_message_url + "&a=c" : ((recipient ==MessageRecipient.replyToList )? send_message_url + "&a=r" : send_message_url + "&a=s")
    			  				) : null;
       if(!AndroidUtils.isEmpty(url))
       {
    	  	    	   
    	   
       	
           mSendMessagePubSub = new PubSub() {

           @Override
           protected void handle(int action, int requestId, Response resp) {
                       if (action == C.ACTION_FETCHED && requestId == mSendMessageTracker) {
                           unregister(C.ACTION_FETCHED);
      
                           // The listener receives the raw Response, whatever its payload.
                           listener.handleResponse(action, resp);
                           
                       }
                   }
               };
               
               
               Request r = new Request(url, loginManager.getCredentials());
               // The message travels as a DTOMessage payload that also carries the target URL.
               r.setPayload(new DTOMessage(url,message));
               mSendMessagePubSub.register(C.ACTION_FETCHED);
               mSendMessagePubSub.raise(C.ACTION_FETCH, mSendMessageTracker = new java.util.Random().nextInt(), r);
       }
    }        
    
  
}
