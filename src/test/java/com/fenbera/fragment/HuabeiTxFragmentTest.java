/*
 * Drives the HUABEI tab of MainActivity under Robolectric against an AppServer that is started
 * fresh for each test. open logs in and switches to the tab. It then waits until the country list
 * is stored under huaBei_Countries and the latest dialog has closed. country picks a row from the
 * country popup. submit clicks the button and returns the latest toast once the progress dialog is
 * gone. The first test fixes one field at a time and expects each validation message in turn,
 * until a submit shows no toast. The second test checks that an unapproved member gets an alert
 * and that no progress dialog is left open.
 */
package com.fenbera.fragment;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbera.activity.MainActivity;
import com.fenbera.utils.SharedPreferencesUtil;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The Huabei consumption form (country popup, conversion, checks against the server's hour). */
@RunWith(RobolectricTestRunner.class)
public class HuabeiTxFragmentTest {

	/**
	 * Started in setUp and stopped in tearDown, so no state carries over from one test to the
	 * next.
	 */
	private AppServer server;
	private View view;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity open(String user) {
		MainActivity main = login(user);
		main.mTabHost.setCurrentTabByTag("HUABEI");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("HUABEI") != null);
		view = main.getSupportFragmentManager().findFragmentByTag("HUABEI").getView();
		waitFor(() -> !SharedPreferencesUtil.GetStringConfig("huaBei_Countries").isEmpty()
				&& !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	/** Picks a country in the popup. */
	private void country(int position) {
		view.findViewById(R.id.rl_guojia).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listview);
		// The position is passed as both position and id, with no row view. The popup is expected
		// to close itself once a row is picked.
		list.performItemClick(null, position, position);
		assertFalse(popup.isShowing());
	}

	/** Submits and returns the check's toast once the server's hour is in; the progress dialog is gone. */
	private String submit() {
		// The reset keeps a toast from an earlier submit from being returned again. A submit that
		// passes every check therefore returns null, and the last assertion relies on that.
		ShadowToast.reset();
		view.findViewById(R.id.submit).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void countryConversionAndEachCheck() {
		open("member1");
		type(R.id.et_pay_money, "100");
		country(1); // 日本: rate 20.50, 1000～1000000, 12～20 h
		assertEquals("日本", text(R.id.tv_guojia_content));
		// 100 at rate 20.50 gives 2050.0, shown as a double's string form.
		assertEquals("2050.0", text(R.id.tv_rmb_money));
		assertEquals("JPY", text(R.id.tv_danwei));
		assertEquals("12点至20点可收款", text(R.id.tv_notify));
		type(R.id.et_pay_money, "10");
		assertEquals("205.0", text(R.id.tv_rmb_money));
		// 10 JPY is below the 1000 minimum, so the amount check fails first, even though the hour
		// is also outside 12～20.
		assertEquals("刷卡金额要在1000～1000000之间", submit());
		type(R.id.et_pay_money, "100");
		// the stand-in's hour is 10
		assertEquals("时间要在12～20之间", submit());
		// Hong Kong has no hour window, so the next failures come from the name check and then the
		// account check. 100 × 1.14 gives 114.0.
		country(0); // 香港: rate 1.14, all day
		assertEquals("114.0", text(R.id.tv_rmb_money));
		assertEquals("支付宝姓名不正确", submit());
		type(R.id.et_name, "王五");
		assertEquals("支付宝账号不正确", submit());
		type(R.id.et_zfb_accounts, "wangwu@example.com");
		assertNull(submit());
	}

	@Test
	public void unapprovedMemberIsStopped() {
		open("member2");
		country(0);
		view.findViewById(R.id.submit).performClick();
		assertEquals("未审核完成的账户暂不能花呗支付",
				((TextView) answerDialog().findViewById(android.R.id.message)).getText().toString());
		// The approval check must stop the submit without leaving a progress dialog showing.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}
}
