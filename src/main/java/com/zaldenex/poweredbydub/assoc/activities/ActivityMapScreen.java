/*
 * Base screen for map activities. In onCreate it reads the activity's manifest meta-data, parses
 * the config XML it names into metaData, picks the layout and screen name from it, tracks the
 * screen, sets the content view and then calls init(). Event responses are cast to Response and
 * posted to mLooper so the Response hook runs on the creating thread; progress-dialog changes are
 * posted the same way. showAlertDialog, in contrast, works directly on the calling thread.
 */
package com.zaldenex.poweredbydub.assoc.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.widgets.CustomAlertDialog;
import com.zaldenex.poweredbydub.assoc.widgets.CustomProgressDialog;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;
import com.google.android.maps.MapActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityMapScreen extends MapActivity implements IDubEventListener
{
	/**
	 * Manifest meta-data of this component; when it is null, the config XML is skipped and the
	 * defaults apply.
	 */
	protected Bundle bundle;
	/**
	 * Id of the config XML resource taken from configDataInfo, or 0 when that key is missing.
	 */
	protected int activityResId;	
	protected Dialog progressDialog;
	/**
	 * Holds Integer resource ids from <integer> tags and String text from <string> tags; duplicate
	 * keys keep the last value.
	 */
	protected Map<String, Object> metaData = new HashMap<String, Object>();
	/**
	 * Looper of the thread that ran onCreate, which Android runs on the main thread.
	 */
	protected Looper mLooper;

	protected String activityName = null;	

	/**
	 * Called last in onCreate, when the layout is in place and metaData is filled.
	 */
	public abstract void init();

   /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
       	super.onCreate(savedInstanceState);        
       	mLooper = Looper.myLooper();
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		// Default layout named base; getIdentifier returns 0 if the package has no such layout.
		int layoutResId = getResources().getIdentifier("base", "layout", context.getPackageName());      
		try
		{
			// A failed lookup, or getXml throwing in populateConfigData for an activityResId of 0,
			// is caught and logged, and onCreate keeps the default layout.
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			bundle = ai.metaData;
			if (bundle != null)
			{
				activityResId = bundle.getInt("configDataInfo", 0);
				populateConfigData();
			}
		}
		catch(Exception e)
		{
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();
		}
		
		try
		{
			if (!metaData.isEmpty())
			{
				if (metaData.containsKey("layout-resId"))
				{
					// Throws ClassCastException if layout-resId was defined with a <string> tag;
					// the catch below then leaves the default layout and skips screen-name.
					layoutResId = (Integer)metaData.get("layout-resId");
				}
				if (metaData.containsKey("screen-name"))
				{
					String name = (String)metaData.get("screen-name");
					// Only names longer than one character are tracked.
					if (name != null && name.length() > 1)
					{
						activityName = name;
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();			
		}
		// Set before init() so subclasses can look up the map view and other views in it.
		setContentView(layoutResId);
		if (activityName != null)
			Track.getInstance().add(activityName);
		
		init();
	}


	protected void populateConfigData() 
	{
		Resources res = getResources();
		String key = null;
		Object value = null;
		// Reads <integer name=""> and <string name=""> entries of the config XML into metaData;
		// a parse error stops the processing silently.
		XmlResourceParser xpp = res.getXml(activityResId);
		try
		{
			// Moves from START_DOCUMENT onto the root element's start tag.
			xpp.next();
		    int eventType = xpp.getEventType();
		    while(eventType != XmlPullParser.END_DOCUMENT)
		    {
		        if(eventType == XmlPullParser.START_TAG)
		        {
		        	String tag = xpp.getName();
		        	// <integer name="">
		        	if ("integer".equalsIgnoreCase(tag))
		        	{
		        		key = xpp.getAttributeValue(0);
		        		// Key from the first attribute, id from the second. A second attribute
		        		// that is not a resource reference yields the default 0; for example, a
		        		// literal 7 is stored as 0.
		        		int resource = xpp.getAttributeResourceValue(1, 0);
		        		metaData.put(key, (new Integer(resource)));
		        	}
		        	else if ("string".equalsIgnoreCase(tag))
		        	{
		        		key = xpp.getAttributeValue(0);
		        		// nextText reads the element text and leaves the parser on the end tag,
		        		// which the next() below moves past.
		        		value = xpp.nextText();
		        		metaData.put(key,value);
		        	}
		        }
		            
		        eventType = xpp.next();
		    }
		}
		catch(Exception e)
		{
			
		}
		// Runs after a full parse and after a caught error alike.
		xpp.close();
	}
    
	@Override 
	public void handleResponse(int action, Object response)
	{
		// The cast runs on the calling thread before anything is posted, so a response that is not
		// a Response throws there. The posted call then reaches handleResponse(Response).
		final Response resp = (Response)response;
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				handleResponse(resp);
			}
		};
		
		// Each call creates a Handler on mLooper; runnables execute on that thread in posting
		// order.
		new Handler(mLooper).post(r);	
	}
	/**
	 * Empty hook for subclasses, run on mLooper's thread with the cast response.
	 */
	public void handleResponse(Response response)
	{
		
	}
    
	/**
	 * Posted to mLooper, so callers on any thread may use it. Showing while a dialog is up, or
	 * hiding while none is, does nothing.
	 */
	public void showProgressDialog(final boolean show, final int titleRef, final int messageRef)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (show && progressDialog == null)
				{
					Context context = ActivityMapScreen.this;
					CustomProgressDialog.Builder progressBuilder = new CustomProgressDialog.Builder(context);
					progressBuilder.setTitle(titleRef);
					progressBuilder.setMessage(messageRef);
					progressDialog = progressBuilder.create();
					progressDialog.show();
				}
				else if (!show && progressDialog != null)
				{
					progressDialog.dismiss();
					// Clearing the field lets a later show request create a new dialog.
					progressDialog = null;
				}
			}
		};
		new Handler(mLooper).post(r);
	}
	
	/**
	 * Builds and shows the dialog straight away without posting, so it must be called on the
	 * thread that owns the activity's UI.
	 */
	public void showAlertDialog(String message)
    {
    	final Dialog alert;
    	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
    	builder.setMessage(message);
    	alert = builder.create();	 
    	alert.show();
    	
    	// The button id is found by name at runtime; 0 means no id named buttonok exists, and then
    	// no click listener is attached.
    	int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());
		if(layoutEntryresID>0)
		{
			Button buttonok = (Button)alert.findViewById(layoutEntryresID); 
			buttonok.setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View v)
			    { 
			    	// cancel closes the dialog and also fires any cancel listener set on it, as
			    	// Dialog defines.
			    	alert.cancel();
			    }
			});	      
		}
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Android calls this only for changes declared in configChanges; other changes recreate
		// the activity and rerun onCreate.
		super.onConfigurationChanged(newConfig);
	}
	
	public boolean onSearchRequested()
	{
		// Returning false stops search requests from starting the search UI.
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Swallows the search key only when its flags are exactly FLAG_LONG_PRESS; every other
		// event goes to MapActivity's handling.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getFlags() == KeyEvent.FLAG_LONG_PRESS))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
