package com.zaldenex.poweredbydub.assoc.conference.manager;

import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ConferenceMoreDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Provides the data items for the additional conference modules found in the
 * configuration.
 *
 */
public class ConferenceMoreManager
{
	private Vector<ConferenceMoreDataItem> dataItems = new Vector<ConferenceMoreDataItem>();

	/**
	 * Private constructor for ConferenceMoreManager
	 * 
	 */
	
	private ConferenceMoreManager(){}

	/**
	 * Inner class using lazy initialization to instantiate the Conference
	 * More Manager.
	 */
	private static class Handler
	{
		public static final ConferenceMoreManager instance = new ConferenceMoreManager();
	}

	/**
	 * Obtains the instance of the Conference More Manager.
	 * 
	 * @return the singleton instance
	 */
	public static ConferenceMoreManager getInstance()
	{
		return Handler.instance;
	}
	

	/**
	 * Builds the data items from the conference module configuration, starting
	 * with the submodule keyed "3"
	 * 
	 * @return Vector<ConferenceMoreDataItem>
	 */	
	public Vector<ConferenceMoreDataItem> getDataItems()
	{
		// The list is built once and cached; an empty result is rebuilt on the next call.
		if(dataItems.size()==0)
		{
			Module conferenceModule = ApplicationContextManager.getInstance().getConfig().get("conferencemodule");
			if(conferenceModule!=null)
			{
				Map<String, Module> modules = conferenceModule.getModules();
				if(modules!=null && modules.size()>0)
				{	
					// Submodules are looked up by the decimal keys "3" up to size-1, which assumes
					// keys "0" to "n-1". Six submodules give items for "3", "4" and "5". A missing
					// key gives a null module, and the item is built from a null configuration.
					for(int i = 3; i < modules.size();i++)
					{
						Module module = modules.get(Integer.toString(i));	
						ConferenceMoreDataItem dataItem = new ConferenceMoreDataItem(getModuleConfiguration(module));
						dataItems.add(dataItem);
					}
				}
			}
		}

		return dataItems;
	}
	
	private Hashtable<String, String> getModuleConfiguration(Module module)
	{
		Hashtable<String, String> conf = null;
		if(module!=null)
		{
			conf = new Hashtable<String, String>();
			
			String title = module.getString("title", "default");
			conf.put("title",title );			
			
			 String moduleType = module.getString("type", "");
			 conf.put("type",moduleType );			
			 
			 String moduleAction = DubIntents.getDubIntent(moduleType);
			 // Hashtable rejects null values, so an unmapped action becomes "" and the private
			 // flag is stored as the text "true" or "false".
			 if(moduleAction == null)
				moduleAction = "";
			 conf.put("action",moduleAction );			
			 
			 boolean isPrivateModule = module.getBoolean("private",false);
			 String isPrivate = "false";
			 if(isPrivateModule)
				 isPrivate = "true";
			conf.put("isPrivate",isPrivate);
		}		
		return conf;
	}    
}
