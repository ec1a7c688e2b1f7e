/*
 * Opens the invoice screen straight from an intent with a CaseNumber extra while member1 is logged
 * in. For a known order, the image loads, and tapping it closes the screen. For an unknown case
 * number, textView shows the load-failure text and no image is set. An AppServer runs around each
 * test.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/** An order's invoice image, started by intent with its CaseNumber. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static InvoiceActivity open(String caseNumber) {
		// The screen takes the order only from the "CaseNumber" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class).putExtra("CaseNumber", caseNumber);
		return Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheImageOrLoadFailure() {
		login("member1");
		InvoiceActivity shown = open("HB20240521002");
		ImageView image = shown.findViewById(R.id.image);
		// The image arrives after a request, so the test waits for a drawable before tapping.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		// Tapping the loaded image finishes the screen.
		assertTrue(shown.isFinishing());

		InvoiceActivity unknown = open("HB00000000000");
		TextView text = unknown.findViewById(R.id.textView);
		// The unknown number "HB00000000000" produces the failure text, and the image view stays
		// empty.
		waitFor(() -> "加载失败".equals(text.getText().toString()));
		assertNull(((ImageView) unknown.findViewById(R.id.image)).getDrawable());
	}
}
