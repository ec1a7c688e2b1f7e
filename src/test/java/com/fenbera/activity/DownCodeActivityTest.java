/*
 * Checks how an agent hands activation codes down to a sub-agent. The test opens the allocation
 * screen from the third row of the sub-user list. It refuses a count above the five available, a
 * count of zero and a count too large for an int. It then selects two codes and allocates them.
 * The same intent reopens the screen, which now shows three codes left. Switching to agent codes
 * resets the selection and fixes the scan-pay amount at 0.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.activity.AgentLists.row;
import static com.fenbera.activity.AgentLists.rows;
import static com.fenbera.activity.AgentLists.started;
import static com.fenbera.activity.AgentLists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The agent allocates activation codes to a sub-agent. */
@RunWith(RobolectricTestRunner.class)
public class DownCodeActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DownCodeActivity open(Intent intent, int available) {
		DownCodeActivity down = Robolectric.buildActivity(DownCodeActivity.class, intent).setup().get();
		// The available count comes from a request, so the screen is ready only once number_tip
		// ends with it.
		waitFor(() -> shown(down, R.id.number_tip).endsWith("可用激活码：" + available));
		return down;
	}

	private static String shown(DownCodeActivity down, int id) {
		return text(down.getWindow().getDecorView(), id);
	}

	private static void count(DownCodeActivity down, String n) {
		((EditText) down.findViewById(R.id.tv_vaule2)).setText(n);
		down.findViewById(R.id.tv_select).performClick();
	}

	/**
	 * Reads every row's code. It also asserts that exactly the first two rows carry the selected
	 * mark, so it is called only after selecting two.
	 */
	private static List<String> codes(DownCodeActivity down) {
		ListView lv = down.findViewById(R.id.lv);
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			codes.add(text(row, R.id.tv_content));
			int mark = shadowOf(row.findViewById(R.id.iv_sel).getBackground()).getCreatedFromResId();
			assertEquals(i < 2 ? R.drawable.register_accede_selected : R.drawable.register_accede_unselected, mark);
		}
		return codes;
	}

	@Test
	public void allocateCodes() {
		MainActivity main = login("agent1");
		main.getSupportFragmentManager().findFragmentByTag("HOME").getView().findViewById(R.id.btn_1).performClick();
		AgentUserActivity list = started(main, AgentUserActivity.class);
		waitFor(() -> rows(list) == 3);
		row(list, 2).findViewById(R.id.iv_btn2).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		DownCodeActivity down = open(intent, 5);
		assertEquals("agent2", shown(down, R.id.tv_vaule1));
		count(down, "6");
		assertEquals("激活码数不够", ShadowToast.getTextOfLatestToast());
		// After a refused count, the field is reset to "0".
		assertEquals("0", shown(down, R.id.tv_vaule2));
		down.findViewById(R.id.title_right).performClick();
		// Submitting with the count still at "0" is refused with its own toast.
		assertEquals("请填写激活码数", ShadowToast.getTextOfLatestToast());
		count(down, "99999999999"); // past int: not enough codes either
		assertEquals("激活码数不够", ShadowToast.getTextOfLatestToast());
		count(down, "2");
		// The tip shows the two selected codes against the five available.
		assertEquals("已选:2        可用激活码：5", shown(down, R.id.number_tip));
		List<String> before = codes(down);
		down.findViewById(R.id.title_right).performClick();
		waitFor(down::isFinishing);
		assertEquals("下拨成功", ShadowToast.getTextOfLatestToast());

		// Allocating 2 of 5 leaves 3, the number that open() waits for.
		DownCodeActivity again = open(intent, 3);
		count(again, "2");
		// The codes left are entries 2 to 4 of the earlier list. The two that were selected and
		// allocated are gone.
		assertEquals(before.subList(2, 5), codes(again));
		// agent codes: the scan-pay amount is fixed at 0
		again.findViewById(R.id.cb_2).performClick();
		// Ticking cb_2 clears the selection to 0 while three codes stay available.
		waitFor(() -> shown(again, R.id.number_tip).equals("已选:0        可用激活码：3"));
		assertEquals("0", shown(again, R.id.tv_vaule3));
		assertFalse(again.findViewById(R.id.tv_vaule3).isEnabled());
	}
}
