/*
 * Builds a tab bar from the conference module's sub-modules. Up to three sub-modules become tabs
 * whose intents launch per-type tab-group activities, and a "More" tab with the metaData action is
 * added when there are more than three. The tab named by the incoming "currentTabTag" extra is
 * selected, and the title label follows the selected tab. The embedded activity's own top bar is
 * hidden at start and on every tab change. A static progress bar, together with the looper
 * captured in init, lets other code toggle the spinner through showProgressBar.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Map;

public class ConferenceTabScreen extends TabActivityScreen {

	/**
	 * Static so that the static showProgressBar can reach it; holds the bar of the instance whose
	 * init ran last.
	 */
	private static ProgressBar progressBar = null;
	
	private Map<String, Module> modules;
	/**
	 * Lowered to the module count in configureTabs when fewer than three modules exist.
	 */
	private int maxNoOfTabs = 3;
	/**
	 * Replaced in init by the intent extra, which is null when the extra is absent.
	 */
	private String currentTabTag="Sessions";
	private TextView lblTitle = null;
	private LocalActivityManager manager = null;
	
	private static final int LOGIN_REQUEST = 1;
	private LoginManager loginManager;

	/**
	 * Looper of the thread that ran init; showProgressBar posts its work to this looper.
	 */
	private static Looper mLooper = null;
	private String conference_more_action;
	
	@Override
	public void init() {
		loginManager = LoginManager.getInstance();
		manager = getLocalActivityManager();
		mLooper = Looper.myLooper();
		Map<String, Module> config = ApplicationContextManager.getInstance().getConfig();
		currentTabTag = getIntent().getStringExtra("currentTabTag");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		lblTitle = (TextView) findViewById(R.id.title);
		if (metaData != null) {
			conference_more_action = (String) metaData.get("ConferenceMoreRootVC");
		}
		render(config);
	}
	
	private void render(Object object) {
		if (object != null && object instanceof Map) {
			configureTabs(((Map)object));
		}
	}

	private void configureTabs(Map<String, Module> config) {
		Module conferenceModule = config.get("conferencemodule");
		tabHost = getTabHost();
		if (conferenceModule != null) {
			modules = conferenceModule.getModules();
			if (modules != null && modules.size() > 0) {
				// For example, 2 modules give 2 tabs and no "More" tab, while 5 modules give tabs
				// for keys "0" to "2" plus "More".
				if (modules.size() < maxNoOfTabs)
					maxNoOfTabs = modules.size();
				for (int start = 0; start < maxNoOfTabs; start++) {
					Module module = modules.get(Integer.toString(start));
					getTabSpec(module);
				}
				if (modules.size() > 3) {
					Drawable drawable = getResources().getDrawable(R.drawable.custom_tab_more);
					tabIntent = new Intent();
					tabIntent.setAction(conference_more_action);
					tabSpec = tabHost.newTabSpec("More").setIndicator("More",drawable).setContent(tabIntent);
					tabHost.addTab(tabSpec);
				}
			}
		}
		// Tab tags are module titles (see getTabSpec), so the extra must carry a title; the label
		// then shows the selected tag.
		tabHost.setCurrentTabByTag(currentTabTag);
		String currentTabId = tabHost.getCurrentTabTag();
		lblTitle.setText(currentTabId);
		tabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
				// Resumes the activity of the newly selected tab before its top bar is hidden.
				manager.dispatchResume();
				lblTitle.setText(tabId);
				// When the tab content is an ActivityGroup, the visible screen is its current
				// child, so the top bar is hidden on that child rather than on the group.
				Activity currentActivity = manager.getCurrentActivity();
				if(currentActivity instanceof ActivityGroup) {
					ActivityGroup activityGroup = (ActivityGroup) currentActivity;
					// A group of a private tab opened without login has sent the user to login and
					// holds no child.
					if (activityGroup.getCurrentActivity() != null)
						activityGroup.getCurrentActivity().getWindow().getDecorView().findViewById(R.id.topbar).setVisibility(View.GONE);
				} else {
					currentActivity.getWindow().getDecorView().findViewById(R.id.topbar).setVisibility(View.GONE);
				}
			}
		});
		//hiding the TopBar
		Activity currentActivity = manager.getCurrentActivity();
		if(currentActivity instanceof ActivityGroup) {
			ActivityGroup activityGroup = (ActivityGroup) currentActivity;
			if (activityGroup.getCurrentActivity() != null)
				activityGroup.getCurrentActivity().getWindow().getDecorView().findViewById(R.id.topbar).setVisibility(View.GONE);
		} else {
			currentActivity.getWindow().getDecorView().findViewById(R.id.topbar).setVisibility(View.GONE);
		}
	
	}

	/**
	 * Adds the tab to tabHost directly and always returns null; configureTabs ignores the return
	 * value.
	 */
	private TabHost.TabSpec getTabSpec(Module module) {
		final Context context = ApplicationContextManager.getInstance().getApplicationContext();
		if (module != null) {
			String iconName = module.getString("icon", "icon_info");
			// metaData can remap the icon name, the same way as the tiles on the Conference
			// screen.
			if (metaData.containsKey(iconName)) {
				iconName = (String) metaData.get(iconName);
			}
			String title = module.getString("title", "default");
			boolean isPrivateModule = module.getBoolean("private", false);
			int iconResourceId = getResources().getIdentifier(iconName, "drawable",context.getPackageName());
			Drawable drawable = getResources().getDrawable(iconResourceId);
			String moduleType = module.getString("type", "");
			tabIntent = new Intent();
			// Each tab's intent carries its own title as "currentTabTag".
			tabIntent.putExtra("currentTabTag", title);
			// Known types map to fixed tab-group actions and forward the module's private flag as
			// "isPrivate"; news and notifications also choose the conference feed through "data".
			if (moduleType.equalsIgnoreCase("MyAgendaRootVC")) {
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.MyAgendaTabGroupRootVC");
			}else if (moduleType.equalsIgnoreCase("ConfExhibitorsRootVC")) {
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorsTabGroupRootVC");
			}else if (moduleType.equalsIgnoreCase("ConfSessionRootVC")) {
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.SessionsTabGroupRootVC");
			}else if (moduleType.equalsIgnoreCase("ConfMapsRootVC")) {
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.MapsTabGroupRootVC");
			}else if (moduleType.equalsIgnoreCase("NewsRootVC")) {
				tabIntent.putExtra("data", "conferenceNews");
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.ConfNewsTabGroupRootVC");
			} else if (moduleType.equalsIgnoreCase("NotificationsRootVC")) {
				tabIntent.putExtra("data", "conference");
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.ConfNotificationTabGroupRootVC");
			} else if (moduleType.equalsIgnoreCase("ConfAttendeesRootVC")) {
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.AttendeesTabGroupRootVC");
			} else if (moduleType.equalsIgnoreCase("InfoRootVC")) {
				tabIntent.putExtra("module", "confModule");
				tabIntent.putExtra("isPrivate", isPrivateModule);
				tabIntent.setAction(DubIntents.getDubIntent(moduleType));
			}  else {
				tabIntent.setAction(DubIntents.getDubIntent(moduleType));
			}
			
			// The title serves as both tag and label, so two modules with the same title share a
			// tag.
			tabSpec = tabHost.newTabSpec(title).setIndicator(title, drawable).setContent(tabIntent);
			tabHost.addTab(tabSpec);
		}
		return null;
	}
	
	/**
	 * Can be called from any thread because the change is posted to mLooper; it relies on init
	 * having set that looper.
	 */
	public static void showProgressBar(final boolean isVisible) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// The null check turns the post into a no-op when no bar has been found.
				if (progressBar != null) {
					if (isVisible) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
					
				}
			}
		};
		new Handler(mLooper).post(r);
		
	}

	
}
