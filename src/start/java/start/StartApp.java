/*
 * Starts StandInServer on port 8765 and points the app's tracking and people-search endpoints at
 * it. It then launches the activity named by start.entry through a launcher intent. AppRunner
 * follows the screens the app opens on its own, with a limit of 5000, and the last one is reported
 * as text and as a PNG. The finally block stops the server even when the launch or the follow
 * throws.
 */
package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.service.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in server and the app under Robolectric
 * from a launcher activity (system property start.entry, default SplashScreen), follows the
 * screens the app opens by itself, prints what the last one shows and writes a PNG of it to
 * target/start.png. It is run on purpose, never by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(8765);
		try {
			FrameworkConfig.getInstance().setTrackingEndpointUrl(server.getBaseUrl() + "/track");
			Track.doProfileData();
			// The endpoint ends in an open "c=" parameter, so whatever is appended to it becomes
			// that parameter's value.
			C.PEOPLE_SEARCH_ENDPOINT = server.getBaseUrl() + "/d/?v=1.1&c=";
			String entry = System.getProperty("start.entry", "SplashScreen");
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// The entry is appended to the activities package, so start.entry must be a simple
			// class name from that package, such as SplashScreen.
			intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
					"com.zaldenex.poweredbydub.assoc.mm.activities." + entry));
			Activity screen = AppRunner.follow(AppRunner.launch(intent), 5000);
			File png = new File("target/start.png");
			AppRunner.writePng(screen, png);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.print(AppRunner.screenText(screen));
			System.out.println("PNG: " + png.getAbsolutePath());
		}
		finally {
			server.stop();
		}
	}
}
