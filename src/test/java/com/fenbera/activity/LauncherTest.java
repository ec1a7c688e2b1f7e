/*
 * Finds the launcher activity through the package manager rather than by class name. The query
 * asks for activities of package com.mivato that answer MAIN with the LAUNCHER category, and the
 * test requires exactly one. It then starts that activity with the query intent and checks its
 * title and the three login fields. No AppServer is started, because nothing here is sent.
 */
package com.fenbera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.mivato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.mivato");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one launcher entry is expected. The class is built from its activityInfo name.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// The launcher is started with the same MAIN intent it was found by.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		assertEquals("登录", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
		assertNotNull(activity.findViewById(R.id.username));
		assertNotNull(activity.findViewById(R.id.password));
		assertNotNull(activity.findViewById(R.id.loginBtn));
	}
}
