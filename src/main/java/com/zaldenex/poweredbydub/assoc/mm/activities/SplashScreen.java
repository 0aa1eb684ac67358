/*
 * Runs startup work off the main thread, then hands control to the search screen. A SplashTask
 * starts two threads in parallel and waits for both. One copies a bundled database asset into the
 * app's database file once per install, and the other fetches and parses the home configuration
 * for the NYSBA application type. When both finish, onPostExecute checks for new files only if a
 * configuration was stored, then starts the search screen with FLAG_ACTIVITY_CLEAR_TOP and closes
 * the splash. Leaving the screen cancels the task.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.EndpointUtil;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.AssocManager;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.parsers.ConfigParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class SplashScreen extends ActivityScreen {
	
	/**
	 * Kept so onPause can cancel it; it stays null if init failed before execute.
	 */
	private SplashTask splashTask;
	
	@Override
	public void init() {
		try {
			if (!metaData.isEmpty()) {
				if (metaData.containsKey("splash-logo-resId")) {
					Integer resId = (Integer) metaData.get("splash-logo-resId");
					resId.intValue();
				}
			}
			
			// The task's result carries no data; everything it produces is left in shared
			// singletons and preferences.
			splashTask = (SplashTask) new SplashTask().execute((Void)null);			
		}
		catch (Exception e) {
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) interrupts only the task's own thread, which ends its joins early, and the
		// two worker threads keep running. A cancelled AsyncTask skips onPostExecute, so no screen
		// is launched from here.
		if (splashTask != null && !splashTask.isCancelled()) {
			splashTask.cancel(true);
		}
	}
	
	private class SplashTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Both threads start before either join, so the copy and the download overlap and the
			// total wait is that of the slower one.
			Thread copyDbThread = new Thread(copyDbRunnable, "CopyDbThread");
			Thread loadConfigThread = new Thread(loadConfigRunnable, "LoadConfigThread");
			copyDbThread.start();
			loadConfigThread.start();
			try {
				copyDbThread.join();
				loadConfigThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null config means the NYSBA fetch did not run or did not succeed, and the file
			// check is skipped.
			if (ApplicationContextManager.getInstance().getConfig() != null) {
				Log.d("SplashScreen", "Checking for new files");
				FileManager.getInstance().checkForNewFiles();										
			}			
			Intent intent = new Intent();
			// launch Search Screen as the root View Controller by default
			intent.setAction(DubIntents.getDubIntent("SearchScreenRootVC"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SplashScreen.this.startActivity(intent);
        	SplashScreen.this.finish();
			super.onPostExecute(result);
		}

	}
	
	private final Runnable loadConfigRunnable = new Runnable() {
		
		@Override
		public void run() {
			// check if automatic config  loading is enabled
			String NYSBA = "NYSBA";
			String applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
			// For any other application type this thread does nothing and sets no config.
			if (NYSBA.equals(applicationType)) {
				// load home screen configuration immediately				
				String url = getString(R.string.BRAND_CONFIG_PATH);
				AssocManager manager = AssocManager.getInstance(url);
				manager.setPreference(applicationType, url, applicationType);				
				
				Request request = new Request(manager.getPreferredConfigUrl());
				request.setCacheFlag(2);
				// The wait is three times the shared connection timeout.
				Response response = EndpointUtil.synchronousFetch(request, C.CONNECTION_TIMEOUT*3L);
				// Only a response with a payload, no error flag and no error text is parsed;
				// anything else leaves the config unset.
				if (response != null && response.getPayload() != null 
						&& !response.isError() && response.getErrorText() == null) {
					Log.d("SplashScreen", "config loaded");					
					Dictionary dictionary = Dictionary.cast(response.getPayload());										
					if (dictionary != null) {
						ConfigParser parser = new ConfigParser();						
						Map<String, com.zaldenex.poweredbydub.assoc.model.Module> mConfigs = parser.parse(dictionary);
						ApplicationContextManager.getInstance().setConfig(mConfigs);
					}
				}
				else {
					Log.d("SplashScreen", "unable to load config");
				}
			}
		}
	};
	
	private final Runnable copyDbRunnable = new Runnable() {
		
		@Override
		public void run() {
			final SharedPreferences preferences = getSharedPreferences("DATABASE_COPY_STATE", Context.MODE_PRIVATE);
			// The flag lives in its own private preferences file, so clearing that file makes the
			// next launch copy again.
			boolean isCopied = preferences.getBoolean("is_database_copied", false);
			
			if (!isCopied) {
				// The copy overwrites the database file in full. A copy that throws leaves the
				// flag false, so it is tried again on the next launch.
				File file = getDatabasePath(getString(R.string.database_name));
				// The streams are closed on an error too; the closes below come before the flag is set.
				try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					BufferedInputStream bis = new BufferedInputStream(
							getAssets().open("files.mp3"))) {
					int availableBytes;
					byte[] byteArray = new byte[1024];
					// Reads up to 1024 bytes at a time and writes exactly the count read, stopping
					// when read returns -1 at the end of the stream.
					while (true) {
						if ((availableBytes = bis.read(byteArray)) == -1) {
							break;
						}
						bos.write(byteArray, 0, availableBytes);
					}

					bos.flush();
					bis.close();
					bos.close();
					final Editor edit = preferences.edit();
					edit.putBoolean("is_database_copied", true).commit();						
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
