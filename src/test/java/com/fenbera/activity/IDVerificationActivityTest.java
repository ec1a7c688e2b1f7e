/*
 * Real-name verification as member2, opened from the ll_shiming entry on the "我的" tab. The test
 * submits the Alipay account with no photos and gets a toast. It then fills the three photo slots
 * by answering each slot's pick request with a PNG file it wrote itself. Once the second submit is
 * accepted, the screen finishes with RESULT_OK. A new login then shows the pending status on the
 * same tab.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

/** Real-name verification from the "我的" tab: Alipay account and three picked ID photos. */
@RunWith(RobolectricTestRunner.class)
public class IDVerificationActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Fragment my(MainActivity main) {
		main.mTabHost.setCurrentTabByTag("MY");
		// The tab's fragment is attached while the main looper runs, so the looper is idled before
		// the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("MY");
	}

	@Test
	public void uploadsAccountAndPickedPhotosThenPending() throws Exception {
		MainActivity main = login("member2");
		Fragment my = my(main);
		my.getView().findViewById(R.id.ll_shiming).performClick();
		// The tab starts verification for a result, and that queued intent is used to build the
		// screen.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		IDVerificationActivity a = Robolectric.buildActivity(IDVerificationActivity.class, started.intent).setup().get();
		((EditText) a.findViewById(R.id.et_zhifubao)).setText("wangxm@example.com");
		a.findViewById(R.id.submit).performClick();
		// The account alone is refused until all three photos are chosen.
		assertEquals("请选择身份证正反面及手持照片", ShadowToast.getTextOfLatestToast());
		int[] slots = { R.id.iv1, R.id.iv2, R.id.iv3 };
		for (int i = 0; i < slots.length; i++) {
			a.findViewById(slots[i]).performClick();
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
			File photo = new File(a.getCacheDir(), "picked" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// A real 64 by 40 PNG is written to disk so that the picked file can be decoded
				// into the slot's image.
				Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The pick result carries the file Uri as its data. The slot must show a drawable
			// afterwards.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			assertNotNull(((ImageView) a.findViewById(slots[i])).getDrawable());
		}
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// the server keeps the pending status: the next login shows it on the "我的" tab
		TextView status = my(login("member2")).getView().findViewById(R.id.tv_shiming);
		assertEquals("审核中", status.getText().toString());
	}
}
