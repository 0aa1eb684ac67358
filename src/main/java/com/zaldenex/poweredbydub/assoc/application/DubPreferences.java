package com.zaldenex.poweredbydub.assoc.application;

/**
 * Only the string values are stored, so constants can be renamed freely. Changing a value loses
 * whatever was saved under the old string. Note that KEY_PREFERRED_INSTITUTE_UNIQUE_ID's value is
 * not its own name.
 */
public final class DubPreferences {
    // KEY_PREFERRED_CONFIG_URL stores the currently stored config
    // url.
    public static final String KEY_PREFERRED_CONFIG_URL = "PREFERRED_CONFIG_URL";

    // KEY_PREFERRED_INSTITUTE_DISPLAY_NAME stores the name of the
    // last selected
    //association
    public static final String KEY_PREFERRED_INSTITUTE_DISPLAY_NAME = "PREFERRED_INSTITUTE_DISPLAY_NAME";

    // KEY_PREFERRED_INSTITUTE_UNIQUE_ID stores the unique identifier
    //of the last selected
    // association
    public static final String KEY_PREFERRED_INSTITUTE_UNIQUE_ID = "REFERRED_INSTITUTE_UNIQUE_ID";

    public static final String INSTITUTE_PREFERENCE = "INSTITUTE_PREFERENCE";
    public static final String DIRECTORY_PREFERENCES = "DirectroyPreferences";


    public static final String RESET_USER_SETTINGS = "RESET_USER_SETTINGS";
    public static final String FORGET_ASSOCIATION = "FORGET_ASSOCIATION";
    public static final String REPAIR_DATABASE = "REPAIR_DATABASE";
    public static final String DATABASE_COPY_STATE = "DATABASE_COPY_STATE";
    public static final String EMPTY_IMAGE_CACHE = "EMPTY_IMAGE_CACHE";
    
}
