/*
 * Collects named usage events into a JSON array kept in a StringBuffer and persists the unfinished
 * array after every event, so a restart resumes it. Once the array passes a size limit, it is
 * closed, sent as a DTOTrack payload through PubSub, and started over. A single shared instance,
 * created lazily by getInstance, loads the saved buffer and at once sends a separate profile
 * payload describing the platform and app. Batch sends and profile sends reuse one Request and one
 * PubSub, each created on first need.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.dto.DTOTrack;
import com.zaldenex.framework11.model.Request;

import java.util.Hashtable;

/**
 * Batch scheduling of usage
 * tracking data to the service.
 **/
public class Track {
  /**
   * Event names to pass to add; the string value is what reaches the batch, so K_DUBRegistration
   * and K_DUBRegister both record DUBRegister.
   */
  public static String K_AppOpen             = "AppOpen";
  public static String K_AppSleep            = "AppSleep";
  public static String K_AppSuspend          = "AppSuspend";
  public static String K_AppClose            = "AppClose";
  public static String K_AppResume           = "AppResume";
  public static String K_Home                = "Home";
  public static String K_Login               = "Login";
  public static String K_Info                = "Info";
  public static String K_Help                = "Help";
  public static String K_News                = "News";
  public static String K_Sports              = "Sports";
  public static String K_Videos              = "Videos";
  public static String K_NewsDetail          = "NewsDetail";
  public static String K_Events              = "Events";
  public static String K_EventDetail         = "EventDetail";
  public static String K_ConfSessions        = "ConfSessions";
  public static String K_ConfSessionDetail   = "ConfSessionDetail";
  public static String K_ConfAgenda          = "ConfAgenda";
  public static String K_ConfExhibitors      = "ConfExhibitors";
  public static String K_ConfExhibitorDetail = "ConfExhibitorDetail";
  public static String K_ConfMaps            = "ConfMaps";
  public static String K_ConfExhibitorRating = "ConfExhibitorRating";
  public static String K_FloorMap            = "FloorMap";
  public static String K_Ratings             = "Ratings";
  public static String K_Notifications       = "Notifications";
  public static String K_DirectorySearch     = "DirectorySearch";
  public static String K_InstitutionSelect   = "InstitutionSelect";
  public static String K_NotificationDetail  = "NotificationDetail";
  public static String K_ContactDetail       = "ContactDetail";
  public static String K_Contacts            = "Contacts";
  public static String K_Messages            = "Messages";
  public static String K_Settings            = "Settings";
  public static String K_Profile             = "Profile";
  public static String K_Store               = "Store";
  public static String K_Discussions         = "Discussions";
  public static String K_DiscussionDetail    = "DiscussionDetail";
  public static String K_RatingsList         = "RatingsList";
  public static String K_Browser             = "Browser";
  public static String K_Products            = "Products";
  public static String K_ImportantNumbers    = "ImportantNumbers";
  public static String K_ImportantNumberDetail = "ImportantNumberDetail";
  public static String K_AgendaAdd           = "AgendaAdd";
  public static String K_AgendaDetail        = "AgendaDetail";
  public static String K_Agenda              = "Agenda";
  public static String K_Attendees           = "Attendees";
  public static String K_ContactTracks       = "ContactTracks";
  public static String K_DUBContacts         = "DUBContacts";
  public static String K_DUBLogin            = "DUBLogin";
  public static String K_DUBProfile          = "DUBProfile";
  public static String K_DUBRegistration     = "DUBRegister";
  public static String K_DUBRegister         = "DUBRegister";
  public static String K_DUBTermsAndConditions = "DUBTermsAndConditions";
  public static String K_DUBSendCard         = "DUBSendCard";
  public static String K_DUBExchange         = "DUBExchange";
  public static String K_DUBOptIn            = "DUBOptIn";
  public static String K_Exchange            = "Exchange";
  public static String K_Exhibitors          = "Exhibitors";
  public static String K_ExhibitorDetail     = "ExhibitorDetail";
  public static String K_Map                 = "Map";
  public static String K_ParticipationHistory = "ParticipationHistory";
  public static String K_Preferences         = "Preferences";
  public static String K_ProductDetail       = "ProductDetail";
  public static String K_ProductInvoice      = "ProductInvoice";
  public static String K_ProfileEdit         = "ProfileEdit";
  public static String K_PurchaseHistoryFilter = "PurchaseHistoryFilter";
  public static String K_PurchaseHistory     = "PurchaseHistory";
  public static String K_Relationships       = "Relationships";
  public static String K_SessionDetail       = "SessionDetail";
  public static String K_Sessions            = "Sessions";
  public static String K_TrackAndUpdate      = "TrackAddUpdate";
  public static String K_TrackingDetail      = "TrackingDetail";
  public static String K_Tracks              = "Tracks";
  public static String K_ContactsMap         = "ContactsMap";
  public static String K_ContactsList        = "ContactsList";
  public static String K_TipDetail           = "TipDetail";
  public static String K_ContactDetailEdit   = "ContactDetailEdit";
  public static String K_ContactDetailSave   = "ContactDetailSave";
  public static String K_ContactDetailCancel = "ContactDetailCancel";
  public static String K_ContactAdd          = "ContactAdd";
  public static String K_HomeGroupsRecent    = "HomeGroupsRecent";
  public static String K_HomeGroupsBusiness  = "HomeGroupsBusiness";
  public static String K_HomeGroupsFamily    = "HomeGroupsFamily";
  public static String K_HomeGroupsJobs      = "HomeGroupsJobs";
  public static String K_HomeGroupsVIP       = "HomeGroupsVIP";
  public static String K_HomeGroupsCoworkers = "HomeGroupsCoworkers";
  public static String K_HomeGroupsSOS       = "HomeGroupsSOS";
  public static String K_HomeToolsFavorites  = "HomeToolsFavorites";
  public static String K_HomeToolsRecent     = "HomeToolsRecent";
  public static String K_HomeToolsNotifications = "HomeToolsNotifications";
  public static String K_HomeToolsDialer     = "HomeToolsDialer";
  public static String K_HomeShare           = "HomeShare";
  public static String K_HomeSearch          = "HomeSearch";
  public static String K_NotificationCardUpdate    = "NotificationCardUpdate";
  public static String K_NotificationVerification  = "NotificationVerification";
  public static String K_NotificationIntroduction  = "NotificationIntroduction";
  public static String K_NotificationInvitation    = "NotificationInvitation";
  public static String K_NotificationRecommended   = "NotificationRecommended";
  public static String K_NotificationConnected     = "NotificationConnected";

  /**
   * Character threshold for the buffered array; it is checked only after an entry is appended, so
   * a sent batch can exceed it by one entry plus the closing bracket.
   */
  private static final int MAX_SIZE = 2048;
  /**
   * Set by the constructor itself as well as by getInstance, so doProfileData can see it during
   * construction.
   */
  private static Track mThis = null;

  public static Track getInstance() {
    if (mThis == null) {
      mThis = new Track();
    }

    return mThis;
  }


  /**
   * Persistence key under which the unsent, still-open array text is saved.
   */
  private static String PERSIST_KEY = "TRACKER_DATA";

  private Request mRequest;
  private PubSub mPubSub;
  /**
   * Holds an array opened with '[' but not yet closed; it is emptied after each send.
   */
  private StringBuffer mData;

  /**
   * Restores text saved by an earlier run; a saved empty string also gives an empty buffer, so the
   * next event reopens the array.
   */
  private Track() {
    final String data = Persistence.getInstance().getString(PERSIST_KEY);
    if (data == null) {
      mData = new StringBuffer();
    }
    else {
      mData = new StringBuffer(data);
    }

    // doProfileData sends through the instance, which getInstance has not stored yet
    mThis = this;
    // Runs on every construction, so each new instance sends one profile payload before any event
    // is recorded.
    doProfileData();
  }

  /**
   * Null names are ignored; every other call records exactly one event.
   */
  public void add(String name) {
    if (name != null) {
      commit(name);
    }
  }


  /**
   * Builds each entry by hand: the first call with Home on an empty buffer yields
   * [{"Name":"Home","CreatedDate":"/Date(n)/"} where n is System.currentTimeMillis(), and each
   * later call prefixes a comma before its entry.
   */
  private void commit(String name) {
    final String date = "/Date("+System.currentTimeMillis()+")/";
    if (mData.length() == 0) {
      mData.append('[');
    }
    else {
      mData.append(',');
    }

    mData.append("{\"Name\":\""+name+"\",\"CreatedDate\":\""+date+"\"}");

    // Closing the array only at send time keeps the persisted text open for further appends.
    if (mData.length() > MAX_SIZE) {
      mData.append(']');
      if (mRequest == null) {
        mRequest = new Request(C.TRACK_USAGE_ENDPOINT);
      }

      // This payload carries the event array and no profile table, the reverse of the profile
      // send.
      mRequest.setPayload(new DTOTrack(C.TRACK_USAGE_ENDPOINT, mData, null));
      if (mPubSub == null) {
        mPubSub = new PubSub();
      }

      mPubSub.raise(C.ACTION_FETCH, mRequest);
      // Clearing after the raise starts a fresh array, and the save below then stores an empty
      // string.
      mData.setLength(0);
    }

    // Always resave to pick up from where we left off.
    Persistence.getInstance().put(PERSIST_KEY, mData.toString());
  }


  /**
   * Does nothing until an instance exists. Otherwise it sends one payload carrying only profile
   * fields and no event data, resetting the shared request if it already exists and setting its
   * URI back to the usage endpoint. AppVersion is fixed at 1.0 and Role is empty, and a null
   * SERVICE_TAG or ORGANIZATION becomes an empty string.
   */
  public static void doProfileData() {
    if (mThis != null) {
      final Hashtable profiledata = new Hashtable();
      profiledata.put("Platform", Util.getPlatform());
      profiledata.put("OS", Util.getOSVersion());
      profiledata.put("AppName", (C.SERVICE_TAG == null)?"":C.SERVICE_TAG);
      profiledata.put("AppVersion", "1.0");
      profiledata.put("Organization", (C.ORGANIZATION == null)?"":C.ORGANIZATION);
      profiledata.put("Role", "");

      if (mThis.mRequest == null) {
        mThis.mRequest = new Request(C.TRACK_USAGE_ENDPOINT);
      }
      else {
        mThis.mRequest.reset();
      }

      mThis.mRequest.setUri(C.TRACK_USAGE_ENDPOINT);
      mThis.mRequest.setPayload(new DTOTrack(C.TRACK_USAGE_ENDPOINT, null, profiledata));
      if (mThis.mPubSub == null) {
        mThis.mPubSub = new PubSub();
      }

      mThis.mPubSub.raise(C.ACTION_FETCH, mThis.mRequest);
    }
  }
}
