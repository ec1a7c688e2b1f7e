/*
 * Checks the login screen against the server's answers. A successful login stores the user's
 * details, starts MainActivity and, when remember is on, fills the form on the next start. A
 * second user can log in without logging out first. Client-side checks refuse an empty name and a
 * short password with toasts and no dialog, while server refusals show a dialog and keep the
 * screen open. A server notice is shown in a dialog that cannot be cancelled, and the login goes
 * on only after its button is pressed.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.utils.SharedPreferencesUtil.GetStringConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.fenbera.TestSupport;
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
public class LoginActivityTest {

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
	 * Sets name, password and the remember toggle, then clicks login without waiting. Callers can
	 * then wait for the finish or check a refusal right away.
	 */
	private static LoginActivity submit(String name, String password, boolean remember) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((ToggleButton) login.findViewById(R.id.cb_remdpwd)).setChecked(remember);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserOpensMainAndRemembersThePassword() {
		LoginActivity login = submit("member1", TestSupport.PASSWORD, true);
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// On success, the screen finishes and its next started activity is MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("member1", GetStringConfig("UserName"));
		assertEquals("110101199001011234", GetStringConfig("Id"));
		assertEquals("会员", GetStringConfig("User_UserType"));
		assertEquals("6222020200001234567", GetStringConfig("User_CardNumber"));
		// The key is read exactly as written, with its trailing space.
		assertEquals("已认证", GetStringConfig("User_RealNameStatus "));
		// The key is stored from the login answer, and the next login uses it.
		assertEquals("m1Key001", GetStringConfig("Key"));

		// the next start fills the form; the login now encrypts with the stored key
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("member1", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals(TestSupport.PASSWORD, ((EditText) next.findViewById(R.id.password)).getText().toString());
		next.findViewById(R.id.loginBtn).performClick();
		waitFor(next::isFinishing);

		// without remember-password the stored password is emptied
		waitFor(submit("member1", TestSupport.PASSWORD, false)::isFinishing);
		// With remember off, the stored password becomes the empty string instead of keeping the
		// old one.
		assertEquals("", GetStringConfig("UserPassward"));
	}

	@Test
	public void anotherUserLogsInWithoutALogoutBetween() {
		waitFor(submit("member1", TestSupport.PASSWORD, true)::isFinishing);
		// member2 logs in right after member1, without a logout or clearing.
		LoginActivity login = submit("member2", TestSupport.PASSWORD, false);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("member2", GetStringConfig("UserName"));
	}

	@Test
	public void refusedLoginsShowTheirMessages() {
		LoginActivity login = submit("", TestSupport.PASSWORD, false);
		// An empty user name is refused before any request.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.username)).setText("member1");
		((EditText) login.findViewById(R.id.password)).setText("12345");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// The five-digit password is refused with a toast. No dialog of any kind was opened,
		// progress dialog included.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((EditText) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong six-digit password reaches the server. Its message is shown in a dialog, and a
		// toast follows.
		assertEquals("用户名或密码错误", shadowOf(answerDialog()).getMessage().toString());
		assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());

		// the expired account is refused with the server's message
		LoginActivity expired = submit("expired1", TestSupport.PASSWORD, false);
		// The expired account is refused with a message containing "到期".
		assertTrue(shadowOf(answerDialog()).getMessage().toString().contains("到期"));
		assertFalse(login.isFinishing() || expired.isFinishing());
		// After the refusals, neither screen has finished, no user name is stored and nothing was
		// started.
		assertEquals("", GetStringConfig("UserName"));
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	@Test
	public void serverMessageIsShownBeforeGoingOn() {
		LoginActivity login = submit("notice1", TestSupport.PASSWORD, false);
		AlertDialog dialog = answerDialog();
		// The success toast is already shown while the notice dialog still holds the login back.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("系统维护通知"));
		// The notice cannot be cancelled, so the user has to press its button.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(login.isFinishing());
		// Pressing the positive button lets the login finish and start MainActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
