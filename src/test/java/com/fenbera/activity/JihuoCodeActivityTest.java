/*
 * Opens both activation-code lists as agent1 from the home fragment. btn_3 opens the user codes,
 * with seven rows and a copy button per row. btn_4 opens the agent codes, with four rows. Both are
 * the same activity class, told apart by their titles. Copying a used code must show a toast and
 * put the bare code, without its label, on the system clipboard.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.activity.AgentLists.row;
import static com.fenbera.activity.AgentLists.rows;
import static com.fenbera.activity.AgentLists.started;
import static com.fenbera.activity.AgentLists.text;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The agent's user and agent activation codes; 复制 copies a code. */
@RunWith(RobolectricTestRunner.class)
public class JihuoCodeActivityTest {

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
	public void codeListsAndCopy() {
		MainActivity main = login("agent1");
		// The home view is kept because the main activity stays in place while the code screens
		// are started from it.
		View home = main.getSupportFragmentManager().findFragmentByTag("HOME").getView();
		home.findViewById(R.id.btn_3).performClick();
		JihuoCodeActivity users = started(main, JihuoCodeActivity.class);
		assertEquals("用户激活码", text(users.getWindow().getDecorView(), R.id.title_center));
		// The rows load after a request. Row 5 is read only once all seven are in.
		waitFor(() -> rows(users) == 7);
		View used = row(users, 5);
		assertEquals("激活码: 4F20B173-6BF3-4464-B7A8-F4AB472E0EBD", text(used, R.id.iv_name));
		assertEquals("member1", text(used, R.id.tv_1));
		assertEquals("已使用", text(used, R.id.tv_2));
		assertEquals("复 制", text(used, R.id.iv_btn1));
		used.findViewById(R.id.iv_btn1).performClick();
		assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) users.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds only the code, without the "激活码: " prefix shown in the row.
		assertEquals("4F20B173-6BF3-4464-B7A8-F4AB472E0EBD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		home.findViewById(R.id.btn_4).performClick();
		// The same class opens again, and the title checked next tells which list it shows.
		JihuoCodeActivity agents = started(main, JihuoCodeActivity.class);
		assertEquals("代理商激活码", text(agents.getWindow().getDecorView(), R.id.title_center));
		waitFor(() -> rows(agents) == 4);
		assertEquals("激活码: 4A2B4DB6-C024-4B46-9C60-A813951487F5", text(row(agents, 0), R.id.iv_name));
	}
}
