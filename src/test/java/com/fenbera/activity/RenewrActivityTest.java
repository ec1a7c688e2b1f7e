/*
 * Checks that RenewrActivity requires its agreement toggle before sending, and that a renewal code
 * the AppServer refuses leaves the screen open with the refusal shown in a dialog.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RenewrActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theRenewalCodeIsRefused() {
		RenewrActivity renew = Robolectric.buildActivity(RenewrActivity.class).setup().get();
		((EditText) renew.findViewById(R.id.tv_username)).setText("expired1");
		((EditText) renew.findViewById(R.id.tv_telephone)).setText("13800000005");
		((EditText) renew.findViewById(R.id.renewr_number)).setText("XF-0000-0000");
		renew.findViewById(R.id.submit).performClick();
		// Filled fields alone are not enough: while the toggle is unchecked, submit only shows a
		// toast.
		assertEquals("请先确认帐号", ShadowToast.getTextOfLatestToast());
		((ToggleButton) renew.findViewById(R.id.register_accede)).setChecked(true);
		renew.findViewById(R.id.submit).performClick();
		// With the toggle on, the request is sent and the server's refusal arrives as a dialog.
		AlertDialog refusal = answerDialog();
		assertEquals("续费码无效，续费失败", shadowOf(refusal).getMessage().toString());
		assertFalse(renew.isFinishing());
	}
}
