/*
 * Abstract base for tab screens that take their layout and tracking name from manifest meta-data
 * before handing over to the subclass's init. When the meta-data names a configDataInfo XML
 * resource, populateConfigData parses it into metaData. The layout-resId and screen-name entries
 * in that map then override the default "base" layout and set the name passed to Track. Once the
 * layout is set, the back button is wired to the home screen and init runs last.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.zaldenex.framework11.service.Track;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public abstract class TabActivityScreen extends TabActivity{
	
	protected TabHost tabHost;
	protected Intent tabIntent;
	protected TabHost.TabSpec tabSpec;
	private int activityResId;	
	private Bundle bundle;
	private Dialog progressDialog;
	/**
	 * Main Looper associated to the Main thread.
	 */
	protected Looper mLooper;

	private String activityName=null;
	/**
	 * Holds config XML keys mapped to Integer or String values. It is protected so subclasses can
	 * read extra entries in init.
	 */
	protected Map<String, Object> metaData=new HashMap<String, Object>();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLooper = Looper.myLooper();
		int layout_resId=0;
		Context ctx_ = ApplicationContextManager.getInstance().getApplicationContext();
		// Default layout, found by the name "base" in the application's package. It is used when
		// the config XML gives no layout-resId.
		layout_resId = this.getResources().getIdentifier("base", "layout", ctx_.getPackageName());
		try 
		{			
			PackageManager pm = this.getPackageManager();
			ComponentName cn = this.getComponentName();			
			ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			bundle = ai.metaData;
			
			if (bundle != null) {
				// A missing key yields 0, so loading resource 0 in populateConfigData throws. The
				// catch below logs that exception and metaData stays empty.
				activityResId = bundle.getInt("configDataInfo", 0);
				this.populateConfigData();
			}
		} 
		catch (Exception e)
		{
			Log.e("ERROR","Got following exception in SplashScreen");
			e.printStackTrace();
		}
		
		try {
			if(!metaData.isEmpty())
			{
				if(metaData.containsKey("layout-resId"))
				{
					// The cast assumes the entry came from an integer element. A String value
					// throws here, the catch below handles it, and the base layout stays.
					layout_resId = (Integer)metaData.get("layout-resId");
				}
				if(metaData.containsKey("screen-name"))
				{
					String screenName = (String)metaData.get("screen-name");
					// A name of one character or less is ignored, so the screen is not tracked.
					if(screenName != null && screenName.length() > 1 )
					{
						this.activityName = screenName;
					}
				}
			}	
		} catch (Exception e) {
			Log.e("ERROR","Got following exception in SplashScreen");
			e.printStackTrace();
		}
		
		setContentView(layout_resId);
		if(this.activityName != null)
		{
			Track.getInstance().add(this.activityName);
		}
		Button backButton =(Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {				 	
	             Intent navigation = new Intent("com.zaldenex.poweredbydub.assoc.intent.action.HomeRootVC");
	             navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	             startActivity(navigation);
			}
		});
	    // This runs after setContentView, so subclass code can find views in the chosen layout.
	    init();
	}
	
	private void populateConfigData()
	{		
		Resources res = this.getResources();
		XmlResourceParser xres = res.getXml(activityResId);
        try {
			xres.next();
		
			int eventType = xres.getEventType();
	    	while (eventType != XmlPullParser.END_DOCUMENT) {		
	    		if(eventType == XmlPullParser.START_TAG)
	    		{
	    			String name = xres.getName(); 
	    			if("integer".equalsIgnoreCase(name))
	    			{
	    				// For integer elements the first attribute is the key and the second is
	    				// read as a resource ID, defaulting to 0. For example, a reference to a
	    				// layout stores that layout's ID.
	    				String key = xres.getAttributeValue(0);
	    				int val = xres.getAttributeResourceValue(1, 0);
	    				metaData.put(key, new Integer(val));    		
	    			}
	    			else if("string".equalsIgnoreCase(name))
	    			{
	    				String key = xres.getAttributeValue(0);
			    		// For string elements the first attribute is the key and the element's
			    		// text is the value. nextText leaves the parser on the end tag, and the
			    		// next call steps past it.
			    		String val = xres.nextText();
	    				metaData.put(key, val);	    				
	    			}
	    		}
	    		eventType = xres.next();
	    	}
        } catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the parser is closed even when parsing stops part way.
		xres.close();
	
	}
		
	public void handleResponse(Object obj)
	{}
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false reports that no search was started, so a search request opens nothing on
		// these screens.
		return false;
	}

	/**

	* Swallow a long press on the SEARCH key.

	*/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only a long press of SEARCH is consumed. Short presses and all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{

			// The long-press flag is tested on its own, whatever other flags the event carries.
			if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) 
			{

				return true;

			}

		}

		return super.onKeyDown(keyCode, event);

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
	
	public abstract void init();
}
