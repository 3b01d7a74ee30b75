/*
 * Checks that UpdateManager.checkUpdate offers an update only when the Detail label is a newer
 * version than the installed one, by setting the installed version name and trying labels on both
 * sides of it.
 */
package com.ui.base.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quatevex.api.Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Test
	public void onlyANewerVersionIsOfferedComparedPartByPart() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the installed version to 1.9.0 through Robolectric's package manager shadow, so
		// checkUpdate compares each label against it.
		shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = "1.9.0";
		for (String version : new String[] { "1.8.9", "0.10.0", "1.9.0", "1.9", "" }) {
			assertFalse(version, offers(screen, version));
		}
		// 1.10.0 must be offered, so parts compare as numbers (10 > 9) even though "10" sorts
		// before "9" as text.
		for (String version : new String[] { "1.10.0", "1.9.1", "2", "1.9.0.1" }) {
			assertTrue(version, offers(screen, version));
		}
	}

	private static boolean offers(Activity screen, String version) {
		Detail detail = new Detail();
		detail.setLabel(version);
		detail.setNote("");
		return new UpdateManager(screen).checkUpdate(detail);
	}
}
