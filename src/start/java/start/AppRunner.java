package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric as the system would: starts an activity for an
 * intent, lets the main looper and the app's background threads work, and follows the
 * activities the app starts by itself. Used by the start command and the tests.
 */
public class AppRunner {

	/**
	 * Creates, starts and resumes the activity the intent resolves to, with a copy of the
	 * intent, so the one given still matches the request a result is returned for. An
	 * ActivityGroup's children start as on a device, without the SDK sandbox's context.
	 */
	public static Activity launch(Intent intent) {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no activity for " + intent);
		}
		try {
			Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, new Intent(intent)).setup();
			idle();
			return controller.get();
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs what is posted to the main looper.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds; false when it did not within the
	 * timeout.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * The next activity the given one starts within the timeout, or null.
	 */
	public static Intent nextStarted(Activity activity, long timeoutMillis) {
		Intent[] rc = new Intent[1];
		idleUntil(() -> (rc[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return rc[0];
	}

	/**
	 * Follows the activities the app starts by itself from the given one, until none is
	 * started for quietMillis; returns the last.
	 */
	public static Activity follow(Activity activity, long quietMillis) {
		Intent next;
		while ((next = nextStarted(activity, quietMillis)) != null) {
			activity = launch(next);
		}
		return activity;
	}

	/**
	 * The texts of the activity's visible views, one a line, in layout order.
	 */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/**
	 * Draws the activity's window into a PNG file.
	 */
	public static void writePng(Activity activity, File file) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
