/*
 * Holds the intent action strings for the app's screens, each a shared action prefix followed by a
 * screen name. It also keeps a static lookup from a module key string to one of those actions. The
 * map is filled once in the static initializer when the class loads, and getDubIntent is its only
 * reader. Most keys equal the field name of the constant they map to. A few keys are aliases that
 * reuse another screen's action, and several public constants are never registered, so they can
 * only be reached by direct reference.
 */
package com.zaldenex.poweredbydub.assoc.application;

import java.util.HashMap;
import java.util.Map;

public class DubIntents {
	/**
	 * The key is a module name string and the value is one of the action constants below. The map
	 * is private and written only in the static initializer, so its contents after class loading
	 * are exactly the entries listed there.
	 */
	private static Map<String, String> moduleVsIntentActionMap = new HashMap<String, String>();

	public final static String HomeRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.HomeRootVC";
	public static final String AssocSelectorVC = "com.zaldenex.poweredbydub.assoc.intent.action.AssocSelectorVC";
	/**
	 * The field name and its map key start with a lowercase letter, while the action text ends in
	 * LoginRootVC; lookups must use the lowercase key.
	 */
	public final static String loginRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.LoginRootVC";
	public final static String settingRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SettingRootVC";
	/**
	 * The action text ends in DirectoryRootVC, not the field name, so a lookup must use the key
	 * "DatatelDirectoryRootVC".
	 */
	public final static String DatatelDirectoryRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DirectoryRootVC";
	public final static String FriendsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.FriendsRootVC";
	public final static String HLMessagesRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.HLMessagesRootVC";
	/**
	 * This action is also returned for the key "ConfNewsRootVC", so both keys lead to the same
	 * screen action.
	 */
	public final static String NewsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.NewsRootVC";
	public final static String EventsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.EventsRootVC";
	/**
	 * This action is also returned for the key "ConfInfoRootVC".
	 */
	public final static String InfoRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.InfoRootVC";
	/**
	 * This action is also returned for the key "NotificationsRootVC".
	 */
	public final static String NotificationVC = "com.zaldenex.poweredbydub.assoc.intent.action.NotificationVC";
	public final static String ProfileRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ProfileRootVC";
	public final static String DUBProfileRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DUBProfileRootVC";
	public final static String DirectoryDetailsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DirectoryDetailsRootVC";
	public final static String CustomWebViewRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.CustomWebViewRootVC";
	public final static String EmbeddedMapViewRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.EmbeddedMapViewRootVC";
	public final static String NotificationDetailsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.NotificationDetailsRootVC";
	public final static String DiscussionDetailsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DiscussionDetailsRootVC";
	public final static String DiscussionsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DiscussionsRootVC";
	public final static String ConferenceRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ConferenceRootVC";
	/**
	 * The action text ends in SessionsRootVC while the field and its key are ConfSessionRootVC;
	 * lookups by "SessionsRootVC" return null.
	 */
	public final static String ConfSessionRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SessionsRootVC";
	public final static String SessionDetailRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SessionDetailRootVC";
	public final static String SessionFilterRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SessionFilterRootVC";
	/**
	 * The action text ends in ExhibitorRootVC, singular, while the key is "ConfExhibitorsRootVC".
	 */
	public final static String ConfExhibitorsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorRootVC";
	public final static String ExhibitorDetailRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorDetailRootVC";
	public final static String FillReviewRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.FillReviewRootVC";
	public final static String RateExhibitorRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.RateExhibitorRootVC";
	/**
	 * The action text ends in MapsRootVC while the key is "ConfMapsRootVC"; "MapsRootVC" is not a
	 * key.
	 */
	public final static String ConfMapsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.MapsRootVC";
	public final static String CustomStaticWebViewRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.CustomStaticWebViewRootVC";
	public final static String MyAgendaRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.MyAgendaRootVC";
	public final static String ConfAttendeesRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ConfAttendeesRootVC";
	public final static String ExhibitorBoothListRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorBoothListRootVC";
	public final static String TabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.TabGroupRootVC";
	public final static String MyAgendaTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.MyAgendaTabGroupRootVC";
	public final static String SessionsTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SessionsTabGroupRootVC";
	public final static String ExhibitorsTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorsTabGroupRootVC";
	public final static String SponserInfoScreenRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SponserInfoScreenRootVC";
	public final static String FilesRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.FilesRootVC";
	public final static String DescriptionRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.DescriptionRootVC";
	/**
	 * The action text ends in SearchSettingsRootVC, but the key is "SettingsRootVC". This differs
	 * from settingRootVC, whose key and action are separate.
	 */
	public final static String SettingsRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SearchSettingsRootVC";
	public final static String CategoryRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.CategoryRootVC";
	public final static String SearchScreenRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.SearchScreenRootVC";
	/**
	 * The action text ends in FileNotificationVC while the key is "FileNotificationScreenRootVC".
	 */
	public final static String FileNotificationScreenRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.FileNotificationVC";
	/**
	 * This constant and the ones through MapsTabGroupRootVC are not put in the map, so
	 * getDubIntent returns null for their names; ConfAttendeesRootVC and the earlier ones are
	 * registered.
	 */
	public final static String ConfNotificationTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ConfNotificationTabGroupRootVC";
	public final static String ConfNewsTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ConfNewsTabGroupRootVC";
	public final static String ConferenceMoreRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.ConferenceMoreRootVC";
	public final static String AttendeesTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.AttendeesTabGroupRootVC";
	public final static String MapsTabGroupRootVC = "com.zaldenex.poweredbydub.assoc.intent.action.MapsTabGroupRootVC";

	static {
		moduleVsIntentActionMap.put("HomeRootVC", HomeRootVC);
		moduleVsIntentActionMap.put("AssocSelectorVC", AssocSelectorVC);
		moduleVsIntentActionMap.put("loginRootVC", loginRootVC);
		moduleVsIntentActionMap.put("settingRootVC", settingRootVC);
		moduleVsIntentActionMap.put("DatatelDirectoryRootVC", DatatelDirectoryRootVC);
		moduleVsIntentActionMap.put("FriendsRootVC", FriendsRootVC);
		moduleVsIntentActionMap.put("HLMessagesRootVC", HLMessagesRootVC);
		moduleVsIntentActionMap.put("NewsRootVC", NewsRootVC);
		moduleVsIntentActionMap.put("EventsRootVC", EventsRootVC);
		moduleVsIntentActionMap.put("InfoRootVC", InfoRootVC);
		moduleVsIntentActionMap.put("NotificationVC", NotificationVC);
		moduleVsIntentActionMap.put("ProfileRootVC", ProfileRootVC);
		moduleVsIntentActionMap.put("DUBProfileRootVC", DUBProfileRootVC);
		moduleVsIntentActionMap.put("DirectoryDetailsRootVC", DirectoryDetailsRootVC);
		moduleVsIntentActionMap.put("CustomWebViewRootVC", CustomWebViewRootVC);
		moduleVsIntentActionMap.put("EmbeddedMapViewRootVC", EmbeddedMapViewRootVC);
		moduleVsIntentActionMap.put("NotificationDetailsRootVC", NotificationDetailsRootVC);
		moduleVsIntentActionMap.put("DiscussionDetailsRootVC", DiscussionDetailsRootVC);
		moduleVsIntentActionMap.put("DiscussionsRootVC", DiscussionsRootVC);
		moduleVsIntentActionMap.put("ConferenceRootVC", ConferenceRootVC);
		moduleVsIntentActionMap.put("ConfSessionRootVC", ConfSessionRootVC);
		moduleVsIntentActionMap.put("SessionDetailRootVC", SessionDetailRootVC);
		moduleVsIntentActionMap.put("SessionFilterRootVC", SessionFilterRootVC);
		moduleVsIntentActionMap.put("ConfExhibitorsRootVC", ConfExhibitorsRootVC);
		moduleVsIntentActionMap.put("ExhibitorDetailRootVC", ExhibitorDetailRootVC);
		moduleVsIntentActionMap.put("FillReviewRootVC", FillReviewRootVC);
		moduleVsIntentActionMap.put("RateExhibitorRootVC", RateExhibitorRootVC);
		moduleVsIntentActionMap.put("ConfMapsRootVC", ConfMapsRootVC);
		moduleVsIntentActionMap.put("CustomStaticWebViewRootVC", CustomStaticWebViewRootVC);
		moduleVsIntentActionMap.put("MyAgendaRootVC", MyAgendaRootVC);
		// This alias key maps to the NotificationVC action, so "NotificationsRootVC" and
		// "NotificationVC" give the same string.
		moduleVsIntentActionMap.put("NotificationsRootVC", NotificationVC);
		// This alias key reuses the NewsRootVC action instead of a separate conference news
		// action.
		moduleVsIntentActionMap.put("ConfNewsRootVC", NewsRootVC);
		// This alias key reuses the InfoRootVC action.
		moduleVsIntentActionMap.put("ConfInfoRootVC", InfoRootVC);
		moduleVsIntentActionMap.put("ConfAttendeesRootVC", ConfAttendeesRootVC);
		moduleVsIntentActionMap.put("ExhibitorBoothListRootVC", ExhibitorBoothListRootVC);
		moduleVsIntentActionMap.put("TabGroupRootVC", TabGroupRootVC);
		moduleVsIntentActionMap.put("MyAgendaTabGroupRootVC", MyAgendaTabGroupRootVC);
		moduleVsIntentActionMap.put("SessionsTabGroupRootVC", SessionsTabGroupRootVC);
		moduleVsIntentActionMap.put("ExhibitorsTabGroupRootVC", ExhibitorsTabGroupRootVC);
		moduleVsIntentActionMap.put("SponserInfoScreenRootVC",SponserInfoScreenRootVC);
		moduleVsIntentActionMap.put("FilesRootVC", FilesRootVC);
		moduleVsIntentActionMap.put("DescriptionRootVC", DescriptionRootVC);
		moduleVsIntentActionMap.put("SettingsRootVC", SettingsRootVC);
		moduleVsIntentActionMap.put("CategoryRootVC", CategoryRootVC);
		moduleVsIntentActionMap.put("SearchScreenRootVC", SearchScreenRootVC);
		moduleVsIntentActionMap.put("FileNotificationScreenRootVC", FileNotificationScreenRootVC);
	}

	/**
	 * Keys match exactly and are case-sensitive. For example, "ConfNewsRootVC" returns the
	 * NewsRootVC action, while "ConfNewsTabGroupRootVC", "loginrootvc" or a null key return null.
	 * No stored value is null, so a null result always means the key was not registered.
	 */
	public static String getDubIntent(String key){

		return (moduleVsIntentActionMap.containsKey(key) ? moduleVsIntentActionMap.get(key) : null);

	}


}
