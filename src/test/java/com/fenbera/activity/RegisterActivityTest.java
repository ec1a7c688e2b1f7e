/*
 * Walks RegisterActivity's input checks, reached from LoginActivity's register button, through to
 * a refusal by the server. Each submit runs the checks in a fixed order and stops at the first
 * failure with a toast, so the test fixes one field at a time and expects the next field's
 * message. A request is sent only when every local check passes, and the reply is read as a dialog
 * through answerDialog.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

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
	public void checksRunInOrderThenTheServerRefusesTheActivationCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity register = Robolectric
				.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		register.findViewById(R.id.submit).performClick();
		// The terms toggle is checked before any field, so with every field empty the first toast
		// concerns the terms.
		assertEquals("请同意条款", ShadowToast.getTextOfLatestToast());
		((ToggleButton) register.findViewById(R.id.register_accede)).setChecked(true);
		// each field in its turn: a wrong value and its toast, then the value that passes
		Object[][] steps = { { R.id.et_id, "11010119900101123", "身份证号不正确", "11010119900707123X" },
				{ R.id.et_telephone, "23800000009", "手机号不正确", "13800000009" },
				{ R.id.et_username, "user9", "用户名不正确", "新用户9" },
				{ R.id.et_password, "12345", "密码不正确", "123456" },
				{ R.id.confirm_password, "123457", "两次输入密码不相同", "123456" },
				{ R.id.et_extendcode, "A1000000", "推广码不正确", "A10000001" },
				{ R.id.et_invitecode, "A4FE23FA-B0F1-4CF9-879F-215F2178D7E", "激活码不正确",
						"A4FE23FA-B0F1-4CF9-879F-215F2178D7ED" } };
		for (Object[] step : steps) {
			EditText field = (EditText) register.findViewById((Integer) step[0]);
			field.setText((String) step[1]);
			register.findViewById(R.id.submit).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			field.setText((String) step[3]);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing was sent yet
		register.findViewById(R.id.submit).performClick();
		// The activation code passes every local check, but the server's refusal is shown in a
		// dialog and the activity stays open.
		AlertDialog refusal = answerDialog();
		assertEquals("激活码无效，注册失败", shadowOf(refusal).getMessage().toString());
		assertFalse(register.isFinishing());
	}
}
