/*
 * Drives HuabeiTxFragment2 on the Square tab through its keypad, its two action sheets and the pay
 * screen each channel opens, against a fresh AppServer per test. openSquare logs in, switches tabs
 * and waits until the shared HTTP pool has finished every task, so countries, fee points and
 * channels are loaded before any key is pressed. It also stores the fragment's view, which keys,
 * amount and the asserts use. An amount goes through a fee-point sheet, then a channel sheet, and
 * the started activity carries a HuabeiOrder whose URLs each pay screen is checked to show.
 */
package com.fenbera.fragment;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.httpPool;
import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.codescan.MipcaActivityCapture;
import com.fenbera.activity.AliPayActivity;
import com.fenbera.activity.AliPayActivity2;
import com.fenbera.activity.HuabeiPayActivity;
import com.fenbera.activity.MainActivity;
import com.fenbera.bean.HuabeiOrder;
import com.fenbera.utils.SharedPreferencesUtil;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import standin.AppServer;

/** Huabei collection (keypad, fee point and channel sheets, new order, the pay screen its URL picks). */
@RunWith(RobolectricTestRunner.class)
public class HuabeiTxFragment2Test {

	private AppServer server;
	/**
	 * Set by openSquare and read by keys and amount, so openSquare must run before them.
	 */
	private View view;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in, opens the Square tab and waits until its countries, points and channels are in. */
	private MainActivity openSquare(String user) {
		MainActivity main = login(user);
		main.mTabHost.setCurrentTabByTag("Square");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Square") != null);
		view = main.getSupportFragmentManager().findFragmentByTag("Square").getView();
		ThreadPoolExecutor pool = httpPool();
		// When the completed count equals the total count, no request is queued or running, so the
		// loaded data is in place before the first key press.
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		return main;
	}

	private void keys(int... ids) {
		for (int id : ids) {
			view.findViewById(id).performClick();
		}
	}

	private String amount() {
		return ((TextView) view.findViewById(R.id.txt_pay_amount)).getText().toString();
	}

	/** Taps item `which` (1-based) of the action sheet on screen and returns the sheet's title. */
	private static String pick(int which) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		ViewGroup items = sheet.findViewById(R.id.lLayout_content);
		// Items are the sheet's child views in order, so the 1-based which maps to index which -
		// 1; tapping one must also close the sheet.
		items.getChildAt(which - 1).performClick();
		assertFalse(sheet.isShowing());
		// The title is read from the closed dialog's own views and tells which sheet was answered.
		return ((TextView) sheet.findViewById(R.id.txt_title)).getText().toString();
	}

	private static String text(View v) {
		// Collects every TextView's text depth first, one per line, so a URL anywhere in the
		// window can be found with contains.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		String all = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += text(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	@Test
	public void keypadLimitsSheetsAndEachPayScreen() {
		MainActivity main = openSquare("member1");
		assertTrue(SharedPreferencesUtil.GetStringConfig("huaBei_Countries").contains("香港"));
		keys(R.id.btn_0);
		assertEquals("￥0.", amount());
		// Traced from the asserts: the two deletes clear "0.", 1 gives "1", the first t adds the
		// point, the second t is ignored, and 5 gives "1.5".
		keys(R.id.btn_d, R.id.btn_d, R.id.btn_1, R.id.btn_t, R.id.btn_t, R.id.btn_5);
		assertEquals("￥1.5", amount());
		// Deleting past empty does nothing: three presses clear "1.5" and the fourth leaves the
		// amount empty.
		keys(R.id.btn_d, R.id.btn_d, R.id.btn_d, R.id.btn_d);
		assertEquals("￥", amount());
		// 香港: 100 to 5000000 in amount×100
		keys(R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.ll_submit);
		// 99999 × 100 = 9999900 is above 5000000, so submit shows the range toast.
		assertEquals("刷卡金额要在100～5000000之间", ShadowToast.getTextOfLatestToast());
		// the stand-in's channels, in order: PayUrl, ChargeUrl, AliPayUrl, BarcodePayUrl
		Class<?>[] screens = { HuabeiPayActivity.class, AliPayActivity.class, AliPayActivity2.class, MipcaActivityCapture.class };
		// Each round makes five deletes, which clear the 99999 in the first round and do nothing
		// later, then enters 120, picks the fee sheet's second item and the channel sheet's item
		// number channel.
		for (int channel = 1; channel <= 4; channel++) {
			keys(R.id.btn_d, R.id.btn_d, R.id.btn_d, R.id.btn_d, R.id.btn_d, R.id.btn_1, R.id.btn_2, R.id.btn_0, R.id.ll_submit);
			assertEquals("请设置服务费", pick(2));
			// The channel sheet opens only after the fee sheet closes, so the test waits for the
			// new latest dialog to show.
			waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
			assertEquals("请设置通道", pick(channel));
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[channel - 1].getName(), intent.getComponent().getClassName());
			// Starting a pay screen empties the keypad, and the order carries the entered 120 as
			// 120.00.
			assertEquals("￥", amount());
			HuabeiOrder order = (HuabeiOrder) intent.getSerializableExtra("HuabeiOrder");
			assertEquals("120.00", order.getAmount());
			// Each pay screen is built from the exact started intent, so it reads the same
			// HuabeiOrder extra.
			Activity screen = Robolectric.buildActivity(screens[channel - 1].asSubclass(Activity.class), intent).setup().get();
			switch (channel) {
			case 1:
				// The first channel's screen is checked only by its image receiving a drawable,
				// which loads after setup.
				ImageView iv = screen.findViewById(R.id.iv);
				waitFor(() -> iv.getDrawable() != null);
				break;
			case 2:
			case 3:
				// Channels 2 and 3 load their own URL from the order into the WebView and show the
				// order number in tv1.
				String url = channel == 2 ? order.getChargeUrl() : order.getAliPayUrl();
				assertTrue(url.startsWith("http://127.0.0.1"));
				assertEquals(url, shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
				assertEquals("订单号：" + order.getOrderNo(), ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
				break;
			default:
				// The scanner screen is checked for the barcode URL among all texts in its window.
				assertTrue(text(screen.getWindow().getDecorView()).contains(order.getBarcodePayUrl()));
			}
		}
	}

	@Test
	public void unapprovedMemberCannotCollect() {
		openSquare("member2");
		// member2 is not yet approved, so submitting 5 brings the refusal dialog instead of the
		// fee sheet.
		keys(R.id.btn_5, R.id.ll_submit);
		assertEquals("未审核完成的账户暂不能花呗支付", ((TextView) answerDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
