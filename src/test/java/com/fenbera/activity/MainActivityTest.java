/*
 * Drives MainActivity under Robolectric against a fresh AppServer started before each test and
 * stopped after it. The helpers idle the main looper and then find the one visible fragment among
 * the seven tab tags, so every view or label lookup goes through that single visible fragment. The
 * tests check that the home buttons switch tabs and that the home tab's contents and buttons
 * differ between a member and an agent. They also cover the MY tab's verification and logout flow,
 * and what happens once the server no longer knows the session.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.utils.SharedPreferencesUtil.GetStringConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fenbera.fragment.ConsumptionListFragment;
import com.fenbera.fragment.HuabeiTxFragment2;
import com.fenbera.fragment.OrderListFragment;
import com.fenbera.fragment.PersonalFragment;
import com.fenbera.fragment.PersonalFragment2;
import com.fenbera.fragment.RebateListFragment;
import com.fenbera.utils.SharedPreferencesUtil;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reassigned inside successTwoBringsTheLoginBackAndANewMainAfterIt, so tearDown stops
	 * whichever server is current at the end.
	 */
	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A view of the shown tab's fragment. */
	private static View view(MainActivity main, int id) {
		return shown(main).getView().findViewById(id);
	}

	private static String text(MainActivity main, int id) {
		// The cast throws ClassCastException if the id is not a TextView; an id missing from the
		// shown fragment gives null and then a NullPointerException.
		return ((TextView) view(main, id)).getText().toString();
	}

	/** Clicks a view of the shown tab and returns the screen it started. */
	private static String open(MainActivity main, int id) {
		view(main, id).performClick();
		// Each call takes one intent off the activity's queue of started intents; a click that
		// started nothing leaves null here and fails with NullPointerException.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static Fragment shown(MainActivity main) {
		// Idling first lets pending fragment transactions from a tab switch commit, so the hidden
		// flags read below are current.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment shown = null;
		// Every tag is checked rather than stopping at the first visible fragment, so the
		// assertion catches two fragments shown at once; a tag not yet added gives null and is
		// skipped.
		for (String tag : new String[] { "HOME", "Square", "FOCUS", "ADD", "INFORMATION", "MY", "HUABEI" }) {
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null && !f.isHidden()) {
				assertNull("one fragment shown", shown);
				shown = f;
			}
		}
		// Null when no tagged fragment is visible; view() then fails on getView.
		return shown;
	}

	@Test
	public void tabsShowAndMemberButtonsSwitchThem() {
		MainActivity main = login("member1");
		// A fresh login lands on HOME, shown by PersonalFragment, while MY is shown by
		// PersonalFragment2.
		assertEquals("HOME", main.mTabHost.getCurrentTabTag());
		assertTrue(shown(main) instanceof PersonalFragment);
		main.mTabHost.setCurrentTabByTag("MY");
		assertTrue(shown(main) instanceof PersonalFragment2);
		assertEquals("我的", text(main, R.id.title_center));
		main.mTabHost.setCurrentTabByTag("HOME");
		assertTrue(shown(main) instanceof PersonalFragment);

		// The four arrays are parallel: index i pairs a home button and its label with the tab tag
		// it selects and the fragment class shown there, e.g. i = 0 is btn_1, labelled 刷卡,
		// selecting Square with HuabeiTxFragment2.
		String[] tags = { "Square", "FOCUS", "ADD", "INFORMATION" };
		Class<?>[] tabs = { HuabeiTxFragment2.class, OrderListFragment.class, RebateListFragment.class,
				ConsumptionListFragment.class };
		int[] buttons = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
		String[] labels = { "刷卡", "订单", "返利", "收支" };
		for (int i = 0; i < 4; i++) {
			// Each round returns to HOME first because the previous click left another tab
			// current; shown() commits that switch before the button is read.
			main.mTabHost.setCurrentTabByTag("HOME");
			shown(main);
			assertEquals(labels[i], text(main, buttons[i]));
			view(main, buttons[i]).performClick();
			assertEquals(tags[i], main.mTabHost.getCurrentTabTag());
			assertTrue(tabs[i].isInstance(shown(main)));
		}
	}

	@Test
	public void homeShowsTheUserAndItsButtonsActPerUserType() {
		MainActivity main = login("member1");
		// The amount arrives from the server after the first layout, so the remaining fields are
		// checked only once it has appeared.
		waitFor(() -> text(main, R.id.tv_huaBeiamount).equals("2080.50元"));
		assertEquals("member1", text(main, R.id.tv_name));
		assertEquals("110101199001011234", text(main, R.id.tv_id));
		assertEquals("13800000001", text(main, R.id.tv_userphone));
		assertEquals("6222020200001234567", text(main, R.id.tv_bindpay));
		assertEquals("设备号：", text(main, R.id.tv_one));
		assertEquals(NotifyListActivity.class.getName(), open(main, R.id.btn_5));
		assertEquals(BankCardVerify2.class.getName(), open(main, R.id.tv_bindpay));
		assertEquals(ResetpwdActivity.class.getName(), open(main, R.id.tv_resetpwd));
		assertEquals(NotifyListActivity.class.getName(), open(main, R.id.tv_complaints));
		// layout_huaBeiamount starts TixianActivity with a plain start, while btn_6 below starts
		// it for a result with request code 100.
		assertEquals(TixianActivity.class.getName(), open(main, R.id.layout_huaBeiamount));
		view(main, R.id.btn_6).performClick();
		IntentForResult tixian = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TixianActivity.class.getName(), tixian.intent.getComponent().getClassName());
		assertEquals(100, tixian.requestCode);

		SharedPreferencesUtil.ClearUserInfoConfig(); // as a logout does: the next login is another user's
		MainActivity agent = login("agent1");
		// For agent1, tv_one holds a referral label and tv_BluetoothNumber holds the agent's code;
		// btn_1 to btn_4 start screens instead of switching tabs, which the final HOME check
		// confirms.
		assertEquals("我的推荐码：", text(agent, R.id.tv_one));
		assertEquals("A10000001", text(agent, R.id.tv_BluetoothNumber));
		assertEquals(AgentUserActivity.class.getName(), open(agent, R.id.btn_1));
		assertEquals(AgentWithdrawsActivity.class.getName(), open(agent, R.id.btn_2));
		// btn_3 and btn_4 are told apart here only by the type extra of the intent each starts.
		view(agent, R.id.btn_3).performClick();
		assertEquals("user", shadowOf(agent).getNextStartedActivity().getStringExtra("type"));
		view(agent, R.id.btn_4).performClick();
		assertEquals("agent", shadowOf(agent).getNextStartedActivity().getStringExtra("type"));
		assertEquals("HOME", agent.mTabHost.getCurrentTabTag());
	}

	@Test
	public void myShowsRealNameStatusAndLogoutShowsTheLogin() {
		MainActivity main = login("member2");
		main.mTabHost.setCurrentTabByTag("MY");
		shown(main);
		// member2 has a zero amount, no verification and no bound account, so tv_bindpay shows its
		// prompt text instead of an account number.
		waitFor(() -> text(main, R.id.tv_huaBeiamount).equals("0.00元"));
		assertEquals("member2", text(main, R.id.tv_name));
		assertEquals("未认证", text(main, R.id.tv_shiming));
		assertEquals("点击绑定提现帐号", text(main, R.id.tv_bindpay));
		// Verification is started for a result with request code 101.
		view(main, R.id.ll_shiming).performClick();
		IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(IDVerificationActivity.class.getName(), verify.intent.getComponent().getClassName());
		assertEquals(101, verify.requestCode);

		view(main, R.id.tv_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// Confirming clears the stored user name, resets the header to the logged-out text and
		// starts LoginActivity for a result, while MainActivity stays open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the confirm click before the asserts read its effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", GetStringConfig("UserName"));
		assertEquals("未登录", text(main, R.id.tv_name));
		assertFalse(main.isFinishing());
		IntentForResult relogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), relogin.intent.getComponent().getClassName());

		// logging in there returns to this MainActivity (result 200), no new one
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin.intent).setup().get();
		// The username field starts empty because logout cleared the stored user name.
		assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
		((TextView) login.findViewById(R.id.username)).setText("agent1");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		shadowOf(main).clearNextStartedActivities();
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		// Result 200 with nothing started by LoginActivity is how the relogin hands control back
		// to the waiting MainActivity.
		assertEquals(200, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void successTwoBringsTheLoginBackAndANewMainAfterIt() {
		MainActivity main = login("member1");
		// The new server does not have the session from the earlier login, so the MY tab's next
		// request fails and MainActivity finishes itself.
		server.stop();
		server = AppServer.start(); // a fresh server: the session is gone
		main.mTabHost.setCurrentTabByTag("MY");
		waitFor(main::isFinishing);
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// With no Activity extra and with FLAG_ACTIVITY_CLEAR_TASK set, this is a fresh login, so
		// after it LoginActivity starts a new MainActivity instead of returning a result.
		assertNull(back.getStringExtra("Activity"));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		((TextView) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
