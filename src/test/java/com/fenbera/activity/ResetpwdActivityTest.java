/*
 * Changes member1's password through ResetpwdActivity, opened from MainActivity's tv_resetpwd, and
 * then proves the change on the AppServer by logging in with the old and the new password. A
 * mismatched confirmation is refused locally with a toast. The matching one is sent and confirmed
 * in a dialog whose positive button closes the screen.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenbera.TestSupport;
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
public class ResetpwdActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The cast throws ClassCastException if the view at that id is not an EditText.
	 */
	private static void set(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newPasswordLogsInAndTheOldOneFails() {
		MainActivity main = TestSupport.login("member1");
		main.findViewById(R.id.tv_resetpwd).performClick();
		ResetpwdActivity reset = Robolectric
				.buildActivity(ResetpwdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		set(reset, R.id.username, "member1");
		set(reset, R.id.telephone, "13800000001");
		set(reset, R.id.oldpassword, TestSupport.PASSWORD);
		set(reset, R.id.newpassword, "654321");
		set(reset, R.id.confirm_password, "654320");
		reset.findViewById(R.id.btn_submit).performClick();
		// Local check: nothing is sent while the two new passwords differ.
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		set(reset, R.id.confirm_password, "654321");
		reset.findViewById(R.id.btn_submit).performClick();
		AlertDialog done = answerDialog();
		assertEquals("密码修改成功", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(reset::isFinishing);

		// A LoginActivity built with no intent takes the plain login path.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.username, "member1");
		set(login, R.id.password, TestSupport.PASSWORD);
		login.findViewById(R.id.loginBtn).performClick();
		// The old password now fails on the server and is reported in a dialog, not a toast; the
		// new one logs in and finishes the screen.
		assertEquals("用户名或密码错误", shadowOf(answerDialog()).getMessage().toString());
		set(login, R.id.password, "654321");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
