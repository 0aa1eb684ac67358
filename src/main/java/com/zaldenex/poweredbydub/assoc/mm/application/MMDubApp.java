/*
 * Sets up the app at startup. After the parent's setup, it creates the backend with the
 * application context and initialises the context manager. It fills the shared framework
 * configuration with a tracking endpoint, a connection timeout, an API key and a service tag, then
 * records an app-open tracking event.
 */
package com.zaldenex.poweredbydub.assoc.mm.application;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.poweredbydub.assoc.application.AssocDubApp;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;

/**
 *
 * Main application class.
 *
 * It is bound to the <b>application</b> tag in AndroidManifest.xml.
 */
public class MMDubApp extends AssocDubApp {

    /**
     * Application specific initialization code.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        FrameworkConfig config = FrameworkConfig.getInstance();

        new Backend(getApplicationContext());
        config.setTrackingEndpointUrl("https://api.tracking.example/");

        ApplicationContextManager.getInstance().init(getApplicationContext());

        // The timeout is given in milliseconds, so 3000L is three seconds.
        config.setConnectionTimeoutMillis(3000L);
        config.setExternalApiKey("Test");
        config.setServiceTag("Test");

        Track.getInstance().add(Track.K_AppOpen);
    }
}
