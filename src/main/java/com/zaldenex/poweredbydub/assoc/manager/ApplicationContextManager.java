/*
 * Keeps one process-wide instance holding the application Context set by init and the parsed
 * config map set by setConfig. Modules are read by name through getConfig(String), and clear drops
 * the map. getAssocManager reads the brand config path from the context's resources, so init must
 * come first.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import android.content.Context;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Map;

/**
 * App-wide holder of the application context and of the parsed association config (null until a
 * config has been loaded and set).
 */
public class ApplicationContextManager {

	/**
	 * Built lazily under getInstance's class lock.
	 */
	private static ApplicationContextManager mThis;

	private Context mContext;

	/** The config modules keyed by lower-cased name, as ConfigParser builds them. */
	private Map<String, Module> mConfig;

	public static synchronized ApplicationContextManager getInstance() {
		if (mThis == null) {
			mThis = new ApplicationContextManager();
		}
		return mThis;
	}

	public void init(Context context) {
		mContext = context;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * The whole parsed config, or null when none has been set.
	 */
	public Map<String, Module> getConfig() {
		return mConfig;
	}

	/**
	 * The config module of the given name in any case (the config is keyed in lower case), or null
	 * when there is no config or no such module.
	 */
	public Module getConfig(String name) {
		// The field is read only once, so a clear on another thread between the check and the
		// lookup cannot make the lookup run on null.
		Map<String, Module> config = mConfig;
		if (config == null) {
			return null;
		}
		// "FriendsModule" finds the "friendsmodule" entry.
		return config.get(name.toLowerCase());
	}

	public void setConfig(Map<String, Module> config) {
		mConfig = config;
	}

	/**
	 * Drops the config, so that the next screen that needs one fetches it again.
	 */
	public void clear() {
		mConfig = null;
	}

	/**
	 * The AssocManager, whose fallback config URL is the build's own, R.string.BRAND_CONFIG_PATH.
	 * Needs init to have run.
	 */
	public AssocManager getAssocManager() {
		return AssocManager.getInstance(mContext.getString(R.string.BRAND_CONFIG_PATH));
	}
}
