package start;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that let the framework's own tab classes run under Robolectric as on a device, so each
 * conference tab holds its screen. Registered for every run in robolectric.properties.
 */
public class DeviceShadows {

	/** TabHost as on a device. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** TabHost.TabSpec as on a device. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** TabActivity as on a device. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** ActivityGroup as on a device: its children start and show. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}
}
