/*
 * Checks the agent's sub-user list from start to finish. The test logs in as agent1, opens the
 * list from the home fragment's first button and checks its three rows. It then opens the rates of
 * the pending row, submits an empty rate and then a valid one, and hands the rates screen's result
 * back to the list by hand. An AppServer is started before each test and stopped after it. Both
 * helpers expect the rates screen to fill ll_parent with exactly three rows.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.activity.AgentLists.row;
import static com.fenbera.activity.AgentLists.rows;
import static com.fenbera.activity.AgentLists.started;
import static com.fenbera.activity.AgentLists.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The agent's sub-users and their rates; saving the rates approves a pending sub-user. */
@RunWith(RobolectricTestRunner.class)
public class AgentUserActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the rates of sub-user row i, waits for them and returns the screen. */
	private static AgentUserSettingActivity rates(AgentUserActivity list, int i) {
		// The row's first button must start the rates screen for a result with request code 10234.
		// Peeking leaves that for-result entry queued, so the test can later take it to return the
		// result. started() takes the plain started-activity entry and builds the screen.
		row(list, i).findViewById(R.id.iv_btn1).performClick();
		assertEquals(10234, shadowOf(list).peekNextStartedActivityForResult().requestCode);
		AgentUserSettingActivity setting = started(list, AgentUserSettingActivity.class);
		// The rates arrive after a request. Without this wait, rate() would read children of a
		// layout that is still empty.
		waitFor(() -> ((LinearLayout) setting.findViewById(R.id.ll_parent)).getChildCount() == 3);
		return setting;
	}

	private static EditText rate(Activity setting, int i) {
		return ((LinearLayout) setting.findViewById(R.id.ll_parent)).getChildAt(i).findViewById(R.id.ed1);
	}

	@Test
	public void subUsersRatesAndApproval() {
		MainActivity main = login("agent1");
		main.getSupportFragmentManager().findFragmentByTag("HOME").getView().findViewById(R.id.btn_1).performClick();
		AgentUserActivity list = started(main, AgentUserActivity.class);
		// The list loads over the network, so the test waits for exactly three data rows before
		// reading them.
		waitFor(() -> rows(list) == 3);
		String[][] seen = { { "member1", "通过", "会员", "设 置" }, { "member2", "待审核", "会员", "审 核" }, { "agent2", "通过", "代理", "设 置" } };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(seen[i][0], text(row, R.id.iv_name));
			assertEquals(seen[i][1], text(row, R.id.tv_1));
			assertEquals(seen[i][2], text(row, R.id.tv_3));
			assertEquals(seen[i][3], text(row, R.id.iv_btn1));
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_btn2).getVisibility());
		}

		// Row 1 is member2, the one whose status is pending.
		AgentUserSettingActivity setting = rates(list, 1);
		View first = ((LinearLayout) setting.findViewById(R.id.ll_parent)).getChildAt(0);
		assertEquals("花呗费率", text(first, R.id.tv_c));
		assertEquals("%", text(first, R.id.tv_danwei2));
		assertEquals("0.60", rate(setting, 0).getText().toString());
		// a missing value is refused with the server's message
		rate(setting, 0).setText("");
		setting.findViewById(R.id.submit).performClick();
		assertEquals("费率个数不正确", ((TextView) answerDialog().findViewById(android.R.id.message)).getText().toString());
		// answerDialog() returns the same dialog again, because its wait passes at once while that
		// dialog is still the latest.
		answerDialog().dismiss();
		rate(setting, 0).setText("0.70");
		setting.findViewById(R.id.submit).performClick();
		waitFor(setting::isFinishing);
		assertEquals("审核通过，费率已设置", ShadowToast.getTextOfLatestToast());
		// Robolectric does not hand results back on its own. The queued for-result intent and the
		// setting screen's result code are passed to the list, which then reloads.
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(opened.intent, shadowOf(setting).getResultCode(), null);
		waitFor(() -> "通过".equals(text(row(list, 1), R.id.tv_1)));
		assertEquals("设 置", text(row(list, 1), R.id.iv_btn1));
		// Opening the rates again reads back 0.70, the value the server now holds.
		assertEquals("0.70", rate(rates(list, 1), 0).getText().toString());
	}
}
