/*
 * Checks the agent's view of sub-users' withdrawal requests. The test logs in as agent1 and opens
 * the list from the home fragment's second button. It checks both rows, and sees that the
 * processed request offers no action. It then marks the unpaid one processed and returns the
 * result to the list. Finally it clears the stored user, logs in as member1 and finds the same
 * order shown as processed in that member's own history.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.activity.AgentLists.list;
import static com.fenbera.activity.AgentLists.row;
import static com.fenbera.activity.AgentLists.rows;
import static com.fenbera.activity.AgentLists.started;
import static com.fenbera.activity.AgentLists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.fenbera.bean.AgentWithdraws;
import com.fenbera.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The sub-users' withdrawal requests, their details, and marking one paid. */
@RunWith(RobolectricTestRunner.class)
public class AgentWithdrawsActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps row i and returns the details screen once its details are in. */
	private static WithdrawDetailActivity details(AgentWithdrawsActivity withdraws, int i) {
		ListView l = list(withdraws);
		// The click position counts the list's header rows. The id passed is the data index i.
		l.performItemClick(row(withdraws, i), i + l.getHeaderViewsCount(), i);
		// A tapped row must start the details screen for a result with request code 10235.
		assertEquals(10235, shadowOf(withdraws).peekNextStartedActivityForResult().requestCode);
		WithdrawDetailActivity detail = started(withdraws, WithdrawDetailActivity.class);
		// The details are filled in after a request, and tv_4 stays empty until then.
		waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.tv_4).isEmpty());
		return detail;
	}

	@Test
	public void requestsDetailsAndPay() {
		MainActivity main = login("agent1");
		main.getSupportFragmentManager().findFragmentByTag("HOME").getView().findViewById(R.id.btn_2).performClick();
		AgentWithdrawsActivity withdraws = started(main, AgentWithdrawsActivity.class);
		waitFor(() -> rows(withdraws) == 2);
		View first = row(withdraws, 0);
		assertEquals("订单编号: TX20240510001", text(first, R.id.iv_name));
		assertEquals("member1", text(first, R.id.tv_1));
		assertEquals("800.00RMB", text(first, R.id.tv_2));
		assertEquals("未处理", text(first, R.id.tv_3));
		assertEquals("已处理", text(row(withdraws, 1), R.id.tv_3));
		// The processed request's details screen leaves title_right empty, so it offers no way to
		// pay.
		assertEquals("", text(details(withdraws, 1).getWindow().getDecorView(), R.id.title_right));
		shadowOf(withdraws).getNextStartedActivityForResult();

		WithdrawDetailActivity detail = details(withdraws, 0);
		View shown = detail.getWindow().getDecorView();
		assertEquals("收款银行:  中国工商银行", text(shown, R.id.tv_4));
		assertEquals("银行卡号:  6222020200001234567", text(shown, R.id.tv_5));
		assertEquals("收款人:  张三", text(shown, R.id.tv_6));
		assertEquals("处理", text(shown, R.id.title_right));
		View pay = shown.findViewById(R.id.title_right);
		pay.performClick();
		assertFalse(pay.isEnabled()); // a second tap sends nothing until the answer comes
		waitFor(detail::isFinishing);
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		IntentForResult opened = shadowOf(withdraws).getNextStartedActivityForResult();
		// The details screen was started with the tapped AgentWithdraws as the serializable extra
		// "Withdraw", and its case number ties it to row 0.
		assertEquals("TX20240510001", ((AgentWithdraws) opened.intent.getSerializableExtra("Withdraw")).getCaseNumber());
		// The details screen's result code is delivered to the list by hand, which makes the list
		// reload and show row 0 as processed.
		shadowOf(withdraws).receiveResult(opened.intent, shadowOf(detail).getResultCode(), null);
		waitFor(() -> "已处理".equals(text(row(withdraws, 0), R.id.tv_3)));

		// the member's own withdrawal history says so too
		SharedPreferencesUtil.ClearUserInfoConfig(); // as a logout does: the next login is another user's
		MainActivity member = login("member1");
		// Switching to the ADD tab attaches its fragment later, so the test waits for the fragment
		// before reading its list.
		member.mTabHost.setCurrentTabByTag("ADD");
		waitFor(() -> member.getSupportFragmentManager().findFragmentByTag("ADD") != null);
		ListView history = ((PullToRefreshListView) member.getSupportFragmentManager().findFragmentByTag("ADD").getView()
				.findViewById(R.id.lv2)).getRefreshableView();
		// The history loads after a request. The wait lasts until the adapter holds more than its
		// header and footer rows.
		waitFor(() -> history.getAdapter().getCount() > history.getHeaderViewsCount() + history.getFooterViewsCount());
		// The first data row sits just after the header rows.
		View paid = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
		assertEquals("订单号：TX20240510001", text(paid, R.id.iv_casenumber));
		assertEquals("已处理", text(paid, R.id.tv_status));
	}
}
