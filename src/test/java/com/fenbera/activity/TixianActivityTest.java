/*
 * Tests TixianActivity's withdrawal against the AppServer. member1 opens it from the MY tab and
 * withdraws the whole available balance; once MainActivity gets the result, the ADD tab's history
 * list reloads with the new request. A second TixianActivity then shows a zero balance and refuses
 * it, and an agent's withdrawal query finds the same case number. member2 has no bound account, so
 * it is sent straight to a binding screen picked by the stored payment method.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.fenbera.bean.AgentWithdraws;
import com.fenbera.bean.Rebate2;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** Withdraw the available balance; without a bound account, binding opens instead. */
@RunWith(RobolectricTestRunner.class)
public class TixianActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idling commits the tab's fragment transaction; without it findFragmentByTag could still
	 * return null.
	 */
	private static Fragment tab(MainActivity main, String tag) {
		main.mTabHost.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void withdrawsTheAvailableBalance() {
		MainActivity main = login("member1");
		// The history adapter is captured once, and every later count and item is read through
		// this same wrapper.
		PullToRefreshListView history = tab(main, "ADD").getView().findViewById(R.id.lv2);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) history.getRefreshableView().getAdapter();
		// Two earlier withdrawals are listed, so the count rising to 3 below marks the reload with
		// the new one.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
		tab(main, "MY").getView().findViewById(R.id.layout_huaBeiamount).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class, started.intent).setup().get();
		// The figures add up: 1280.50 available plus 800.00 in tv_renminbi makes the 2080.50
		// total, and after the withdrawal 0.00 plus 2080.50 gives the same total.
		waitFor(() -> "1280.50".equals(text(tixian, R.id.tv_ketixian)));
		assertEquals("2080.50", text(tixian, R.id.tv_tixianjine));
		assertEquals("800.00", text(tixian, R.id.tv_renminbi));
		assertEquals("中国工商银行 6222020200001234567 张三", text(tixian, R.id.tv_kahuhang) + " "
				+ text(tixian, R.id.tv_yinhangkahao) + " " + text(tixian, R.id.tv_chikaren));
		((EditText) tixian.findViewById(R.id.tv_telephone)).setText("13800000001");
		tixian.findViewById(R.id.submit).performClick();
		waitFor(tixian::isFinishing);
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		// Result 200 is what MainActivity passes on to the history tab below.
		assertEquals(200, shadowOf(tixian).getResultCode());

		// the result reaches the history tab, which reloads with the new withdrawal on top
		shadowOf(main).receiveResult(started.intent, 200, null);
		waitFor(() -> rows.getWrappedAdapter().getCount() == 3);
		Rebate2 made = (Rebate2) rows.getWrappedAdapter().getItem(0);
		assertEquals("1280.50 未处理", made.getAmount() + " " + made.getStatus());

		// the balance dropped to zero, and a zero balance is refused
		TixianActivity again = Robolectric.buildActivity(TixianActivity.class, started.intent).setup().get();
		waitFor(() -> "0.00".equals(text(again, R.id.tv_ketixian)));
		assertEquals("2080.50", text(again, R.id.tv_renminbi));
		again.findViewById(R.id.submit).performClick();
		// The toast repeats the rejected amount as stored, so 0.00 and the comma-grouped value
		// below each show their own text.
		assertEquals("提现金额不能为0.00", ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(again, "AvailableAmount", "1,280.50"); // a server's amount that is no plain number
		again.findViewById(R.id.submit).performClick();
		assertEquals("提现金额不能为1,280.50", ShadowToast.getTextOfLatestToast());

		// the agent sees it among the sub-users' requests (agent1 logs in as on a fresh install: the
		// password is sent under the last account's stored Key)
		SharedPreferencesUtil.SetStringConfig("Key", "");
		login("agent1");
		List<AgentWithdraws> requests = new ArrayList<>();
		// Queries the server directly with the agent's session instead of opening an agent screen;
		// onFail adds nothing, so a failure leaves the list empty and the wait below never
		// succeeds.
		GetDataHelper.getAgentWithdraws(new GetDataHelper.Callback() {
			public void onSuccess(Object result) {
				requests.addAll(AgentWithdraws.json2Object((String) result));
			}

			public void onFail(String message) {
			}
		});
		waitFor(() -> !requests.isEmpty());
		// The newest request comes first, so it carries the case number of the row member1 just
		// made.
		assertEquals(made.getCaseNumber(), requests.get(0).getCaseNumber());
		assertEquals("member1", requests.get(0).getWithdrawUser());
	}

	@Test
	public void withoutABoundAccountOpensBindingByPaymentMethod() {
		login("member2");
		// With no bound account the activity finishes during setup and starts a binding screen
		// instead.
		TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class).setup().get();
		assertTrue(tixian.isFinishing());
		assertEquals(BankCardVerify2.class.getName(), shadowOf(tixian).getNextStartedActivity().getComponent().getClassName());
		// The stored payment method picks the binding screen: BankCardVerify2 without this value,
		// BankCardVerify3 with it.
		SharedPreferencesUtil.SetStringConfig("User_PaymentMethod", "Alipay");
		tixian = Robolectric.buildActivity(TixianActivity.class).setup().get();
		assertEquals(BankCardVerify3.class.getName(), shadowOf(tixian).getNextStartedActivity().getComponent().getClassName());
	}
}
